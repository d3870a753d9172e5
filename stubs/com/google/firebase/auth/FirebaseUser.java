// Stand-in for Firebase Auth: a signed-up account of the local store; the object is the account itself,
// so profile changes show on every reference to it (see README).
package com.google.firebase.auth;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    /** delete() needs a sign-in (or sign-up) within this time, else FirebaseAuthRecentLoginRequiredException. */
    static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000;

    private final String uid;
    private final String email;
    final String password;
    private String displayName;
    private Uri photoUrl;
    long signedInAt;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** No verification mail is delivered, so no link is ever followed: always false. */
    public boolean isEmailVerified() {
        return false;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        return FirebaseAuth.later(() -> {
            checkExists();
            if (request.displayNameSet) {
                displayName = request.displayName;
            }
            if (request.photoUriSet) {
                photoUrl = request.photoUri;
            }
            return null;
        });
    }

    /** Succeeds (the account stays unverified): the mail is only logged. */
    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.later(() -> {
            checkExists();
            Log.i(FirebaseAuth.TAG, "Verification mail for " + email + " (not delivered: local stand-in)");
            return null;
        });
    }

    public Task<Void> delete() {
        return FirebaseAuth.later(() -> {
            checkExists();
            if (SystemClock.elapsedRealtime() - signedInAt > RECENT_LOGIN_MILLIS) {
                throw new FirebaseAuthRecentLoginRequiredException("This operation is sensitive and requires recent authentication. Log in again before retrying this request.");
            }
            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.accounts.remove(email);
            if (auth.currentUser == this) {
                auth.currentUser = null;
            }
            return null;
        });
    }

    private void checkExists() throws FirebaseAuthException {
        if (FirebaseAuth.getInstance().accounts.get(email) != this) {
            throw new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier. The user may have been deleted.");
        }
    }
}
