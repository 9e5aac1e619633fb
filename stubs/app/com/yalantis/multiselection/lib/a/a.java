/* Stand-in for the multi-selection library's base list adapter, shared by its two lists (b and c). */
package com.yalantis.multiselection.lib.a;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Hands the list's create and bind calls on to the library's own names for them. */
public abstract class a extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Creates a row's holder. */
    public abstract RecyclerView.ViewHolder a(ViewGroup parent, int viewType);

    /** Binds a row; subclasses call this first, then bind their item. */
    public void a(RecyclerView.ViewHolder holder, int position) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return a(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        a(holder, position);
    }
}
