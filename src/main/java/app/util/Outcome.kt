package app.util

/**
 * Something that can be used to represent the result of an operation (success or failure).
 */
sealed class Outcome<T>(val value: T? = null, val message:String? = null) {
    class Success<T>(value:T):Outcome<T>(value)
    class Empty<T>(value:T? = null):Outcome<T>(value)
    class Placeholder<T>(value:T? = null):Outcome<T>(value)
    /**
     * Only Failure carries a message, and it must always have one.
     */
    class Failure<T>(message:String, value:T? = null):Outcome<T>(value, message)
}
