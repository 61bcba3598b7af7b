/*
 * Application subclass whose startup runs only the platform's default onCreate.
 */
package com.beltanor.videotogif;

import android.app.Application;

public class MyApplication extends Application {
    public void onCreate() {
        super.onCreate();
    }
}
