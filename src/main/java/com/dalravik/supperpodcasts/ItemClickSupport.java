/*
 * Sends clicks and long clicks on a RecyclerView's item views to callbacks that receive the
 * adapter position. One instance is kept as a tag on the RecyclerView; get returns it, or creates
 * one that registers itself. Listeners are attached to each child view when that child attaches to
 * the window, and only for the callbacks set at that moment. Callbacks should therefore be set
 * before children attach. The setters return the instance so that calls can be chained.
 */
package com.dalravik.supperpodcasts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import aworld.podcast.france.R;

public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private ItemClickCallback itemClickCallback;
    private ItemLongClickCallback itemLongClickCallback;

    /**
     * One listener is shared by every item view; the clicked view is used to look up its holder.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickCallback != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // NO_POSITION means the holder has no position, e.g. during removal, so the click
                // is dropped.
                if(holder.getAdapterPosition()==RecyclerView.NO_POSITION) return;
                itemClickCallback.onItemClick(recyclerView, holder.getAdapterPosition(), view);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (itemLongClickCallback != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // Returning false tells the framework the long click was not consumed.
                if(holder.getAdapterPosition()==RecyclerView.NO_POSITION) return false;
                // The callback's return value decides whether the long click counts as handled.
                return itemLongClickCallback.onItemLongClick(recyclerView, holder.getAdapterPosition(), view);
            }
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // A view that attached before a callback was set keeps no listener until it is
            // attached again.
            if (itemClickCallback != null) {
                view.setOnClickListener(clickListener);
            }
            if (itemLongClickCallback != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    /**
     * Private, so that get is the only way to create an instance and each RecyclerView is tagged
     * once.
     */
    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    public static ItemClickSupport get(RecyclerView recyclerView) {
        ItemClickSupport itemClickSupport = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        // The first call creates the instance, and the constructor stores it as the tag; later
        // calls return that same instance.
        return itemClickSupport == null ? new ItemClickSupport(recyclerView) : itemClickSupport;
    }

    public ItemClickSupport setOnItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
        return this;
    }

    public ItemClickSupport setOnItemLongClickCallback(ItemLongClickCallback itemLongClickCallback) {
        this.itemLongClickCallback = itemLongClickCallback;
        return this;
    }

    public interface ItemClickCallback {
        void onItemClick(RecyclerView recyclerView, int position, View view);
    }

    public interface ItemLongClickCallback {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View view);
    }

}
