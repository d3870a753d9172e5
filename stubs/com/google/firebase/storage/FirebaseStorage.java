// Stand-in for Firebase Storage: objects are plain files under a local folder, by default
// <java.io.tmpdir>/diary-storage, or the folder named by the system property "diary.storage.dir" (see README).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Read on every operation, so the setting may change while the process runs. */
    static File root() {
        String dir = System.getProperty("diary.storage.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "diary-storage");
    }
}
