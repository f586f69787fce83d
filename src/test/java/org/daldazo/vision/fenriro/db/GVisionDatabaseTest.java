/*
 * Checks that the database from the companion's getDatabase stores ids and keeps the application
 * context it was given; every DAO call runs on a single-thread executor and the test blocks on the
 * future's get.
 */
package org.daldazo.vision.fenriro.db;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Room refuses the main thread, so the calls go to a background thread as the app's would. */
@RunWith(RobolectricTestRunner.class)
public class GVisionDatabaseTest {

  @Test
  public void storesAndReadsIds() throws Exception {
    GVisionDatabase database = GVisionDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication());
    List<VisionIdsEntity> stored = Executors.newSingleThreadExecutor().submit(() -> {
      database.dao().insert(new VisionIdsEntity("a"));
      database.dao().insert(new VisionIdsEntity("b"));
      // This repeats the id "a", so the size of 2 checked below shows that a repeated id adds no
      // second row.
      database.dao().insert(new VisionIdsEntity("a"));
      return database.dao().getAll();
    }).get();
    assertEquals(2, stored.size());
    assertEquals(RuntimeEnvironment.getApplication(), database.context);
  }
}
