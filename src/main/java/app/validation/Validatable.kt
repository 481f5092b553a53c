/*
 * Declares a single check that reports whether the implementing object is valid.
 */
package app.validation

interface Validatable {
fun isValid(): Boolean
}
