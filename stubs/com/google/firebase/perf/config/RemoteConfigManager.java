// Stand-in for the Firebase Performance remote config manager (one shared instance).
package com.google.firebase.perf.config;

public class RemoteConfigManager {
  private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

  public static RemoteConfigManager getInstance() {
    return INSTANCE;
  }
}
