package ignite.service;

import android.os.Bundle;
import ignite.service.ICommandListener;

// The remote app-install service: its version as JSON, and the requests, each answered through
// its listener.
interface IgniteServiceApi {
    String version();
    void connect(String partnerId, String clientSecret, ICommandListener listener);
    void getApplications(in Bundle metadata, in Bundle action, ICommandListener listener);
    void getApplicationDetails(String packageName, in Bundle metadata, in Bundle action, ICommandListener listener);
    void install(in List<String> packageNames, in Bundle metadata, in Bundle action, ICommandListener listener);
    void getInventory(in Bundle metadata, in Bundle action, ICommandListener listener);
    void performAction(String packageName, String actionType, in Bundle metadata, ICommandListener listener);
    void getTaskInfo(String taskId, in Bundle metadata, ICommandListener listener);
    void cancelTask(String taskId, in Bundle metadata, ICommandListener listener);
}
