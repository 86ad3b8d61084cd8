package javamodel

/** Where a Java class comes from: source files being compiled, or compiled class files. */
enum class OriginKind { SOURCE, COMPILED }
