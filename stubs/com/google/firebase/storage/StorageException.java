// Stand-in for Firebase Storage: a failed storage operation (see README).
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
