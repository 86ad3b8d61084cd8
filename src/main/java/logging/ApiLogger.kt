package logging

import ignite.service.IgniteServiceApi

/** The logger of the parts built over the bound service [api]. */
class ApiLogger(val api: IgniteServiceApi) : Logger(null)
