package perf.inject;

import java.util.Objects;

import com.google.firebase.remoteconfig.j_2;

import javax.inject.Provider;

/**
 * Supplies the Provider for j_2 held by PerfModule, not a j_2 itself; get is the untyped form
 * of provide.
 */
public final class RemoteConfigProvider implements Provider {
  private final PerfModule module;

  public RemoteConfigProvider(PerfModule module) {
    this.module = module;
  }

  @Override
public Object get() {
    return provide();
  }

  public static RemoteConfigProvider create(
      PerfModule module) {
    return new RemoteConfigProvider(module);
  }

  /**
   * Only the Provider reference goes through Objects.requireNonNull; whatever it later yields is not
   * checked here.
   */
  public static Provider<j_2> provideRemoteConfig(PerfModule instance) {
    return Objects.requireNonNull(instance.remoteConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public Provider<j_2> provide() {
    return provideRemoteConfig(module);
  }
}
