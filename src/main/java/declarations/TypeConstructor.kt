package declarations

/** The constructor of a type, as a supertype of a class. */
interface TypeConstructor
