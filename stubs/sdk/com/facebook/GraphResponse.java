// Stand-in for the Facebook SDK (sign-in), see CallbackManager.java. The app reads nothing from it.
package com.facebook;

public class GraphResponse {
}
