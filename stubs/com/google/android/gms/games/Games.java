/*
 * Stand-in for Google Play Games, a game's server that is not rebuilt here: only the members this
 * library calls. The clients keep each player's data in memory, as the server would.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Arrays;

public final class Games {
    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return new SnapshotsClient(playerId(account));
    }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(playerId(account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(account, playerId(account));
    }

    /**
     * The account's id, or for an account without one an id derived from what it holds.
     */
    static String playerId(GoogleSignInAccount account) {
        if (account.getId() != null) {
            return account.getId();
        }
        return "player" + Integer.toHexString(Arrays.hashCode(new Object[]{
                account.getEmail(), account.getDisplayName(), account.getPhotoUrl()}));
    }
}
