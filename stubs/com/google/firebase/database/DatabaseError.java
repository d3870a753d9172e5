// Stand-in for Firebase Realtime Database: a failed read; the in-memory tree never produces one (see README).
package com.google.firebase.database;

public class DatabaseError {
}
