/*
 * Starts an image loader configuration from a Context, keeping its application context rather than
 * the one passed in, taking defaults from K.i.a and leaving eventListener null.
 */
package app.imageload;

import F.b_2;
import K.p;

import android.content.Context;

public final class ImageLoaderBuilder {
    public final Context appContext;
    public b_2 defaults;
    public ComponentRegistry eventListener;
    public final p listenerRegistry;

    public ImageLoaderBuilder(Context context) {
        this.appContext = context.getApplicationContext();
        this.defaults = K.i.a;
        this.eventListener = null;
        this.listenerRegistry = new p();
    }
}
