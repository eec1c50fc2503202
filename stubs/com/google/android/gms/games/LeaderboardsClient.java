/*
 * Stand-in for Play Games' LeaderboardsClient (not rebuilt here): each board keeps each player's
 * best score in memory, and a player's rank is counted among the scores kept on that board.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    /** The actions of the leaderboard screens' Intents. */
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

    /** Board id, then player id, to the best score kept. */
    private static final Map<String, Map<String, LeaderboardScore>> boards = new HashMap<>();

    private final GoogleSignInAccount account;
    private final String playerId;

    LeaderboardsClient(GoogleSignInAccount account, String playerId) {
        this.account = account;
        this.playerId = playerId;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (boards) {
            Map<String, LeaderboardScore> board = boards.computeIfAbsent(leaderboardId, k -> new HashMap<>());
            LeaderboardScore best = board.get(playerId);
            // Every board here keeps the larger score; Play Games boards can be set to keep the
            // smaller one.
            if (best == null || score > best.getRawScore()) {
                String icon = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
                board.put(playerId, new LeaderboardScore(0, score, account.getDisplayName(), icon));
            }
        }
    }

    /**
     * Span and collection are ignored: the rank counts all scores kept on the board, unlike Play
     * Games, which ranks within the asked time span and collection.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span,
                                                                                    int leaderboardCollection) {
        synchronized (boards) {
            Map<String, LeaderboardScore> board = boards.get(leaderboardId);
            LeaderboardScore mine = board == null ? null : board.get(playerId);
            if (mine == null) {
                return Tasks.forResult(new AnnotatedData<LeaderboardScore>(null));
            }
            long rank = 1;
            for (LeaderboardScore other : board.values()) {
                if (other.getRawScore() > mine.getRawScore()) {
                    rank++;
                }
            }
            return Tasks.forResult(new AnnotatedData<>(new LeaderboardScore(rank, mine.getRawScore(),
                    mine.getScoreHolderDisplayName(), mine.getScoreHolderIconImageUrl())));
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ALL_LEADERBOARDS));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan, int collection) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD)
                .putExtra("leaderboardId", leaderboardId)
                .putExtra("timeSpan", timeSpan)
                .putExtra("collection", collection));
    }
}
