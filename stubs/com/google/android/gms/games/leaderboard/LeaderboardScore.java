/*
 * Stand-in for Play Games' LeaderboardScore (not rebuilt here): a player's score and rank on a board.
 */
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long rank;
    private final long rawScore;
    private final String holderName;
    private final String holderIconUrl;

    public LeaderboardScore(long rank, long rawScore, String holderName, String holderIconUrl) {
        this.rank = rank;
        this.rawScore = rawScore;
        this.holderName = holderName;
        this.holderIconUrl = holderIconUrl;
    }

    public String getDisplayRank() {
        return Long.toString(rank);
    }

    /**
     * Plain digits here; Play Games formats the display score by the board's score format.
     */
    public String getDisplayScore() {
        return Long.toString(rawScore);
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreHolderDisplayName() {
        return holderName;
    }

    public String getScoreHolderIconImageUrl() {
        return holderIconUrl;
    }
}
