/*
 * Checks that the test build runs under the app's package name and resolves its generated string
 * resources, with app_name reading Game.
 */
package in.mellavo.wordtripsearch;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidSetupTest {

  @Test
  public void generatedResourcesLoad() {
    Context context = RuntimeEnvironment.getApplication();
    assertEquals("in.mellavo.wordtripsearch", context.getPackageName());
    assertEquals("Game", context.getString(R.string.app_name));
  }
}
