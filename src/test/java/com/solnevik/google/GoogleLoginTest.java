/*
 * Drives GoogleGameManager's sign-in through the GoogleGameActivity it opens. Each test checks
 * what Unity's loginGame message carries and what is stored under the GoogleGameManager preference
 * key. An interactive login calls loginSilently with type 1; openedSignIn() then builds the
 * started activity, and pick() feeds an account, or a cancel, into its result. The type argument
 * decides what a failed silent sign-in does. Types 0 and 4, and type 2 before any stored login,
 * open the login screen; type 3 only reports -1.
 */
package com.solnevik.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.solnevik.core.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

public class GoogleLoginTest extends GoogleGameTestBase {
    @Test
    public void interactiveSignInTellsUnityTheAccountAndClosesItsActivity() throws Exception {
        GoogleSignInAccount account = newPlayer();
        google.loginSilently(game, 1);
        GoogleGameActivity signIn = openedSignIn();
        // The sign-in activity starts the sign-in screen for a result with request code 9001.
        assertEquals(9001, shadowOf(signIn).peekNextStartedActivityForResult().requestCode);
        pick(signIn, account);

        JSONObject login = new JSONObject(last(unity("loginGame")));
        assertEquals(200, login.getInt("Code"));
        JSONObject data = login.getJSONObject("Data");
        assertEquals(account.getId(), data.getString("id"));
        assertEquals(account.getDisplayName(), data.getString("name"));
        assertEquals(account.getEmail(), data.getString("email"));
        // newPlayer() builds ids as "player-" plus a number, so substring(7) is that number. For
        // example, "player-4" gives a picture URL ending in "/4.png".
        assertEquals("https://example.com/" + account.getId().substring(7) + ".png", data.getString("picture"));
        assertTrue(signIn.isFinishing());
        // The id is stored under the key GoogleGameManager, which type 2 later treats as a stored
        // login.
        assertEquals(account.getId(), SPUtils.getInstance().getString("GoogleGameManager", ""));
    }

    @Test
    public void silentSignInOfASignedInPlayerSucceedsForEveryType() throws Exception {
        GoogleSignInAccount account = signIn();
        // Types 0, 2, 3 and 4 all succeed silently for a signed-in player, and none of them starts
        // an activity.
        for (int type : new int[]{0, 2, 3, 4}) {
            google.loginSilently(game, type);
            idle();
            assertEquals(200, new JSONObject(last(unity("loginGame"))).getInt("Code"));
        }
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(account.getId(), new JSONObject(last(unity("loginGame"))).getJSONObject("Data").getString("id"));
    }

    @Test
    public void signOutTellsUnityAndForgetsTheLogin() throws Exception {
        signIn();
        google.signOut(game);
        idle();
        // Signing out reports "onComplete" and clears the stored id, so type 3 then fails silently
        // with -1.
        assertEquals("onComplete", last(unity("signOut")));
        assertEquals("", SPUtils.getInstance().getString("GoogleGameManager", ""));

        google.loginSilently(game, 3);
        idle();
        assertEquals(-1, new JSONObject(last(unity("loginGame"))).getInt("Code"));

        signIn();
        google.revokeAccess();
        // revokeAccess clears the sign-in state without any idle().
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
    }

    @Test
    public void failedSilentSignInOpensTheLoginOnlyForTypesZeroAndFour() throws Exception {
        // With nobody signed in, types 0 and 4 both fall back to the login screen.
        for (int type : new int[]{0, 4}) {
            google.loginSilently(game, type);
            idle();
            assertEquals(GoogleGameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        }
        // Type 3 reports -1 and starts nothing.
        google.loginSilently(game, 3);
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(-1, new JSONObject(last(unity("loginGame"))).getInt("Code"));
    }

    @Test
    public void typeTwoGoesSilentOnlyAfterAStoredLogin() throws Exception {
        // No stored login yet, so type 2 opens the login at once, before any idle().
        google.loginSilently(game, 2);
        assertNotNull(shadowOf(game).getNextStartedActivity());

        signIn();
        // Signed out elsewhere: the stored login makes type 2 try silently, which fails and is reported.
        GoogleSignIn.getClient(game, null).signOut();
        google.loginSilently(game, 2);
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(-1, new JSONObject(last(unity("loginGame"))).getInt("Code"));
    }

    @Test
    public void changedUserInfoSettingRebuildsTheClient() throws Exception {
        // Without user info, the sign-in options leave email out, so Data's email is JSON null.
        google.loginConfig(0, false);
        google.loginSilently(game, 1);
        pick(openedSignIn(), newPlayer());
        assertTrue(new JSONObject(last(unity("loginGame"))).getJSONObject("Data").isNull("email"));

        // Turning the flag back on must give a client whose options include email. A client kept
        // from before would still drop it.
        google.loginConfig(0, true);
        google.loginSilently(game, 1);
        GoogleSignInAccount account = newPlayer();
        pick(openedSignIn(), account);
        assertEquals(account.getEmail(), new JSONObject(last(unity("loginGame"))).getJSONObject("Data").getString("email"));
    }

    @Test
    public void signInTimesOutUnlessTheResultComesFirst() throws Exception {
        // A 5-second timeout: idling 6 seconds with no result finishes the sign-in activity and
        // reports the timeout message.
        google.loginConfig(5, true);
        google.loginSilently(game, 1);
        GoogleGameActivity late = openedSignIn();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(late.isFinishing());
        assertEquals("GoogleGame登录获取用户信息超时", new JSONObject(last(unity("loginGame"))).getString("Msg"));

        google.loginSilently(game, 1);
        // Here the account arrives before 5 seconds pass. Idling past the timeout afterwards
        // leaves 200 as the last loginGame report.
        pick(openedSignIn(), newPlayer());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(200, new JSONObject(last(unity("loginGame"))).getInt("Code"));
    }

    @Test
    public void cancelledSignInIsReportedAsAnError() throws Exception {
        google.loginSilently(game, 1);
        GoogleGameActivity signIn = openedSignIn();
        // Backing out returns RESULT_CANCELED with no Intent, which sign-in turns into status
        // 12501. The message carries that code, and the activity still finishes.
        pick(signIn, null);
        JSONObject login = new JSONObject(last(unity("loginGame")));
        assertEquals(-1, login.getInt("Code"));
        assertTrue(login.getString("Msg").contains("12501"));
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void accountWithoutIdIsReportedWithThePlayerId() throws Exception {
        google.loginSilently(game, 1);
        // An account with a null id: the reported id starts with "player" and is stored just as a
        // normal id would be.
        pick(openedSignIn(), new GoogleSignInAccount(null, "No Id", "noid@example.com", null));
        String id = new JSONObject(last(unity("loginGame"))).getJSONObject("Data").getString("id");
        assertTrue(id.startsWith("player"));
        assertEquals(id, SPUtils.getInstance().getString("GoogleGameManager", ""));
    }
}
