/*
 * Wraps PerfModule's remoteConfigManager accessor as a javax.inject Provider. The instance methods
 * delegate to the static one.
 */
package perf.inject;

import java.util.Objects;

import com.google.firebase.perf.config.RemoteConfigManager;

import javax.inject.Provider;

public final class RemoteConfigManagerProvider implements Provider {
  private final PerfModule module;

  public RemoteConfigManagerProvider(PerfModule module) {
    this.module = module;
  }

  /**
   * Uses the raw Provider type, so get returns Object; callers that want the typed
   * RemoteConfigManager use provide.
   */
  @Override
public Object get() {
    return provide();
  }

  public static RemoteConfigManagerProvider create(
      PerfModule module) {
    return new RemoteConfigManagerProvider(module);
  }

  /**
   * Static so callers holding only a module can get the value; the result passes through
   * Objects.requireNonNull.
   */
  public static RemoteConfigManager provideRemoteConfigManager(
      PerfModule instance) {
    return Objects.requireNonNull(instance.remoteConfigManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call goes back to the module, which calls RemoteConfigManager.getInstance.
   */
  public RemoteConfigManager provide() {
    return provideRemoteConfigManager(module);
  }
}
