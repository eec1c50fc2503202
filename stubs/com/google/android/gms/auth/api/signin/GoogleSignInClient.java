/*
 * Stand-in for Google Sign-In's client (not served here): see GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.pendingOptions = options;
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.silentSignIn();
    }

    public Task<Void> signOut() {
        return GoogleSignIn.signOut();
    }

    /**
     * Only signs out here; the real client also revokes the app's granted access.
     */
    public Task<Void> revokeAccess() {
        return GoogleSignIn.signOut();
    }
}
