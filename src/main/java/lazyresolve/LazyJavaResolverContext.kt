package lazyresolve

/** The context that lazy Java resolution runs in, handed to declaration providers. */
class LazyJavaResolverContext
