/*
 * Extends Event with post(), which sends the receiver to the default EventBus instance.
 */
@file:JvmName("EventPoster")

package app.event

import org.greenrobot.eventbus.EventBus

fun Event.post() {
    EventBus.getDefault().post(this)
}
