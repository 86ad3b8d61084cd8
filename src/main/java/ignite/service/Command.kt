package ignite.service

/**
 * A request's handler, handed to the service as its reply channel.
 */
interface Command : ICommandListener {

    /**
     * The base of the reply handlers: the service calls it back through its binder.
     */
    abstract class ResponseListener : ICommandListener.Stub(), Command
}
