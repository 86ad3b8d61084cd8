package ignite.service;

// What the service calls back with each reply to a command; each payload is a JSON string.
oneway interface ICommandListener {
    void onCommandStarted(String payload);
    void onCommandFinished(String payload);
    void onCommandCancelled(String payload);
    void onCommandFailed(String payload);
    void onFailure(String payload);
}
