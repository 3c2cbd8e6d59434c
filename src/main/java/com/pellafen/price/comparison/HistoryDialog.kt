/*
 * A full-screen dialog fragment shows history items as paged data from a HistoryViewModel, and a
 * toolbar menu item opens or closes a search field that switches the list to search results.
 * initialize must run before the view is created, because onCreateView builds the adapter from
 * listener and starts collecting from viewModel. Only one collector runs at a time; each switch of
 * the list cancels the previous one. A deletion message offers an Undo action that hands the item
 * back to the view model.
 */
package com.pellafen.price.comparison

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class HistoryDialog : DialogFragment() {

    private lateinit var mainView: View
    private lateinit var viewModel: HistoryViewModel
    private lateinit var listener: OnHistoryItemClickListener
    private var resultsRecyclerView: RecyclerView? = null
    private lateinit var historyAdapter: HistoryItemAdapter
    /**
     * Created the first time search opens, then reused each time it opens again.
     */
    private var historySearchAdapter: HistoryItemAdapter? = null
    // The one collector feeding the shown list, and the search field's one watcher.
    private var collectJob: Job? = null
    private var searchTextWatcher: TextWatcher? = null

    companion object {
        fun newInstance(): HistoryDialog {
            return HistoryDialog()
        }

        /**
         * The Snackbar's Undo action (DispatchingClickListener id 0).
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun onUndoClicked(dialog: HistoryDialog, historyItem: HistoryItem, view: View) {
            // Saves the deleted item back through the same view model the dialog lists from.
            dialog.viewModel.saveItem(historyItem)
        }
    }

    interface OnHistoryItemClickListener {
        fun onHistoryItemClicked(item: HistoryItem)
        fun onHistoryItemDeleted(item: HistoryItem)
    }

    /**
     * Must be called before the fragment's view is created; otherwise reading the lateinit
     * viewModel or listener fields throws.
     */
    fun initialize(viewModel: HistoryViewModel, listener: OnHistoryItemClickListener) {
        this.viewModel = viewModel
        this.listener = listener
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NORMAL with the app theme makes the dialog look like a normal window instead of a
        // small floating box.
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setTitle(R.string.dialog_delete_title)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainView = inflater.inflate(R.layout.dialog_history, container, false)
        resultsRecyclerView = mainView.findViewById(R.id.results)

        val toolbar = mainView.findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { view ->
            dialog?.dismiss()
        }

        historyAdapter = HistoryItemAdapter(listener)
        // Running this here starts the full history list as soon as the view exists.
        restoreHistoryAdapter()
        toolbar.setOnMenuItemClickListener { item ->
            showSearchView()
            true
        }

        return mainView
    }

    private fun restoreHistoryAdapter() {
        resultsRecyclerView?.adapter = historyAdapter
        collectJob?.cancel()
        // The job lives in the view lifecycle's scope, so collection also stops when the view is
        // destroyed.
        collectJob = viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops work on an older page snapshot as soon as a newer one arrives.
            viewModel.getAllItems().collectLatest {
                historyAdapter.submitData(it)
            }
        }
    }

    private fun showSearchView() {
        // view!! throws if no view exists; this runs only from the toolbar's menu click, which
        // needs the view.
        val searchTextInputLayout = view!!.findViewById<TextInputLayout>(R.id.searchTextInputLayout)

        // The field's visibility is the only search on/off state: GONE means search should open,
        // anything else means it should close.
        if (searchTextInputLayout.visibility == View.GONE) {
            searchTextInputLayout.visibility = View.VISIBLE

            // Prepare search adapter
            if (historySearchAdapter == null) {
                historySearchAdapter = HistoryItemAdapter(listener)
            }

            // A new watcher is made on each opening and stored, so closing can remove exactly this
            // one.
            searchTextWatcher = object : TextWatcher {
                override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // Blank text such as "  " shows the full history again instead of starting a
                    // search.
                    if (sequence == null || sequence.isBlank()) {
                        restoreHistoryAdapter()
                    } else {
                        resultsRecyclerView?.adapter = historySearchAdapter
                        // The older term's collector stops, so its results cannot come in later.
                        collectJob?.cancel()
                        // Typing "ab" launches search("a") and then search("ab"), and each launch
                        // replaces the job before it.
                        collectJob = viewLifecycleOwner.lifecycleScope.launch {
                            viewModel.search(sequence.toString()).collectLatest {
                                historySearchAdapter?.submitData(it)
                            }
                        }
                    }
                }

                override fun afterTextChanged(editable: Editable?) {}
            }
            mainView.findViewById<TextInputEditText>(R.id.searchTermEditText).addTextChangedListener(searchTextWatcher)
        } else {
            searchTextInputLayout.visibility = View.GONE
            // Removing the watcher first keeps later edits from switching the list while the field
            // is hidden.
            mainView.findViewById<TextInputEditText>(R.id.searchTermEditText).removeTextChangedListener(searchTextWatcher)
            restoreHistoryAdapter()
        }
    }

    /**
     * Needs mainView, so it may only be called after onCreateView has run.
     */
    fun showDeletionTransientMessage(historyItem: HistoryItem) {
        Snackbar.make(
            mainView,
            mainView.resources.getText(R.string.message_history_item_deleted),
            Snackbar.LENGTH_SHORT,
        ).apply {
            // Id 0 sends the Undo click to onUndoClicked, along with this dialog and the deleted
            // item.
            setAction(R.string.undo, DispatchingClickListener(0, this@HistoryDialog, historyItem))
            show()
        }
    }
}
