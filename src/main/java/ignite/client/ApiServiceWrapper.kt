package ignite.client

import ignite.service.IgniteServiceApi

/** The bound service API, as the client's managers use it. */
class ApiServiceWrapper(api: IgniteServiceApi) : IgniteServiceApi by api
