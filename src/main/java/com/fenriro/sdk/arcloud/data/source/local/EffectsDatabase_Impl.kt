/*
 * Builds the SQLite open helper for the effects database and hands out its single DAO. On first
 * creation the delegate creates the ArEffect table and room_master_table and stores the identity
 * hash. It drops the table when Room needs a rebuild. On every open it starts the invalidation
 * tracker that drives the DAO's LiveData queries. Schema validation checks that all eight columns
 * exist. clearAllTables empties the table, then checkpoints and compacts the file.
 */
package com.fenriro.sdk.arcloud.data.source.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * The Room implementation of EffectsDatabase that Room's annotation processor would generate
 * (Room finds it by the name <database>_Impl): the ArEffect table at schema version 2.
 */
@Suppress("ClassName")
class EffectsDatabase_Impl : EffectsDatabase() {

    /**
     * Volatile, together with the synchronized second check in effectDao, ensures that concurrent
     * callers share one DAO instance.
     */
    @Volatile
    private var arEffectDao: ArEffectDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The delegate declares schema version 2. The identity hash is passed as both the current
        // and the legacy hash, and Room compares it with the value stored in room_master_table.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(2) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL(CREATE_TABLE)
                db.execSQL(RoomOpenHelper_CREATE_MASTER)
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `ArEffect`")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            override fun onOpen(db: SupportSQLiteDatabase) {
                internalInitInvalidationTracker(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // Only missing column names fail validation; extra columns or changed types pass.
                // For example, a table without arType gives missing = [arType] and the message
                // "ArEffect lacks columns [arType]".
                val columns = TableInfo.read(db, "ArEffect").columns.keys
                val missing = COLUMNS - columns
                return RoomOpenHelper.ValidationResult(
                    missing.isEmpty(),
                    if (missing.isEmpty()) null else "ArEffect lacks columns $missing"
                )
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(callback)
            .build()
        // The !! throws NullPointerException if the configuration carries no open-helper factory.
        return config.sqliteOpenHelperFactory!!.create(configuration)
    }

    /**
     * Only the ArEffect table is tracked; the empty maps declare no shadow tables and no views.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(), HashMap(), "ArEffect")

    /**
     * Throws on the main thread. The delete commits in its own transaction, then a full WAL
     * checkpoint runs. VACUUM runs only when no outer transaction is open, since SQLite rejects
     * VACUUM inside one.
     */
    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            db.execSQL("DELETE FROM `ArEffect`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    /**
     * The first check skips locking once the DAO exists; the second, under the lock, stops two
     * threads from both creating one.
     */
    override fun effectDao(): ArEffectDao =
        arEffectDao ?: synchronized(this) {
            arEffectDao ?: ArEffectDao_Impl(this).also { arEffectDao = it }
        }

    private companion object {
        const val IDENTITY_HASH = "7a3f1b2c8d9e0f415263748596a0b1c2"
        const val RoomOpenHelper_CREATE_MASTER =
            "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
        const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `ArEffect` (`id` INTEGER NOT NULL, " +
            "`name` TEXT NOT NULL, `uri` TEXT NOT NULL, `preview` TEXT, `eTag` TEXT, " +
            "`default` INTEGER NOT NULL, `typeId` INTEGER NOT NULL, `arType` TEXT NOT NULL, PRIMARY KEY(`id`))"
        /**
         * Must list the same column names as CREATE_TABLE, since onValidateSchema accepts the
         * table only if none of these is missing.
         */
        val COLUMNS = setOf("id", "name", "uri", "preview", "eTag", "default", "typeId", "arType")
    }
}
