/*
 * Checks GoogleGameManager's leaderboard calls. It submits scores under different players and
 * loads the signed-in player's score into Unity's PlayerLeaderboardScore message and a
 * NetCallBack. It also checks which leaderboard screens are started. A score belongs to whoever is
 * signed in when it is submitted, so tests switch players by signing out and back in.
 */
package com.solnevik.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.LeaderboardsClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

public class LeaderboardTest extends GoogleGameTestBase {
    @Test
    public void submittedScoresComeBackWithTheirRankToUnityAndTheCallback() throws Exception {
        GoogleSignInAccount first = signIn();
        google.submitLeaderBoardScore("board", 100);
        google.signOut(game);
        idle();
        GoogleSignInAccount second = signIn();
        // Two scores from one player, 250 then 50. The lower one does not replace the higher, so
        // this player ranks first with 250.
        google.submitLeaderBoardScore("board", 250);
        google.submitLeaderBoardScore("board", 50);
        google.loadLeaderBoard("board", 1, callBack);
        idle();
        JSONObject score = new JSONObject(last(unity("PlayerLeaderboardScore")));
        assertEquals("1", score.getString("DisplayRank"));
        assertEquals("250", score.getString("DisplayScore"));
        assertEquals(1, score.getLong("Rank"));
        assertEquals(250, score.getLong("RawScore"));
        assertEquals(second.getDisplayName(), score.getString("DisplayName"));
        assertEquals(second.getPhotoUrl().toString(), score.getString("IconImageUrl"));
        // The callback is told the same JSON text that Unity received.
        assertEquals(Collections.singletonList("success: " + score), told);

        google.signOut(game);
        idle();
        signIn(first);
        // The first player, signed in again, ranks second: 100 behind 250.
        google.loadLeaderBoard("board", 0);
        idle();
        assertEquals(2, new JSONObject(last(unity("PlayerLeaderboardScore"))).getLong("Rank"));
    }

    @Test
    public void nothingIsAskedBeforeSignInAndNoScoreIsReportedAsFailed() {
        // Before sign-in, the load with a callback fails with null, and neither show call starts a
        // screen.
        google.loadLeaderBoard("board", 0, callBack);
        google.showLeaderBoard();
        google.showLeaderBoard("board", 0);
        assertEquals(Collections.singletonList("failed: null"), told);
        assertNull(shadowOf(game).getNextStartedActivity());

        signIn();
        // A board with no scores also fails with null, and Unity receives an empty message.
        google.loadLeaderBoard("no-scores-yet", 0, callBack);
        idle();
        assertEquals(Arrays.asList("failed: null", "failed: null"), told);
        assertEquals(Collections.singletonList(""), unity("PlayerLeaderboardScore"));
    }

    @Test
    public void bothLeaderboardScreensAreStartedAndASpanOutsideTheRangeBecomesTwo() {
        signIn();
        google.showLeaderBoard();
        // 7 is outside the accepted time spans, so it is sent on as 2.
        google.showLeaderBoard("board", 7);
        idle();
        ShadowActivity shadow = shadowOf(game);
        // The last started comes first.
        Intent one = shadow.getNextStartedActivityForResult().intent;
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, one.getAction());
        ShadowActivity.IntentForResult all = shadow.getNextStartedActivityForResult();
        assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS, all.intent.getAction());
        // The all-leaderboards screen is started for a result with request code 1001.
        assertEquals(1001, all.requestCode);
        assertEquals(Arrays.asList("board", 2), Arrays.asList(one.getStringExtra("leaderboardId"), one.getIntExtra("timeSpan", -1)));
    }
}
