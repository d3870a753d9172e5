// Stand-in for Firebase Auth: result of a successful sign-in or sign-up (see README).
package com.google.firebase.auth;

public interface AuthResult {
}
