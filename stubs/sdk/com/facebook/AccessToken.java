// Stand-in for the Facebook SDK (sign-in), see CallbackManager.java. A token names the account that
// signed in on the sign-in screen; no account is ever signed in by itself.
package com.facebook;

public class AccessToken {
    private final String userId;
    private final String email;

    public AccessToken(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    /** The e-mail the account shares with the app (the real SDK gives it through a Graph request). */
    public String getEmail() {
        return email;
    }
}
