/*
 * Drives the example game end to end under Robolectric and prints results instead of asserting
 * them. It builds ExampleActivity and calls several MseSDKManager methods. It then walks a Google
 * sign-in, a save and a load through GoogleGameManager, and prints the lines logged under the tag
 * Unity, which is where messages sent to Unity appear in this run. Posted work runs only when the
 * main looper is idled, so the steps that wait on it idle first.
 */
package com.dravolin.mse.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dravolin.mse.MseSDKManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.solnevik.google.GoogleGameActivity;
import com.solnevik.google.GoogleGameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example game under Robolectric and makes a few calls as Unity would, printing what
 * comes back and what Unity receives. Run: mvn -B test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRunner {
    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so the library has its
        // activity before any call below.
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        MseSDKManager.callUnity("OnGameReady", "example");
        System.out.println("getCountry: " + MseSDKManager.getCountry());
        System.out.println("getLanguage: " + MseSDKManager.getLanguage());
        System.out.println("getVersionName: " + MseSDKManager.getVersionName());
        MseSDKManager.writeString("example.txt", "saved by the example", Context.MODE_PRIVATE);
        System.out.println("readString: " + MseSDKManager.readString("example.txt"));

        // Nobody is signed in yet, so the silent sign-in opens the interactive one.
        GoogleGameManager google = GoogleGameManager.getInstance();
        google.loginSilently(game);
        shadowOf(Looper.getMainLooper()).idle();
        // The silent sign-in started GoogleGameActivity from the game; building it from that
        // intent runs its onCreate, which starts the interactive sign-in.
        Intent opened = shadowOf(game).getNextStartedActivity();
        GoogleGameActivity signIn = Robolectric.buildActivity(GoogleGameActivity.class, opened).setup().get();
        // The person picks an account on the sign-in screen.
        Intent picked = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                new GoogleSignInAccount("example-player", "Example Player", "player@example.com", Uri.parse("https://example.com/p.png")));
        // Delivers the picked account as the result of the screen the sign-in activity started,
        // and that activity forwards it to the manager.
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivity(), android.app.Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();

        google.saveGame(game, "slot1", "{\"level\":3}");
        google.loadGame(game, "slot1");
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("What Unity received:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("  " + item.msg);
        }
    }
}
