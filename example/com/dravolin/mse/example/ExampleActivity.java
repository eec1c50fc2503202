/*
 * Connects a plain Activity to MseSDKManager. onCreate sets a bare FrameLayout as content and
 * hands the activity and its saved state to the library, and each later lifecycle, focus, result
 * and permission callback goes to the matching static method. Callbacks that bring the activity up
 * call super first and then the library. Pause, stop and destroy call the library first, so it
 * runs while the activity is still in its earlier state. Activity results also go to
 * GoogleGameManager.getInstance().
 */
package com.dravolin.mse.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.dravolin.mse.MseSDKManager;
import com.solnevik.google.GoogleGameManager;

/**
 * The game's Activity: sets its content view, starts the library on it and forwards its callbacks.
 */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the library starts, so this FrameLayout is the first child of the content
        // area; the tests expect a splash added by the library to sit above it as the last child.
        setContentView(new FrameLayout(this));
        MseSDKManager.onCreateActivity(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MseSDKManager.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MseSDKManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MseSDKManager.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MseSDKManager.onResume();
    }

    @Override
    protected void onPause() {
        MseSDKManager.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        MseSDKManager.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MseSDKManager.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MseSDKManager.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MseSDKManager.onActivityResult(requestCode, resultCode, data);
        GoogleGameManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MseSDKManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
