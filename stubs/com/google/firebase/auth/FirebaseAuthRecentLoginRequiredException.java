// Stand-in for Firebase Auth: deleting an account signed in too long ago (see README).
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {
    public FirebaseAuthRecentLoginRequiredException(String message) {
        super(message);
    }
}
