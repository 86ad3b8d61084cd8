package javamodel

import names.FqName
import names.Name

/** A Java class as read from source or class files. */
interface JavaClass {
    val fqName: FqName?
    val originKind: OriginKind
    val outerClass: JavaClass?
    val name: Name
}
