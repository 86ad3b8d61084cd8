/*
 * Checks ClassDescriptorResolver, which finds the descriptor for a Java class model by one of
 * three routes, and CompositeDeclarationProvider, which concatenates what its delegates return.
 * Source classes come from the resolver cache only. Nested classes go through their outer class's
 * descriptor and its inner-classes scope. Top-level classes come from the first package fragment
 * of their package. The package provider records each package it is asked for, so tests can tell
 * which route touched it.
 */
package descriptors

import declarations.ClassDescriptor
import declarations.DeclarationDescriptor
import declarations.MemberScope
import declarations.TypeConstructor
import javamodel.JavaClass
import javamodel.OriginKind
import lazyresolve.LazyJavaResolverContext
import lazyresolve.PackageFragment
import lazyresolve.PackageFragmentProvider
import names.FqName
import names.Name
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import resolvercache.JavaResolverCache

class ClassDescriptorResolverTest {

    /**
     * A data class, so tests can copy it with one property changed. Its name defaults to the text
     * after the last dot of fqName, so a null fqName needs an explicit name.
     */
    private data class Jc(
        override val fqName: FqName?, override val originKind: OriginKind = OriginKind.COMPILED,
        override val outerClass: JavaClass? = null, override val name: Name = Name(fqName!!.asString.substringAfterLast('.'))
    ) : JavaClass

    /**
     * Implements both interfaces so one class fits every result list, and tag tells instances
     * apart in assertions. Its inner scope answers from the given map and ignores the second
     * argument.
     */
    private class Cd(val tag: String, inner: Map<Name, DeclarationDescriptor> = emptyMap()) : ClassDescriptor, TypeConstructor {
        override val unsubstitutedInnerClassesScope = MemberScope { name, _ -> inner[name] }
    }

    private val outer = Jc(FqName("a.b.Outer"))
    private val inner = Jc(FqName("a.b.Outer.Inner"), outerClass = outer)
    private val innerCd = Cd("inner")
    /**
     * Field maps to a declaration that is not a class, so resolving a nested class by that name
     * must give null.
     */
    private val outerCd = Cd("outer", mapOf(Name("Inner") to innerCd, Name("Field") to object : DeclarationDescriptor {}))
    private val asked = mutableListOf<FqName>()
    /**
     * The second fragment would answer for any class. A null result for a.b.Other therefore shows
     * that only the first fragment is consulted.
     */
    private val fragments = mapOf(FqName("a.b") to listOf(PackageFragment { if (it == outer) outerCd else null }, PackageFragment { Cd("second") }))
    /**
     * Logs each package asked for; unknown packages give an empty list.
     */
    private val packages = PackageFragmentProvider { asked += it; fragments[it].orEmpty() }

    /**
     * By default the cache finds nothing, so results come from the package fragments.
     */
    private fun resolver(cache: JavaResolverCache = JavaResolverCache { null }) = ClassDescriptorResolver(packages, cache)

    @Test
    fun sourceClassComesFromTheCacheAlone() {
        val cached = Cd("cached")
        val r = resolver { if (it == FqName("a.b.Outer")) cached else null }
        // For SOURCE origin, the cache is looked up by fqName, and a miss gives null without any
        // package being asked.
        assertSame(cached, r.resolveClass(outer.copy(originKind = OriginKind.SOURCE)))
        assertNull(r.resolveClass(Jc(FqName("a.b.Other"), OriginKind.SOURCE)))
        assertEquals(emptyList<FqName>(), asked)
    }

    @Test
    fun nestedClassResolvesThroughItsOuterClass() {
        // Because inner has an outer class, it resolves through outerCd's inner scope by the
        // simple name Inner.
        assertSame(innerCd, resolver().resolveClass(inner))
        // A null fqName still resolves, so this route depends on the simple name alone.
        assertSame(innerCd, resolver().resolveClass(inner.copy(fqName = null, name = Name("Inner"))))
        // null when the outer class is unknown, the name is missing, or names no class
        assertNull(resolver().resolveClass(inner.copy(outerClass = Jc(FqName("x.Outer")))))
        assertNull(resolver().resolveClass(inner.copy(name = Name("Missing"))))
        assertNull(resolver().resolveClass(inner.copy(name = Name("Field"))))
    }

    @Test
    fun topLevelClassComesFromTheFirstFragmentOfItsPackage() {
        assertSame(outerCd, resolver().resolveClass(outer))
        // Only the package part a.b is asked for, once.
        assertEquals(listOf(FqName("a.b")), asked)
        // the second fragment is never searched; unknown packages and nameless classes give null
        assertNull(resolver().resolveClass(Jc(FqName("a.b.Other"))))
        assertNull(resolver().resolveClass(Jc(FqName("x.Other"))))
        assertNull(resolver().resolveClass(Jc(null, name = Name("Anon"))))
    }

    @Test
    fun compositeGathersFromAllDelegatesInOrder() {
        // Each delegate tags its names and descriptors with its own letter, and both return a bare
        // f.
        class Delegate(val tag: String) : DeclarationProvider {
            override fun getFunctions(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor) = listOf(Name("$tag.f"), Name("f"))
            override fun getProperties(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor) = listOf(Name("$tag.p"))
            override fun getNestedClasses(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor) = listOf(Name("$tag.n"))
            override fun collectFunctions(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor, name: Name, result: MutableList<ClassDescriptor>) { result += Cd("$tag.${name.identifier}") }
            override fun collectProperties(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor, name: Name, result: MutableCollection<DeclarationDescriptor>) { result += Cd("$tag.${name.identifier}") }
            override fun collectNestedClasses(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor, name: Name, result: MutableCollection<DeclarationDescriptor>) { result += Cd("$tag.${name.identifier}") }
            override fun collectSupertypes(context: LazyJavaResolverContext, thisDescriptor: ClassDescriptor, result: MutableList<TypeConstructor>) { result += Cd("$tag.super") }
        }
        val c = CompositeDeclarationProvider(listOf(Delegate("a"), Delegate("b")))
        val ctx = LazyJavaResolverContext()
        // Results follow delegate order, a before b, and the duplicate f is kept twice.
        assertEquals(listOf("a.f", "f", "b.f", "f"), c.getFunctions(ctx, outerCd).map { it.identifier })
        assertEquals(listOf("a.p", "b.p"), c.getProperties(ctx, outerCd).map { it.identifier })
        assertEquals(listOf("a.n", "b.n"), c.getNestedClasses(ctx, outerCd).map { it.identifier })
        val tags = { l: Collection<Any> -> l.map { (it as Cd).tag } }
        // The collect methods append to the caller's list without clearing it, so old stays first.
        val fs = mutableListOf<ClassDescriptor>(Cd("old"))
        c.collectFunctions(ctx, outerCd, Name("x"), fs)
        assertEquals(listOf("old", "a.x", "b.x"), tags(fs))
        val ps = mutableListOf<DeclarationDescriptor>()
        c.collectProperties(ctx, outerCd, Name("p"), ps)
        // Properties and nested classes land in one list in call order.
        c.collectNestedClasses(ctx, outerCd, Name("n"), ps)
        assertEquals(listOf("a.p", "b.p", "a.n", "b.n"), tags(ps))
        val ss = mutableListOf<TypeConstructor>()
        c.collectSupertypes(ctx, outerCd, ss)
        assertEquals(listOf("a.super", "b.super"), tags(ss))
        // With no delegates the result is an empty list.
        assertEquals(emptyList<Name>(), CompositeDeclarationProvider(emptyList()).getFunctions(ctx, outerCd))
    }
}
