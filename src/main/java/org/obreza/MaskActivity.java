/*
 * Activity that exposes itself through the static instance while alive and posts an
 * ActivityFinishTask to the main handler 11 seconds after creation. onDestroy clears instance, so
 * callers then see null.
 */
package org.obreza;

import android.app.Activity;
import android.os.Bundle;

import io.intercom.android.sdk.ActivityFinishTask;

import threading.AppExecutors;

public class MaskActivity extends Activity {
  public static MaskActivity instance;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    ActivityFinishTask task = new ActivityFinishTask(this, 22);
    AppExecutors.mainHandler.postDelayed(task, 11000);
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    instance = null;
  }
}
