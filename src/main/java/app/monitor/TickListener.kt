/*
 * Callback that receives each tick count from a periodic source such as IntervalTask.
 */
package app.monitor

interface TickListener {
    fun onTick(tick: Long)
}
