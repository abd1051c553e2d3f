// Stand-in for Play Games Services v2: the player is not signed in until signIn, which succeeds (the player
// signs in) and lasts for this process. Each server-side access request gives a fresh auth code.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class GamesSignInClient {
    private static volatile boolean signedIn = false;

    public Task<AuthenticationResult> isAuthenticated() {
        return Task.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        signedIn = true;
        return Task.forResult(new AuthenticationResult(true));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!signedIn) {
            return Task.forException(new IllegalStateException("player is not signed in"));
        }
        return Task.forResult("4/" + UUID.randomUUID());
    }
}
