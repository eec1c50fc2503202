package com.dravolin.mse;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Lifecycle events that MseSDKManager forwards to the listeners added with addLifeEventListener.
 */
public interface MseLifeCallback {
    void onTerminateApplication();

    void onNewIntent(Intent intent);

    void onDestroy();

    void onPause();

    void onResume();

    void onStart();

    void onRestart();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(boolean hasFocus);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onUnityStart();

    /**
     * A call from the Unity side, handed on by MseSDKManager.onNativeCall on the UI thread.
     */
    void onNativeCall(String name, String args);
}
