package threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The main-thread handler and the background executor that the bridge and the launch mask use. */
public abstract class AppExecutors {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final Executor background = Executors.newCachedThreadPool();
}
