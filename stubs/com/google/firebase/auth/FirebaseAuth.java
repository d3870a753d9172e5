// Stand-in for Firebase Auth: a local e-mail/password account store kept in memory for the process,
// so a process restart forgets every account and the signed-in user (see README).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    static final String TAG = "FirebaseAuthStandIn";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Accounts by lower-case e-mail. Only touched on the main thread, where all work runs. */
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Creates the account and signs it in. Fails on a malformed e-mail, a password under 6 characters or a taken e-mail. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return later(() -> {
            String key = checkedKey(email);
            if (password == null || password.length() < 6) {
                throw new FirebaseAuthInvalidCredentialsException("The given password is invalid. [ Password should be at least 6 characters ]");
            }
            if (accounts.containsKey(key)) {
                throw new FirebaseAuthUserCollisionException("The email address is already in use by another account.");
            }
            String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
            FirebaseUser user = new FirebaseUser(uid, key, password);
            accounts.put(key, user);
            return signIn(user);
        });
    }

    /** Unknown e-mail: FirebaseAuthInvalidUserException; wrong password or malformed e-mail: FirebaseAuthInvalidCredentialsException. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return later(() -> {
            FirebaseUser user = existingAccount(checkedKey(email));
            if (!user.password.equals(password)) {
                throw new FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password.");
            }
            return signIn(user);
        });
    }

    /** No identity provider can be reached from here, so credential sign-in (Google) always fails. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return later(() -> {
            throw new FirebaseAuthException("Sign-in with " + credential.provider + " is not available in this build.");
        });
    }

    /** Succeeds for a known account only; no mail is actually sent. */
    public Task<Void> sendPasswordResetEmail(String email) {
        return later(() -> {
            FirebaseUser user = existingAccount(checkedKey(email));
            Log.i(TAG, "Password reset mail for " + user.getEmail() + " (not delivered: local stand-in)");
            return null;
        });
    }

    private AuthResult signIn(FirebaseUser user) {
        user.signedInAt = SystemClock.elapsedRealtime();
        currentUser = user;
        return new AuthResult() {
        };
    }

    private FirebaseUser existingAccount(String key) throws FirebaseAuthException {
        FirebaseUser user = accounts.get(key);
        if (user == null) {
            throw new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        return user;
    }

    private static String checkedKey(String email) throws FirebaseAuthException {
        String key = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        if (!key.matches("[^@\\s]+@[^@\\s]+")) {
            throw new FirebaseAuthInvalidCredentialsException("The email address is badly formatted.");
        }
        return key;
    }

    interface Work<T> {
        T run() throws Exception;
    }

    /** Runs the work on the main thread and completes the task there, as the real service's replies arrive. */
    static <T> Task<T> later(Work<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.run());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
