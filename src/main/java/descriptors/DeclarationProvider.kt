/*
 * Declares how extra member names and declarations of a class are supplied during lazy resolution.
 * The get methods return the names a class adds, by kind. The collect methods take one such name
 * and append the matching declarations to the caller's collection rather than returning them.
 */
package descriptors

import declarations.ClassDescriptor
import declarations.DeclarationDescriptor
import declarations.TypeConstructor
import lazyresolve.LazyJavaResolverContext
import names.Name

/** Supplies the extra member names and declarations of a class. */
interface DeclarationProvider {
    /**
     * Each call receives the resolver context and the class being resolved, and returns names
     * only.
     */
    fun getFunctions(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor): List<Name>
    fun getProperties(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor): List<Name>
    fun getNestedClasses(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor): List<Name>
    /**
     * Appends to result, so a caller may gather several providers' answers into one list.
     */
    fun collectFunctions(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor, name: Name, result: MutableList<ClassDescriptor>)
    fun collectProperties(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor, name: Name, result: MutableCollection<DeclarationDescriptor>)
    fun collectNestedClasses(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor, name: Name, result: MutableCollection<DeclarationDescriptor>)
    fun collectSupertypes(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor, result: MutableList<TypeConstructor>)
}
