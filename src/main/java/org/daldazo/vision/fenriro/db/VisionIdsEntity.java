/*
 * A Room entity for one row of vision_ids. Its only column is the id, which is the primary key, so
 * the DAO's replacing insert never leaves duplicates.
 */
package org.daldazo.vision.fenriro.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored id.
 */
@Entity(tableName = "vision_ids")
public class VisionIdsEntity {
  @PrimaryKey
  @NonNull
  public final String id;

  public VisionIdsEntity(@NonNull String id) {
    this.id = id;
  }
}
