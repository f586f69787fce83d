package com.fenriro.sdk.arcloud.data.source.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

/**
 * Data Access Object for the effects table.
 */
@Dao
interface ArEffectDao {

    /**
     * Observes list of effects.
     *
     * @return all effects.
     */
    @Query("SELECT * FROM areffect")
    fun observeEffects(): LiveData<List<ArEffect>>

    /**
     * Select all effects from the areffect table.
     *
     * @return all effects.
     */
    @Query("SELECT * FROM areffect")
    suspend fun getAll(): List<ArEffect>

    /**
     * Select a effect by name.
     *
     * @param name the effect name.
     * @return the effect with name.
     */
    @Query("SELECT * FROM areffect WHERE name = :name")
    suspend fun getEffectByName(name: String): ArEffect?

    @Query("SELECT * FROM areffect WHERE name = :effectName")
    fun observeEffectsByName(effectName: String): LiveData<ArEffect>

    /**
     * Insert a effect in the database. If the effect already exists, replace it.
     *
     * @param effect the effect to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEffect(effect: ArEffect)

    /**
     * Insert list of effects in the database. If the effect already exists, replace it.
     *
     * @param effect list of effects to insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(effect: List<ArEffect>)

    /**
     * Rows are matched by the entity's primary key, and the result is the number of rows changed.
     * Zero means no stored effect had that key, and nothing is added, unlike insertEffect, which
     * inserts or replaces. Other columns of a matched row are overwritten with the values passed
     * in.
     */
    @Update
    suspend fun updateEffect(task: ArEffect): Int

    /**
     * Delete the given effect.
     */
    @Delete
    suspend fun deleteEffect(arEffect: ArEffect)

    /**
     * Delete all effects.
     */
    @Query("DELETE FROM areffect")
    suspend fun deleteEffects()

    /**
     * Delete all effects without an eTag, i.e. the initial effects.
     */
    @Query("DELETE FROM areffect WHERE eTag IS NULL")
    suspend fun deleteInitialEffects()

}
