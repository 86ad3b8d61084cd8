/*
 * Exposes the TransportSource given to PerfModule's constructor as a javax.inject Provider. get
 * and provide both delegate to the static method.
 */
package perf.inject;

import java.util.Objects;
import javax.inject.Provider;
import transport.TransportSource;

public final class TransportFactoryProvider implements Provider {
  private final PerfModule module;

  public TransportFactoryProvider(PerfModule module) {
    this.module = module;
  }

  /**
   * Implements the raw Provider type, so the result comes back as Object; provide returns it
   * typed.
   */
  @Override
public Object get() {
    return provide();
  }

  public static TransportFactoryProvider create(PerfModule module) {
    return new TransportFactoryProvider(module);
  }

  /**
   * Usable without an instance: takes the module directly and passes the result through
   * Objects.requireNonNull.
   */
  public static TransportSource provideTransportFactory(PerfModule instance) {
    return Objects.requireNonNull(instance.transportFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public TransportSource provide() {
    return provideTransportFactory(module);
  }
}
