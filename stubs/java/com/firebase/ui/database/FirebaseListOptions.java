/*
 * Stand-in for FirebaseUI's FirebaseListOptions (com.firebaseui:firebase-ui-database, whose POM
 * can't be resolved here): the query, model class and row layout of a FirebaseListAdapter.
 */
package com.firebase.ui.database;

import com.google.firebase.database.Query;

public final class FirebaseListOptions<T> {

    final Query query;
    final Class<T> modelClass;
    final int layout;

    private FirebaseListOptions(Query query, Class<T> modelClass, int layout) {
        this.query = query;
        this.modelClass = modelClass;
        this.layout = layout;
    }

    public static final class Builder<T> {

        private Query query;
        private Class<T> modelClass;
        private int layout;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        public Builder<T> setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        /**
         * Checks nothing here; FirebaseUI throws when the query or layout is unset.
         */
        public FirebaseListOptions<T> build() {
            return new FirebaseListOptions<>(query, modelClass, layout);
        }
    }
}
