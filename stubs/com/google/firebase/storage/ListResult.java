// Stand-in for Firebase Storage: what listAll finds directly under a folder (see README).
package com.google.firebase.storage;

import java.util.List;

public class ListResult {
    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = items;
    }

    /** The objects (files), by name. */
    public List<StorageReference> getItems() {
        return items;
    }
}
