/*
 * Combines several declaration providers into one by calling each delegate in list order and
 * merging what they return. Name queries are concatenated into fresh lists, while collect calls
 * share the caller's result collection across every delegate.
 */
package descriptors

import lazyresolve.LazyJavaResolverContext
import declarations.ClassDescriptor
import declarations.DeclarationDescriptor
import declarations.TypeConstructor
import names.Name

/*
*  Descriptor Provider that enables combination of several providers
* */
internal class CompositeDeclarationProvider(
    inner: List<DeclarationProvider>
) : DeclarationProvider {

    /**
     * Order matters here: results keep the order of this list. An empty list makes each getter
     * return an empty list and each collect call add nothing.
     */
    private val delegates: List<DeclarationProvider> = inner

    /**
     * Duplicates are kept rather than merged. For example, delegates returning [a, b] and [b] give
     * [a, b, b].
     */
    override fun getFunctions(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor): List<Name> {
        val result = mutableListOf<Name>()

        delegates.forEach { result.addAll(it.getFunctions(context, thisDescriptor)) }

        return result
    }

    override fun getProperties(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor): List<Name> {
        val result = mutableListOf<Name>()

        delegates.forEach { result.addAll(it.getProperties(context, thisDescriptor)) }

        return result
    }

    /**
     * Every delegate appends to the same result, so later delegates see the entries that earlier
     * ones added.
     */
    override fun collectFunctions(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableList<ClassDescriptor>
    ) {
        delegates.forEach {
            it.collectFunctions(context, thisDescriptor, name, result)
        }
    }

    override fun collectProperties(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<DeclarationDescriptor>
    ) {
        delegates.forEach {
            it.collectProperties(context, thisDescriptor, name, result)
        }
    }

    override fun getNestedClasses(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor): List<Name> {
        val result = mutableListOf<Name>()

        delegates.forEach { result.addAll(it.getNestedClasses(context, thisDescriptor)) }

        return result
    }

    override fun collectNestedClasses(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<DeclarationDescriptor>
    ) {
        delegates.forEach {
            it.collectNestedClasses(context, thisDescriptor, name, result)
        }
    }

    /**
     * Supertypes gather in the same shared list, in delegate order, with no removal of duplicates.
     */
    override fun collectSupertypes(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
        result: MutableList<TypeConstructor>
    ) {
        delegates.forEach {
            it.collectSupertypes(context, thisDescriptor, result)
        }
    }
}
