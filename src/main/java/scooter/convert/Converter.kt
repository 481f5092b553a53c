package scooter.convert

/**
 * This is a one-way mapping. Nullability on either side depends only on the type arguments.
 */
interface Converter<From, To> {
    fun wrap(from: From): To
}
