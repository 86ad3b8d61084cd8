package se

// A TCF record held by a TcfValue.RecordValue.
class TcfRecord
