// Stand-in for Firebase Storage: what listAll finds directly under a folder (see README).
package com.google.firebase.storage;

import java.util.List;

public class ListResult {
    private final List<StorageReference> items;
    private final List<StorageReference> prefixes;

    ListResult(List<StorageReference> items, List<StorageReference> prefixes) {
        this.items = items;
        this.prefixes = prefixes;
    }

    /** The objects (files), by name. */
    public List<StorageReference> getItems() {
        return items;
    }

    /** The sub-folders, by name. */
    public List<StorageReference> getPrefixes() {
        return prefixes;
    }
}
