/*
 * Sets up a RecyclerView as a reversed vertical list of cars and attaches a CardsAdapter to it.
 * The constructors store the view, list and context, and the second also attaches a ready-made
 * adapter. execute then sets the layout and tuning options and attaches the adapter, creating one
 * over the list with stable ids if none was given.
 */
package com.renvilia.mycar.Recycler;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MyRecycler {
    private final RecyclerView recycler;
    private final List<Car> list;
    private final Context context;
    private CardsAdapter adapter;

    public MyRecycler(RecyclerView recycler, List<Car> list, Context context) {
        this.recycler = recycler;
        this.list = list;
        this.context = context;
    }

    public MyRecycler(RecyclerView recycler, CardsAdapter adapter, List<Car> list, Context context) {
        this.recycler = recycler;
        this.recycler.setAdapter(adapter);
        this.adapter = adapter;
        this.list = list;
        this.context = context;
    }

    public void execute() {
        recycler.setHasFixedSize(true);  // Optimisation de la performance

        LinearLayoutManager manager = new LinearLayoutManager(context);
        // Reverse layout places position 0 at the bottom edge and later cars above it.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recycler.setLayoutManager(manager);
        // With no animator, rows change without add, remove or move animations.
        recycler.setItemAnimator(null);  // Désactiver les animations
        recycler.setItemViewCacheSize(10);  // Mettre en cache 10 vues hors écran
        recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);

        if (adapter == null){
            adapter = new CardsAdapter(list, context);
            // Stable ids must be set before the adapter is attached, since RecyclerView refuses
            // the change once an adapter has observers; an adapter passed to the second
            // constructor is already attached and keeps its own setting.
            adapter.setHasStableIds(true);
        }

        recycler.setAdapter(adapter);
        // Rebinds every visible row from the current list contents.
        adapter.notifyDataSetChanged();
    }
}
