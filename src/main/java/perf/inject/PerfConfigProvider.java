/*
 * Exposes PerfModule's performanceConfig value as a javax.inject Provider. get returns the value
 * untyped, and provide returns it typed.
 */
package perf.inject;

import java.util.Objects;
import javax.inject.Provider;

public final class PerfConfigProvider implements Provider {
  private final PerfModule module;

  public PerfConfigProvider(PerfModule module) {
    this.module = module;
  }

  @Override
public Object get() {
    return provide();
  }

  public static PerfConfigProvider create(
      PerfModule module) {
    return new PerfConfigProvider(module);
  }

  /**
   * Each call asks the module afresh, and a null result throws NullPointerException instead of
   * being returned.
   */
  public static com.google.firebase.perf.config.a providePerfConfig(PerfModule instance) {
    return Objects.requireNonNull(instance.performanceConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public com.google.firebase.perf.config.a provide() {
    return providePerfConfig(module);
  }
}
