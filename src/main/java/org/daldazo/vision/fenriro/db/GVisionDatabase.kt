/*
 * Provides one Room database holding VisionIdsEntity rows, with no exported schema. Callers get it
 * through getDatabase, which builds it from the application context on the first call and returns
 * that same instance afterwards; the table is reached through dao().
 */
package org.daldazo.vision.fenriro.db

import android.annotation.SuppressLint
import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        VisionIdsEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class GVisionDatabase : RoomDatabase() {
    abstract fun dao(): VisionIdsDao
    companion object {
        /**
         * Volatile lets the unsynchronized first check in getDatabase see an instance that another
         * thread has already published.
         */
        @Volatile
        @SuppressLint("StaticFieldLeak")
        private var instance: GVisionDatabase? = null
        private fun buildDatabase(context: Context): GVisionDatabase = Room.databaseBuilder(
            context.applicationContext, GVisionDatabase::class.java, "G-Vision-DB.db"
        ).build()

        // Double-checked singleton; the first caller's context is kept on the instance
        fun getDatabase(context: Context): GVisionDatabase = instance ?: synchronized(this) {
            instance ?: buildDatabase(context).apply {
                this.context = context
                instance = this
            }
        }
    }

    lateinit var context: Context
}
