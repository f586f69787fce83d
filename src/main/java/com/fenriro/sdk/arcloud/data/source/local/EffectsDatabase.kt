/*
 * Defines the Room database of ArEffect rows at schema version 2 and exposes its DAO;
 * buildDatabase opens the file named Effects.
 */
package com.fenriro.sdk.arcloud.data.source.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

@Database(entities = [ArEffect::class], version = 2, exportSchema = false)
abstract class EffectsDatabase : RoomDatabase() {

    abstract fun effectDao(): ArEffectDao

    companion object {

        /**
         * Registers MIGRATION_1_2 so a version 1 file is upgraded in place instead of failing to
         * open.
         */
        fun buildDatabase(context: Context): EffectsDatabase = Room.databaseBuilder(
            context.applicationContext, EffectsDatabase::class.java, "Effects"
        ).addMigrations(MIGRATION_1_2).build()
    }

}
