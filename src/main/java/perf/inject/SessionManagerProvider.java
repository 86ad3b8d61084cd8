package perf.inject;

import checks.NullChecks;

import com.google.firebase.perf.session.SessionManager;

import inject.InstanceProvider;

/**
 * Supplies SessionManager through PerfModule, which takes it from SessionManager.getInstance on
 * every call.
 */
public final class SessionManagerProvider implements InstanceProvider {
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

  /**
   * Static form taking the module directly; provide and get both end here.
   */
  public static SessionManager provideSessionManager(
      PerfModule instance) {
    return NullChecks.requireNonNull(instance.sessionManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public SessionManager provide() {
    return provideSessionManager(module);
  }
}
