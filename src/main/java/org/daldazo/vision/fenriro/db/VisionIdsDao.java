/*
 * Room access to the vision_ids table: an insert that replaces a row with the same primary key,
 * and a read of every row. getAll is not a suspend function, so it blocks its caller.
 */
package org.daldazo.vision.fenriro.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface VisionIdsDao {
  /** Storing an id twice keeps one row. */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(VisionIdsEntity entity);

  @Query("SELECT * FROM vision_ids")
  List<VisionIdsEntity> getAll();
}
