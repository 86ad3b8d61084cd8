/*
 * Wraps PerfModule's sessionManager accessor as a javax.inject Provider. get, provide and
 * provideSessionManager all reach the same module call.
 */
package perf.inject;

import java.util.Objects;

import com.google.firebase.perf.session.SessionManager;

import javax.inject.Provider;

public final class SessionManagerProvider implements Provider {
  private final PerfModule module;

  public SessionManagerProvider(PerfModule module) {
    this.module = module;
  }

  @Override
public Object get() {
    return provide();
  }

  public static SessionManagerProvider create(
      PerfModule module) {
    return new SessionManagerProvider(module);
  }

  public static SessionManager provideSessionManager(
      PerfModule instance) {
    // The module returns SessionManager.getInstance(); a null from it throws NullPointerException
    // with this message.
    return Objects.requireNonNull(instance.sessionManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public SessionManager provide() {
    return provideSessionManager(module);
  }
}
