/*
 * Declares a callback that receives a CallbackResult through its single handle method.
 */
package app.callback

interface ResultListener {
fun handle(result: CallbackResult)
}
