package declarations

import lookup.NoLookupLocation
import names.Name

/** A resolved class; its inner classes are looked up by name in its inner classes scope. */
interface ClassDescriptor : DeclarationDescriptor {
    val unsubstitutedInnerClassesScope: MemberScope
}

/** The declarations a scope holds, by name. */
fun interface MemberScope {
    fun getContributedClassifier(name: Name, location: NoLookupLocation): DeclarationDescriptor?
}
