package perf.inject;

import appstate.AppState;
import checks.NullChecks;
import deferred.ValueProvider;
import inject.InstanceProvider;

/**
 * Supplies the ValueProvider for AppState held by PerfModule; get is the untyped form of provide.
 */
public final class AppStateProvider implements InstanceProvider {
  private final PerfModule module;

  public AppStateProvider(PerfModule module) {
    this.module = module;
  }

  @Override
public Object get() {
    return provide();
  }

  public static AppStateProvider create(
      PerfModule module) {
    return new AppStateProvider(module);
  }

  /**
   * Only the ValueProvider reference is checked; the AppState it yields is not.
   */
  public static ValueProvider<AppState> provideAppState(PerfModule instance) {
    return NullChecks.requireNonNull(instance.appStateSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public ValueProvider<AppState> provide() {
    return provideAppState(module);
  }
}
