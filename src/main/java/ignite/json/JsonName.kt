package ignite.json

/**
 * The JSON key of a property, read from its backing field in place of the property's name.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonName(val value: String)
