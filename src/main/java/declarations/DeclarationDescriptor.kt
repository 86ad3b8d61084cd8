package declarations

/** Any resolved declaration. */
interface DeclarationDescriptor
