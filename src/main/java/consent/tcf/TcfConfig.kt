package consent.tcf

// The TCF configuration held by a TcfValue.TcfConfigValue.
class TcfConfig
