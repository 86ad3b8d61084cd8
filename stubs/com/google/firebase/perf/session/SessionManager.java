// Stand-in for the Firebase Performance session manager (one shared instance).
package com.google.firebase.perf.session;

public class SessionManager {
  private static final SessionManager INSTANCE = new SessionManager();

  public static SessionManager getInstance() {
    return INSTANCE;
  }
}
