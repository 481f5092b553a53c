package com.galmetia.common.ui.message.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.log.AppLog
import com.galmetia.common.ui.R
import com.galmetia.common.ui.message.livedata.MessageViewModel
import com.galmetia.common.ui.message.repository.MessageRepository
import com.galmetia.common.ui.util.createLogTag
import com.galmetia.common.ui.util.getLifecycleOwner

class MessageNotifyBell(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs), LifecycleObserver {

    /**
     * The activity's message view model, which the message centre's pages read the repositories
     * from.
     */
    private var viewModel: MessageViewModel? =
        (context.getLifecycleOwner() as? ViewModelStoreOwner)?.let {
            ViewModelProvider(it).get(MessageViewModel::class.java)
        }

    private val newFlagObserver = Observer<Boolean?> { hasNew ->
        updateIcon(hasNew == true)
    }

    private fun syncMessages() {
        AppLog.debugTagged(createLogTag(this), "Sync message.")
        viewModel?.refreshAll()
    }

    private fun updateIcon(hasNew: Boolean) {

        AppLog.debugTagged(createLogTag(this), "Update message new flag:$hasNew")

        setImageResource(
            if (hasNew) R.drawable.ic_message_new else R.drawable.ic_message
        )
    }

    fun addRepository(repo: MessageRepository<*>) {
        AppLog.debugTagged(createLogTag(this), "add repository.")
        // With no viewModel the repository is dropped.
        viewModel?.addRepository(repo)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val lifecycleOwner = this.context.getLifecycleOwner()

        // Without a lifecycle owner from the context the icon is never updated.
        if (lifecycleOwner != null) {

            // The same observer is reused on every attach; LiveData removes it when the owner is
            // destroyed.
            viewModel?.newMessageFlag?.observe(lifecycleOwner, newFlagObserver)
            lifecycleOwner.lifecycle.addObserver(this)
        }
    }

    /**
     * The bell observes its activity's lifecycle from the first attach on; messages are refreshed
     * on every resume.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        syncMessages()
    }
}
