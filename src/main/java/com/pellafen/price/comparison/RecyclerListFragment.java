/*
 * Hosts the site list. The fragment's whole view is a RecyclerView built in code, which
 * onViewCreated wires to a RecyclerListAdapter and an ItemTouchHelper. The adapter calls back into
 * the fragment to start a drag from a row's handle and to open the edit dialog for custom sites,
 * and showSiteDialog also adds new sites when given a negative position. Edits live only in the
 * adapter until onPause saves them. The adapter and the helper are created in onViewCreated, so
 * the other methods depend on it having run.
 */
package com.pellafen.price.comparison;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellafen.price.comparison.helper.OnStartDragListener;
import com.pellafen.price.comparison.helper.SimpleItemTouchHelperCallback;

public final class RecyclerListFragment extends Fragment implements OnStartDragListener, RecyclerListAdapter.OnEditClickedListener {

    private RecyclerListAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;

    public final void notifyDataSetChanged() {
        // Rebinds every row; the adapter exists only after onViewCreated.
        final RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> adapter = this.adapter;
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The returned RecyclerView becomes the fragment's root view, which onViewCreated casts
        // back.
        Context context = container.getContext();
        return new RecyclerView(context,null);
    }

    @Override
    public void onEditClicked(String site, int position) {
        // The prefix digit is stripped so the dialog shows the bare URL; updateSite puts "3" back
        // when the edit is saved.
        showSiteDialog(R.string.title_edit_site, PreferencesTrackerKt.stripOneDigit(site), position);
    }

    /**
     * Asks for a site URL. A position below 0 adds the entered site; any other position edits the
     * site there, and an empty edit deletes it.
     */
    public final void showSiteDialog(final int titleId, final String url, final int position) {
        final EditText editText = new EditText(requireContext());
        editText.setHint(R.string.hint_site_url);
        editText.setText(url);
        new AlertDialog.Builder(requireContext())
                .setTitle(titleId)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The text is trimmed, so whitespace-only input counts as empty: an edit
                    // deletes the row, and an add does nothing.
                    final String site = editText.getText().toString().trim();
                    if (position >= 0) {
                        adapter.updateSite(position, site);
                    } else if (!site.isEmpty()) {
                        adapter.add(site);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        RecyclerListAdapter adapter = this.adapter;
        // Saving on every pause keeps reorders, toggles and edits made on this screen.
        adapter.save(this.getContext());
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        ItemTouchHelper itemTouchHelper = this.mItemTouchHelper;
        // A drag starts only if the callback allows dragging this holder and its view is a child
        // of the attached RecyclerView.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = this.getActivity();
        // The fragment serves as both the drag-start listener and the edit listener, and building
        // the adapter reads and saves the site list.
        adapter = new RecyclerListAdapter(activity, this, this);
        RecyclerView recyclerView = (RecyclerView) view;
        // Declares that item changes never change the RecyclerView's own size, so it can skip
        // relaying out its container.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        RecyclerListAdapter listAdapter = adapter;
        // The callback gets the adapter, whose onItemMove and onItemDismiss apply the move and
        // dismiss gestures.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(listAdapter));
        // Stored so onStartDrag can reach the helper once a row's handle is touched.
        mItemTouchHelper = itemTouchHelper;

        // Attach the item touch helper to the recycler view.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

}
