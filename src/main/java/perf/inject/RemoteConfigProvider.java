package perf.inject;

import checks.NullChecks;

import com.google.firebase.remoteconfig.j_2;

import deferred.ValueProvider;
import inject.InstanceProvider;

/**
 * Supplies the ValueProvider for j_2 held by PerfModule, not a j_2 itself; get is the untyped form
 * of provide.
 */
public final class RemoteConfigProvider implements InstanceProvider {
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
   * Only the ValueProvider reference goes through NullChecks; whatever it later yields is not
   * checked here.
   */
  public static ValueProvider<j_2> provideRemoteConfig(PerfModule instance) {
    return NullChecks.requireNonNull(instance.remoteConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public ValueProvider<j_2> provide() {
    return provideRemoteConfig(module);
  }
}
