/*
 * Adapts PerfModule's AppInstance into a javax.inject Provider. get, provide and the static
 * provideFirebaseApp all end in the same null-checked call on the module.
 */
package perf.inject;

import java.util.Objects;
import core.AppInstance;
import javax.inject.Provider;

public final class FirebaseAppProvider implements Provider {
  private final PerfModule module;

  public FirebaseAppProvider(PerfModule module) {
    this.module = module;
  }

  @Override
public Object get() {
    return provide();
  }

  public static FirebaseAppProvider create(
      PerfModule module) {
    return new FirebaseAppProvider(module);
  }

  /**
   * The module hands back its constructor argument, passed through Objects.requireNonNull on
   * each call.
   */
  public static AppInstance provideFirebaseApp(PerfModule instance) {
    return Objects.requireNonNull(instance.firebaseApp(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public AppInstance provide() {
    return provideFirebaseApp(module);
  }
}
