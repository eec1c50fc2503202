package com.solnevik.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dravolin.mse.example.ExampleActivity;
import com.dravolin.mse.example.ExampleApplication;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.solnevik.callbcak.NetCallBack;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The example game started for each test, with a manager and a sign-in that begin anew: both are
 * static and would otherwise carry over from the test before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public abstract class GoogleGameTestBase {
    private static int players;

    protected ExampleActivity game;
    protected GoogleGameManager google;

    /** What a NetCallBack was told, as "success: ..." or "failed: ...". */
    protected final List<String> told = new ArrayList<>();
    protected final NetCallBack callBack = new NetCallBack() {
        public void success(String data) { told.add("success: " + data); }
        public void failed(String error) { told.add("failed: " + error); }
    };

    @Before
    public void startGame() throws Exception {
        for (String name : new String[]{"instance", "mSnapshotsClient", "mSignedInAccount"}) {
            Field field = GoogleGameManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        google = GoogleGameManager.getInstance();
        google.loginConfig(0, true);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages Unity's PottingMobile object received for this method. */
    protected static List<String> unity(String method) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("PottingMobile." + method + ": ")) {
                messages.add(item.msg.substring(("PottingMobile." + method + ": ").length()));
            }
        }
        return messages;
    }

    protected static String last(List<String> messages) {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** A player no other test has used. */
    protected static GoogleSignInAccount newPlayer() {
        int n = ++players;
        return new GoogleSignInAccount("player-" + n, "Player " + n, "player" + n + "@example.com",
                Uri.parse("https://example.com/" + n + ".png"));
    }

    /** The sign-in activity that the game opened last. */
    protected GoogleGameActivity openedSignIn() {
        Intent opened = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(GoogleGameActivity.class, opened).setup().get();
    }

    /** The person picks this account, or backs out with null, on the sign-in screen. */
    protected static void pick(GoogleGameActivity signIn, GoogleSignInAccount account) {
        Intent request = shadowOf(signIn).getNextStartedActivity();
        Intent result = account == null ? null : new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account);
        shadowOf(signIn).receiveResult(request, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        idle();
    }

    /** Signs in through the interactive login and goes back to the game. */
    protected GoogleSignInAccount signIn() {
        return signIn(newPlayer());
    }

    protected GoogleSignInAccount signIn(GoogleSignInAccount account) {
        google.loginSilently(game, 1);
        pick(openedSignIn(), account);
        google.loginSilently(game, 3);
        idle();
        return account;
    }
}
