// Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-core), which
// cannot be had for this build. NOT the real SDK: only what the app calls. Facebook login is a
// service that is not rebuilt here; a test sets its answer on LoginManager.
package com.facebook;

/**
 * Response of a Graph request (the app does not read it).
 */
public class GraphResponse {
    GraphResponse() {
    }
}
