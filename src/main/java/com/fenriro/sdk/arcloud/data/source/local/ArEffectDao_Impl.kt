/*
 * Stores ArEffect rows in one SQLite table through Room and reads them back. Writes go through
 * insertion, update and delete adapters or shared statements, and each runs inside
 * CoroutinesRoom.execute and a transaction opened by inTransaction. Reads go through queryList,
 * which binds string arguments, walks the cursor and maps each row with toEffect. Insert and
 * update share bindAll, so the column order in their SQL must match parameter indexes 1 to 8
 * there. The LiveData queries are registered with the invalidation tracker on the effect table, so
 * they re-run after writes to it.
 */
package com.fenriro.sdk.arcloud.data.source.local

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import java.util.concurrent.Callable

/**
 * The Room implementation of ArEffectDao that Room's annotation processor would generate. Every
 * value goes to SQLite as a bound parameter.
 */
@Suppress("ClassName")
class ArEffectDao_Impl(private val db: RoomDatabase) : ArEffectDao {

    /**
     * INSERT OR REPLACE means an effect whose id already exists replaces the stored row; in
     * insertAll, a list with two effects of the same id leaves the later one.
     */
    private val insertAdapter = object : EntityInsertionAdapter<ArEffect>(db) {
        override fun createQuery() = "INSERT OR REPLACE INTO `ArEffect` " +
            "(`id`,`name`,`uri`,`preview`,`eTag`,`default`,`typeId`,`arType`) VALUES (?,?,?,?,?,?,?,?)"

        // Binds the eight values in the column order of the INSERT above.
        override fun bind(statement: SupportSQLiteStatement, entity: ArEffect) = bindAll(statement, entity)
    }

    /**
     * Parameters 1 to 8 set every column and parameter 9 selects the row, so the whole row is
     * rewritten from the entity.
     */
    private val updateAdapter = object : EntityDeletionOrUpdateAdapter<ArEffect>(db) {
        override fun createQuery() = "UPDATE OR ABORT `ArEffect` SET `id` = ?,`name` = ?,`uri` = ?," +
            "`preview` = ?,`eTag` = ?,`default` = ?,`typeId` = ?,`arType` = ? WHERE `id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: ArEffect) {
            bindAll(statement, entity)
            // Index 9 is the WHERE id; since index 1 binds the same id, the row keeps its key.
            statement.bindLong(9, entity.id.toLong())
        }
    }

    /**
     * Only the id is bound, so the entity's other fields play no part in which row is deleted.
     */
    private val deleteAdapter = object : EntityDeletionOrUpdateAdapter<ArEffect>(db) {
        override fun createQuery() = "DELETE FROM `ArEffect` WHERE `id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: ArEffect) {
            statement.bindLong(1, entity.id.toLong())
        }
    }

    private val deleteAll = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "DELETE FROM areffect"
    }

    /**
     * Removes only rows whose eTag is NULL; rows carrying an eTag stay.
     */
    private val deleteInitial = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "DELETE FROM areffect WHERE eTag IS NULL"
    }

    /**
     * Nullable preview and eTag become SQL NULL. The default flag is stored as an integer, for
     * example true as 1 and false as 0.
     */
    private fun bindAll(statement: SupportSQLiteStatement, entity: ArEffect) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindString(2, entity.name)
        statement.bindString(3, entity.uri)
        entity.preview?.let { statement.bindString(4, it) } ?: statement.bindNull(4)
        entity.eTag?.let { statement.bindString(5, it) } ?: statement.bindNull(5)
        statement.bindLong(6, if (entity.default) 1 else 0)
        statement.bindLong(7, entity.typeId.toLong())
        statement.bindString(8, entity.arType)
    }

    /**
     * Columns are found by name, so a missing column throws IllegalArgumentException. Any nonzero
     * default reads as true, and NULL preview or eTag reads back as null.
     */
    private fun Cursor.toEffect() = ArEffect(
        id = getInt(getColumnIndexOrThrow("id")),
        name = getString(getColumnIndexOrThrow("name")),
        uri = getString(getColumnIndexOrThrow("uri")),
        preview = getColumnIndexOrThrow("preview").let { if (isNull(it)) null else getString(it) },
        eTag = getColumnIndexOrThrow("eTag").let { if (isNull(it)) null else getString(it) },
        default = getInt(getColumnIndexOrThrow("default")) != 0,
        typeId = getInt(getColumnIndexOrThrow("typeId")),
        arType = getString(getColumnIndexOrThrow("arType"))
    )

    /**
     * Binds one string per placeholder, starting at index 1. The cursor is closed in finally even
     * if mapping a row throws. When release is true, the statement also goes back to Room's pool.
     */
    private fun queryList(sql: String, vararg args: String, release: Boolean): List<ArEffect> {
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { i, arg -> statement.bindString(i + 1, arg) }
        val cursor = query(db, statement, false, null)
        try {
            val result = ArrayList<ArEffect>(cursor.count)
            while (cursor.moveToNext()) result += cursor.toEffect()
            return result
        } finally {
            cursor.close()
            if (release) statement.release()
        }
    }

    /**
     * The query runs again whenever the invalidation tracker reports a change to the table. The
     * false flag means it runs outside a transaction.
     */
    override fun observeEffects(): LiveData<List<ArEffect>> =
        db.invalidationTracker.createLiveData(arrayOf("areffect"), false, Callable {
            queryList("SELECT * FROM areffect", release = false)
        })

    /**
     * Runs the query on Room's query executor, without a transaction.
     */
    override suspend fun getAll(): List<ArEffect> =
        CoroutinesRoom.execute(db, false, Callable { queryList("SELECT * FROM areffect", release = true) })

    /**
     * If several rows share the name, the first row the cursor yields is returned; if none match,
     * null.
     */
    override suspend fun getEffectByName(name: String): ArEffect? =
        CoroutinesRoom.execute(db, false, Callable {
            queryList("SELECT * FROM areffect WHERE name = ?", name, release = true).firstOrNull()
        })

    /**
     * Emits the first row with that name each time the table changes.
     */
    override fun observeEffectsByName(effectName: String): LiveData<ArEffect> =
        db.invalidationTracker.createLiveData(arrayOf("areffect"), false, Callable {
            queryList("SELECT * FROM areffect WHERE name = ?", effectName, release = false).firstOrNull()
        })

    override suspend fun insertEffect(effect: ArEffect) {
        CoroutinesRoom.execute(db, true, Callable { inTransaction { insertAdapter.insert(effect) } })
    }

    /**
     * The whole list is inserted in one transaction, so a failure partway rolls back every row of
     * the call.
     */
    override suspend fun insertAll(effect: List<ArEffect>) {
        CoroutinesRoom.execute(db, true, Callable { inTransaction { insertAdapter.insert(effect) } })
    }

    /**
     * Returns the number of rows changed: 0 when no row has the entity's id, otherwise 1, since id
     * is the primary key.
     */
    override suspend fun updateEffect(task: ArEffect): Int =
        CoroutinesRoom.execute(db, true, Callable { inTransaction { updateAdapter.handle(task) } })

    override suspend fun deleteEffect(arEffect: ArEffect) {
        CoroutinesRoom.execute(db, true, Callable { inTransaction { deleteAdapter.handle(arEffect) } })
    }

    override suspend fun deleteEffects() {
        CoroutinesRoom.execute(db, true, Callable { runStatement(deleteAll) })
    }

    override suspend fun deleteInitialEffects() {
        CoroutinesRoom.execute(db, true, Callable { runStatement(deleteInitial) })
    }

    /**
     * The shared statement is released in finally, so Room can hand it out again even after a
     * failed update.
     */
    private fun runStatement(shared: SharedSQLiteStatement) {
        val statement = shared.acquire()
        try {
            inTransaction { statement.executeUpdateDelete() }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * setTransactionSuccessful is reached only when the block returns. If the block throws,
     * endTransaction rolls back its changes.
     */
    private fun <T> inTransaction(block: () -> T): T {
        db.beginTransaction()
        try {
            return block().also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }
}
