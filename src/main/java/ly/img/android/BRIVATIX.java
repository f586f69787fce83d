package ly.img.android;

import android.content.Context;
import android.content.res.Resources;

/** The SDK's hold on the application it runs in. */
public class BRIVATIX {

    /** The application context, null until the SDK starts (see {@link #getAppContext()}). */
    public static volatile Context appContext;

    /** Keeps the application context; the editor's StateHandler calls this when it starts. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Context getAppContext() {
        Context context = appContext;
        if (context == null) {
            throw new IllegalStateException("The SDK has no application context yet");
        }
        return context;
    }

    public static Resources getAppResource() {
        return getAppContext().getResources();
    }
}
