/*
 * Stand-in for Google Sign-In, a sign-in service that is not served here: only the members this
 * library calls. The sign-in activity is the person: the account picked comes back in its result
 * Intent under EXTRA_ACCOUNT. That account is remembered as signed in until signOut or revokeAccess.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The action of the sign-in Intent, and the extra of its result that holds the account picked. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_ACCOUNT = "account";

    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount signedInAccount;
    /** The options of the client whose sign-in Intent was started last. */
    static GoogleSignInOptions pendingOptions;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount picked = data == null ? null : (GoogleSignInAccount) data.getParcelableExtra(EXTRA_ACCOUNT);
        if (picked == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        // Email and profile come back only when the options asked for them.
        GoogleSignInOptions options = pendingOptions == null ? GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN : pendingOptions;
        signedInAccount = new GoogleSignInAccount(picked.getId(),
                options.profile ? picked.getDisplayName() : null,
                options.email ? picked.getEmail() : null,
                options.profile ? picked.getPhotoUrl() : null);
        return Tasks.forResult(signedInAccount);
    }

    static Task<GoogleSignInAccount> silentSignIn() {
        if (signedInAccount == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(signedInAccount);
    }

    static Task<Void> signOut() {
        signedInAccount = null;
        return Tasks.forResult(null);
    }
}
