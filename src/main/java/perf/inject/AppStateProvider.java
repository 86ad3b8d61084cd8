package perf.inject;

import appstate.AppState;
import java.util.Objects;
import javax.inject.Provider;

/**
 * Supplies the Provider for AppState held by PerfModule; get is the untyped form of provide.
 */
public final class AppStateProvider implements Provider {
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
   * Only the Provider reference is checked; the AppState it yields is not.
   */
  public static Provider<AppState> provideAppState(PerfModule instance) {
    return Objects.requireNonNull(instance.appStateSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public Provider<AppState> provide() {
    return provideAppState(module);
  }
}
