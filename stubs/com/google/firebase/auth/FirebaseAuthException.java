// Stand-in for Firebase Auth: base of the sign-in errors, with the service's error code (see README).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
