/*
 * Passes a value to the optional consumer only when isEstablished returns true for it; with a null
 * consumer, every value is dropped.
 */
package app.monitor

open class ConditionalConsumer<T>(
    val isEstablished: (T) -> Boolean ,
    open val consumer: Consumer<T>? = null) {

    interface Consumer<T> {
        fun accept(t: T)
    }

    fun dispatch(consumable: T) {
        val result = isEstablished.invoke(consumable)
        if (result) {
            consumer?.accept(consumable)
        }
    }
}
