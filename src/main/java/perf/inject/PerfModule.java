/*
 * Holds the four dependencies passed to the constructor and hands them out through package-private
 * accessors, which the provider classes in this package call. Three accessors instead return
 * values from static getters on their classes: performanceConfig, remoteConfigManager and
 * sessionManager.
 */
package perf.inject;

import androidx.annotation.NonNull;

import appstate.AppState;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.j_2;

import core.AppInstance;
import javax.inject.Provider;
import transport.TransportSource;

/**
  Firebase Performance module. Used to provide several dependencies.
*/
public class PerfModule {

  private final AppInstance firebaseApp;
  private final TransportSource transportFactory;
  private final Provider<j_2> remoteConfig;
  private final Provider<AppState> appState;

  public PerfModule(
      @NonNull AppInstance firebaseApp,
      @NonNull TransportSource transportFactory,
      @NonNull Provider<j_2> remoteConfig,
      @NonNull Provider<AppState> appState) {
    this.firebaseApp = firebaseApp;
    this.transportFactory = transportFactory;
    this.remoteConfig = remoteConfig;
    this.appState = appState;
  }

  com.google.firebase.perf.config.a performanceConfig() {
    return com.google.firebase.perf.config.a.g();
  }

  AppInstance firebaseApp() {
    return firebaseApp;
  }

  TransportSource transportFactory() {
    return transportFactory;
  }

  Provider<j_2> remoteConfig() {
    return remoteConfig;
  }

  RemoteConfigManager remoteConfigManager() {
    return RemoteConfigManager.getInstance();
  }

  SessionManager sessionManager() {
    return SessionManager.getInstance();
  }

  Provider<AppState> appStateSource() {
    return appState;
  }
}
