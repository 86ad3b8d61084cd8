/*
 * Resolves a Java class model to a class descriptor by trying three routes in order: the source
 * cache, the enclosing class's inner-class scope, and then the first package fragment of the
 * parent name.
 */
package descriptors

import lazyresolve.PackageFragmentProvider
import javamodel.JavaClass
import javamodel.OriginKind
import declarations.ClassDescriptor
import lookup.NoLookupLocation
import resolvercache.JavaResolverCache

internal class ClassDescriptorResolver(
    val packageFragmentProvider: PackageFragmentProvider, private val javaResolverCache: JavaResolverCache
) {

    fun resolveClass(javaClass: JavaClass): ClassDescriptor? {
        val fqName = javaClass.fqName

        // Source classes with a name are served only by the cache. If the cache has no entry, the
        // result is null and no later route is tried.
        if (fqName != null && javaClass.originKind == OriginKind.SOURCE) {
            return javaResolverCache.getSourceClass(fqName)
        }

        val outerClass = javaClass.outerClass
        if (outerClass != null) {
            // Nested classes recurse to their outer class first. If the name found there is not a
            // class descriptor, the result is null.
            return resolveClass(outerClass)?.unsubstitutedInnerClassesScope
                ?.getContributedClassifier(javaClass.name, NoLookupLocation.FROM_JAVA) as? ClassDescriptor
        }

        fqName ?: return null

        val packageFragments = packageFragmentProvider.getPackageFragments(fqName.parent())
        val packageFragment = packageFragments.firstOrNull()

        return packageFragment?.findClass(javaClass)
    }
}
