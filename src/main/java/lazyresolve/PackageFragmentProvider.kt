package lazyresolve

import declarations.ClassDescriptor
import javamodel.JavaClass
import names.FqName

/** The fragments that make up a package. */
fun interface PackageFragmentProvider {
    fun getPackageFragments(fqName: FqName): List<PackageFragment>
}

/** One part of a package, holding some of its classes. */
fun interface PackageFragment {
    fun findClass(javaClass: JavaClass): ClassDescriptor?
}
