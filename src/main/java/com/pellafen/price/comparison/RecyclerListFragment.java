package com.pellafen.price.comparison;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.C_2;
import androidx.fragment.app.H_2;
import androidx.recyclerview.widget.A0_2;
import androidx.recyclerview.widget.D_2;
import androidx.recyclerview.widget.E_2;
import androidx.recyclerview.widget.I_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.a0_2;

import com.pellafen.price.comparison.helper.OnStartDragListener;
import com.pellafen.price.comparison.helper.SimpleItemTouchHelperCallback;

import java.util.ArrayList;

/**
 * Shows the editable site list and saves it whenever the fragment pauses.
 */
public final class RecyclerListFragment extends C_2 implements OnStartDragListener, RecyclerListAdapter.OnEditClickedListener {

    private RecyclerListAdapter adapter;
    private I_2 mItemTouchHelper;

    public final void notifyDataSetChanged() {
        final a0_2 adapter = this.adapter;
        // adapter is set in onViewCreated; calling this earlier throws NullPointerException.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Object ignored = RecyclerView.F0;
        Context context = container.getContext();
        // The RecyclerView itself is the root view; onViewCreated casts view back to it.
        return new RecyclerView(context,null);
    }

    @Override
    public void onEditClicked(String site, int position) {

    }

    @Override
    public void onPause() {
        super.onPause();
        RecyclerListAdapter adapter = this.adapter;
        // Saving here persists reordering, toggles and edits each time the fragment leaves the
        // foreground.
        adapter.save(this.getContext());
    }

    @Override
    public void onStartDrag(A0_2 viewHolder) {
        I_2 itemTouchHelper = this.mItemTouchHelper;
        // A drag starts only if the callback allows dragging this holder and its view is a child
        // of the RecyclerView stored in r.
        if (itemTouchHelper.m.hasDragFlag(itemTouchHelper.r, viewHolder)) {
            if (viewHolder.itemView.getParent() == itemTouchHelper.r) {
                VelocityTracker velocityTracker = itemTouchHelper.t;
                if (velocityTracker != null) {
                    // The previous tracker goes back to the pool before a fresh one is obtained,
                    // so each drag starts with an empty velocity history.
                    velocityTracker.recycle();
                }

                itemTouchHelper.t = VelocityTracker.obtain();
                itemTouchHelper.i = 0.0F;
                itemTouchHelper.h = 0.0F;
                itemTouchHelper.p(viewHolder, 2);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        H_2 activity = this.getActivity();
        adapter = new RecyclerListAdapter(activity, this, this);
        RecyclerView recyclerView = (RecyclerView) view;
        // A fixed size lets RecyclerView skip re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        this.getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        RecyclerListAdapter listAdapter = adapter;
        I_2 itemTouchHelper = new I_2(new SimpleItemTouchHelperCallback(listAdapter));
        mItemTouchHelper = itemTouchHelper;

        // Attach the item touch helper to the recycler view.
        RecyclerView previous = itemTouchHelper.r;
        // Attaching to the view already held returns early, so listeners are not registered twice.
        if (previous == recyclerView) {
            return;
        }
        D_2 itemTouchListener = itemTouchHelper.z;
        // A different view held before drops this helper from its listener lists, and the tracker
        // and gesture objects are released before switching.
        if (previous != null) {
            previous.X(itemTouchHelper);
            RecyclerView attached = itemTouchHelper.r;
            attached.y.remove(itemTouchListener);
            if (attached.z == itemTouchListener) {
                attached.z = null;
            }
            ArrayList childListeners = itemTouchHelper.r.K_3;
            if (childListeners != null) {
                childListeners.remove(itemTouchHelper);
            }
            ArrayList recoverAnimations = itemTouchHelper.p;
            for (int i = recoverAnimations.size() - 1; i >= 0; i--) {
                E_2 recoverAnimation = (E_2) recoverAnimations.get(0);
                recoverAnimation.g.cancel();
                RecyclerView current = itemTouchHelper.r;
                itemTouchHelper.m.clearView(current, recoverAnimation.e);
            }
            recoverAnimations.clear();
            itemTouchHelper.w = null;
            VelocityTracker velocityTracker = itemTouchHelper.t;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                // Nulled after recycling so it is not recycled a second time.
                itemTouchHelper.t = null;
            }
            androidx.recyclerview.widget.H_2 gestureListener = itemTouchHelper.y;
            if (gestureListener != null) {
                gestureListener.a = false;
                itemTouchHelper.y = null;
            }
            if (itemTouchHelper.x != null) {
                itemTouchHelper.x = null;
            }
        }
        itemTouchHelper.r = recyclerView;
        Resources resources = recyclerView.getResources();
        itemTouchHelper.f = resources.getDimension(2131099808);
        itemTouchHelper.g = resources.getDimension(2131099807);
        // Touch slop is scaled for the display density of this view's context.
        itemTouchHelper.q = ViewConfiguration.get(itemTouchHelper.r.getContext()).getScaledTouchSlop();
        itemTouchHelper.r.g(itemTouchHelper);
        itemTouchHelper.r.y.add(itemTouchListener);
        RecyclerView target = itemTouchHelper.r;
        if (target.K_3 == null) {
            target.K_3 = new ArrayList<>();
        }
        target.K_3.add(itemTouchHelper);
        itemTouchHelper.y = new androidx.recyclerview.widget.H_2(itemTouchHelper);
        Context context = itemTouchHelper.r.getContext();
        androidx.recyclerview.widget.H_2 gestureListener = itemTouchHelper.y;
        itemTouchHelper.x = new C1.g_2(context, gestureListener);
    }

}
