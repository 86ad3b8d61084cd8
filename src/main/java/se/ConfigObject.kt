package se

// A configuration object held by a TcfValue.ObjectValue.
class ConfigObject
