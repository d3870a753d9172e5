// Stand-in for Firebase Auth: no account for the e-mail, or the account was deleted (see README).
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
