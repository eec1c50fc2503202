package com.solnevik.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the interactive sign-in: once created it runs the manager's loginGame, and the sign-in
 * result comes back to the manager through onActivityResult, which finishes this activity.
 */
public class GoogleGameActivity extends Activity {
    private static GoogleGameManager manager;

    public static void loginGame(Activity activity, GoogleGameManager gameManager) {
        manager = gameManager;
        activity.startActivity(new Intent(activity, GoogleGameActivity.class));
    }

    /**
     * The sign-in timeout: closes the sign-in activity and reports TIME_OUT to the manager.
     */
    public static void finishActivity(Activity activity, GoogleGameManager gameManager) {
        activity.finish();
        gameManager.onActivityResult(GoogleGameManager.TIME_OUT, Activity.RESULT_CANCELED, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager.loginGame(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        manager.onActivityResult(requestCode, resultCode, data);
    }
}
