/*
 * Checks the providers built over a PerfModule. Each of the seven providers must return the same
 * object on every get. That object is either the value the module was constructed with or one of
 * the shared instances from the static getters. When the module holds nulls, each of the four
 * providers tested must throw NullPointerException with a fixed message.
 */
package perf.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import appstate.AppState;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.j_2;
import core.AppInstance;
import javax.inject.Provider;
import org.junit.Test;
import transport.TransportSource;

public class PerfModuleTest {

  private final AppInstance app = new AppInstance();
  private final TransportSource transport = new TransportSource();
  /**
   * The module is given this Provider itself, and RemoteConfigProvider is expected to return this
   * Provider object, not a j_2.
   */
  private final Provider<j_2> remoteConfig = j_2::new;
  private final Provider<AppState> appState = AppState::new;

  @Test
  public void eachProviderHandsOutItsModulesValue() {
    PerfModule module = new PerfModule(app, transport, remoteConfig, appState);
    // providers and expected are paired by index, so the two arrays must keep the same order.
    Provider<?>[] providers = {
      FirebaseAppProvider.create(module), TransportFactoryProvider.create(module),
      RemoteConfigProvider.create(module), AppStateProvider.create(module),
      PerfConfigProvider.create(module), RemoteConfigManagerProvider.create(module),
      SessionManagerProvider.create(module)
    };
    Object[] expected = {
      app, transport, remoteConfig, appState, com.google.firebase.perf.config.a.g(),
      RemoteConfigManager.getInstance(), SessionManager.getInstance()
    };
    for (int i = 0; i < providers.length; i++) {
      // get is called twice and both results must be the same instance, so a provider that builds
      // a new object on each call fails.
      assertSame(expected[i], providers[i].get());
      assertSame(expected[i], providers[i].get());
    }
  }

  @Test
  public void nullFromTheModuleFailsWithTheProvidersMessage() {
    // Only the four providers that hand out the module's constructor values are checked against
    // nulls.
    PerfModule module = new PerfModule(null, null, null, null);
    Provider<?>[] providers = {
      new FirebaseAppProvider(module), new TransportFactoryProvider(module),
      new RemoteConfigProvider(module), new AppStateProvider(module)
    };
    for (Provider<?> p : providers) {
      NullPointerException e = assertThrows(NullPointerException.class, p::get);
      assertEquals("Cannot return null from a non-@Nullable @Provides method", e.getMessage());
    }
  }
}
