package app.event

import org.greenrobot.eventbus.EventBus

/**
 * Every Event shares the default EventBus instance, not a per-caller bus.
 */
fun Event.post() {
    EventBus.getDefault().j(this)
}
