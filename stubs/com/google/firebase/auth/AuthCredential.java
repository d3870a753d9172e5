// Stand-in for Firebase Auth: a credential from another identity provider (see README).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }
}
