// Stand-in for the Facebook SDK (sign-in), see CallbackManager.java. The app only declares a field
// of this type.
package com.facebook;

public abstract class AccessTokenTracker {
}
