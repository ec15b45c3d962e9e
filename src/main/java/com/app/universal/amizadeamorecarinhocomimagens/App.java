/*
 * Keeps the running Application in a static field set in onCreate, so getApplication() gives null
 * until the system has called that.
 */
package com.app.universal.amizadeamorecarinhocomimagens;

import android.app.Application;

/**
 * The application, named in the manifest. The screens reach its files dir, package manager and
 * URI grants through getApplication().
 */
public class App extends Application {
    private static App application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static App getApplication() {
        return application;
    }
}
