// Stand-in for the Facebook SDK (sign-in), see CallbackManager.java.
package com.facebook;

public class FacebookException extends RuntimeException {
}
