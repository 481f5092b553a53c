/*
 * Shows one repository's messages as a list page, using the MessageViewModel shared across the
 * activity. onCreateView gets the view model and inflates the binding. onViewCreated then attaches
 * the adapter, observes the repository's live data under its class-name key, adds the divider and
 * asks for a load. Each successful response replaces the whole adapter content. onDestroyView
 * passes the same key to readAll and clearRepository. Both lateinit fields are set in
 * onCreateView, so every other method needs it to have run first.
 */
package com.galmetia.common.ui.message.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.DividerItemDecoration
import com.galmetia.common.ui.R
import com.google.android.material.snackbar.Snackbar
import com.galmetia.common.ui.binding.ProgressListBinding
import com.galmetia.common.ui.message.livedata.FragmentLiveData
import com.galmetia.common.ui.message.livedata.MessageViewModel
import com.galmetia.common.ui.message.response.ApiResponse
import com.galmetia.common.ui.message.response.ResponseStatus
import com.galmetia.common.ui.util.createLogTag
import app.log.AppLog
import kotlinx.coroutines.launch

class MessageListFragment<DataType : Any> constructor(private val builder: MessageFragmentBuilder<DataType>) :
    Fragment() {

    private lateinit var viewModel: MessageViewModel
    private lateinit var viewBinding: ProgressListBinding
    /**
     * This is the key for the view model's repository map, so pages whose repositories share a
     * class also share one entry.
     */
    private val repositoryClassName = builder.repository.javaClass.name

    /**
     * Only SUCCESS with non-null data changes the list. FAIL shows its message only when there is
     * one, and other statuses are ignored.
     */
    private fun handleResponse(response: ApiResponse<List<DataType>>) {
        when (response.responseStatus) {
            ResponseStatus.LOADING -> {
                AppLog.debugTagged(createLogTag(this), "Loading message list...")
            }
            ResponseStatus.SUCCESS -> {
                AppLog.debugTagged(createLogTag(this), "Load messages success list -> size=${response.responseData?.size}")
                response.responseData?.apply { updateUIList(this) }
            }
            ResponseStatus.FAIL -> {
                AppLog.debugTagged(
                    createLogTag(this),
                    "Load message error code: ${response.responseCode}, message: ${response.responseMessage}"
                )
                response.responseMessage?.apply {
                    Snackbar.make(viewBinding.root, this, Snackbar.LENGTH_SHORT).show()
                }
            }
            else -> {
            }
        }
    }

    private fun setupRecyclerView() {
        viewBinding.recyclerView.adapter = MessageItemAdapter(builder)
        // If no entry exists under the key, nothing is observed and the list stays empty.
        viewModel.repositories[repositoryClassName]?.run {
            // This cast is unchecked, so the entry must hold the same DataType as this builder.
            this@MessageListFragment.observeLiveData(this as FragmentLiveData<DataType>)
        }
    }

    private fun setupDivider() {
        activity?.apply {
            val itemDecoration = DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
            // If the drawable is missing, the divider keeps its default look.
            ContextCompat.getDrawable(this, R.drawable.list_divider)?.also {
                itemDecoration.setDrawable(it)
            }
            viewBinding.recyclerView.addItemDecoration(itemDecoration)
        }
    }

    private fun observeLiveData(repo: FragmentLiveData<DataType>) {
        // Observing with viewLifecycleOwner ties each observer to one view, so a recreated view
        // does not gather duplicates.
        repo.error.observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) Snackbar.make(viewBinding.root, it, Snackbar.LENGTH_SHORT).show()
        }
        // A null loading value counts as not loading, so the progress bar is hidden.
        repo.loading.observe(viewLifecycleOwner) { loading ->
            viewBinding.progressBar.visibility = if (loading == true) View.VISIBLE else View.GONE
        }
        repo.messageList.observe(viewLifecycleOwner) {
            handleResponse(it)
        }
    }

    private fun updateUIList(list: List<DataType>) {
        // submitData suspends, so it runs in the view's lifecycle scope, which is cancelled when
        // the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val adapter = viewBinding.recyclerView.adapter as MessageItemAdapter<DataType>
            // PagingData.from wraps the whole list as one static page, and each submission
            // replaces the one before it.
            adapter.submitData(PagingData.from(list))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppLog.debugTagged(createLogTag(this), "onCreateView")
        // Scoping to the activity gives every page the same view model, which outlives this
        // fragment's view.
        viewModel = ViewModelProvider(requireActivity()).get(MessageViewModel::class.java)
        viewBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_msg_list, container, false)
        viewBinding.setViewModel(viewModel)
        return viewBinding.root
    }

    override fun onDestroyView() {
        AppLog.debugTagged(createLogTag(this), "onDestroyView()")
        super.onDestroyView()
        // readAll runs before clearRepository, both with this page's key.
        viewModel.readAll(repositoryClassName)
        viewModel.clearRepository(repositoryClassName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLog.debugTagged(createLogTag(this), "onViewCreated")
        setupRecyclerView()
        setupDivider()
        // This runs after setupRecyclerView, because updateUIList casts the adapter that step
        // attaches.
        viewModel.updateMessageList(repositoryClassName, false)
    }
}
