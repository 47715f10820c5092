/*
 * Stand-in for FirebaseUI's FirebaseListAdapter (com.firebaseui:firebase-ui-database, whose POM
 * can't be resolved here): a BaseAdapter over a query's children, in query order, that follows
 * later changes under the query while it listens.
 */
package com.firebase.ui.database;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseListAdapter<T> extends BaseAdapter {

    private final FirebaseListOptions<T> options;
    private final List<T> models = new ArrayList<>();
    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            models.clear();
            for (DataSnapshot child : snapshot.getChildren()) {
                models.add(child.getValue(options.modelClass));
            }
            notifyDataSetChanged();
            onDataChanged();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            onError(error);
        }
    };

    public FirebaseListAdapter(FirebaseListOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        options.query.addValueEventListener(listener);
    }

    public void stopListening() {
        options.query.removeEventListener(listener);
        models.clear();
        notifyDataSetChanged();
    }

    public void onDataChanged() {
    }

    public void onError(DatabaseError error) {
        Log.w("FirebaseListAdapter", "A read was cancelled: " + error);
    }

    protected abstract void populateView(View v, T model, int position);

    @Override
    public T getItem(int position) {
        return models.get(position);
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public long getItemId(int position) {
        // In this stub the row position is used as the item id. FirebaseUI's adapter uses the hash
        // code of the item's snapshot key instead.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(options.layout, parent, false);
        }
        populateView(view, getItem(position), position);
        return view;
    }
}
