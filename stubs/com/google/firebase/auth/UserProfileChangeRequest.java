// Stand-in for Firebase Auth: the profile fields to change; fields not set are left as they are (see README).
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Unlike Firebase's class, this stub has no public getters for the requested display name or photo
 * Uri.
 */
public class UserProfileChangeRequest {
    final String displayName;
    final boolean displayNameSet;
    final Uri photoUri;
    final boolean photoUriSet;

    private UserProfileChangeRequest(Builder builder) {
        displayName = builder.displayName;
        displayNameSet = builder.displayNameSet;
        photoUri = builder.photoUri;
        photoUriSet = builder.photoUriSet;
    }

    public static class Builder {
        private String displayName;
        private boolean displayNameSet;
        private Uri photoUri;
        private boolean photoUriSet;

        public Builder setDisplayName(String name) {
            displayName = name;
            displayNameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri uri) {
            photoUri = uri;
            photoUriSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
