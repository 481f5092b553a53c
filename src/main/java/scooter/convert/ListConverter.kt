/*
 * Applies one element converter to every item of a list in order; a null list gives null.
 */
package scooter.convert

class ListConverter<From, To>(private val wrapper: Converter<From, To>)
    : Converter<List<From>?, List<To>?> {

    override fun wrap(list: List<From>?): List<To>? {
        return list?.map { from -> wrapper.wrap(from) }
    }

}
