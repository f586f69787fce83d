/*
 * Application that publishes itself in the static instance during onCreate. It also holds the
 * shared Gson and the current MainActivity used by the bridge code. Lifecycle callbacks are
 * registered before Registry.provider is set.
 */
package org.obreza;

import lifecycle.ActivityCallbacks;

import android.app.Application;
import android.content.Context;

import registry.Registry;

import com.google.gson.Gson;

import providers.DefaultProvider;

public class GApplication extends Application {

    public static MainActivity mainActivity;
    public static GApplication instance;
    public static final Gson gson = new Gson();

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 注册 Activity 生命周期回调
        registerActivityLifecycleCallbacks(new ActivityCallbacks(1));
        Registry.provider = new DefaultProvider();
    }
}
