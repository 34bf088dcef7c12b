// Stand-in for the Facebook SDK (sign-in), see CallbackManager.java. A token names the account that
// signed in on the sign-in screen; no account is ever signed in by itself. GraphRequest reads the
// account's id and e-mail from it.
package com.facebook;

public class AccessToken {
    final String userId;
    final String email;

    public AccessToken(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }
}
