package resolvercache

import declarations.ClassDescriptor
import names.FqName

/** The classes already resolved from source, by fully qualified name. */
fun interface JavaResolverCache {
    fun getSourceClass(fqName: FqName): ClassDescriptor?
}
