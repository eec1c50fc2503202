/*
 * Starts the library when the application is created, and tells it about termination before the
 * platform's own onTerminate runs.
 */
package com.dravolin.mse.example;

import android.app.Application;

import com.dravolin.mse.MseSDKManager;

/**
 * The game's Application: starts the library.
 */
public class ExampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MseSDKManager.onCreateApplication(this);
    }

    @Override
    public void onTerminate() {
        MseSDKManager.onTerminateApplication();
        super.onTerminate();
    }
}
