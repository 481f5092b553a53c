package com.galmetia.common.ui.message.view

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import app.log.AppLog
import com.galmetia.common.ui.DrawableIds
import com.galmetia.common.ui.message.livedata.MessageViewModel
import com.galmetia.common.ui.message.repository.MessageRepository
import com.galmetia.common.ui.util.createLogTag
import com.galmetia.common.ui.util.findLifecycleOwner

class MessageNotifyBell protected constructor() : AppCompatImageView(null), LifecycleObserver {

    private var viewModel: MessageViewModel? = null

    private fun syncMessages() {
        AppLog.debugTagged(createLogTag(this), "Sync message.")
        viewModel?.refreshAll()
    }

    private fun updateIcon(hasNew: Boolean) {

        AppLog.debugTagged(createLogTag(this), "Update message new flag:$hasNew")

        setImageResource(
            if (hasNew) DrawableIds.ic_message_new else DrawableIds.ic_message
        )
    }

    fun addRepository(repo: MessageRepository<*>) {
        AppLog.debugTagged(createLogTag(this), "add repository.")
        // With no viewModel the repository is dropped.
        viewModel?.addRepository(repo)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val lifecycleOwner = this.context.findLifecycleOwner()

        // Without a lifecycle owner from the context the icon is never updated.
        if (lifecycleOwner != null) {

            // Each attach adds another observer; LiveData removes them when the owner is
            // destroyed.
            viewModel?.getNewMessageFlag()?.observe(lifecycleOwner, Observer { hasNew ->
                updateIcon(hasNew)
            })
        }
    }

    /**
     * Runs only if this bell is registered as an observer of a Lifecycle; messages are refreshed
     * on every resume.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        syncMessages()
    }
}
