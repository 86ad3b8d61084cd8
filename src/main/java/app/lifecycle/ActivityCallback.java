/*
 * Lets code receive an Activity through a single callback method.
 */
package app.lifecycle;

import android.app.Activity;

public interface ActivityCallback {
    void onActivityReady(Activity activity);
}
