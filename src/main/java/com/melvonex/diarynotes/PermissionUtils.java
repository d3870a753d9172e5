/*
 * Checks a set of runtime permissions, asks the system only for the ones not yet held, and then
 * reads the result callback. Call requestPermission first. When it returns false, the activity
 * later receives its permission result with the same request code, and permissionGranted checks
 * that result.
 */
package com.melvonex.diarynotes;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Returns true only when every named permission is already granted. Otherwise it launches one
     * system request for all missing names and returns false, so the caller must wait for the
     * callback. With no permissions passed, the loop does nothing and the result is true.
     */
    public static boolean requestPermission(Activity activity, int requestCode, String... permissions) {
        boolean granted = true;
        ArrayList<String> permissionsNeeded = new ArrayList<>();

        for (String s : permissions) {
            int permissionStatus = ContextCompat.checkSelfPermission(activity,
                    s);
            boolean hasPermission = permissionStatus == PackageManager.PERMISSION_GRANTED;
            // Accumulates with AND, so one missing permission makes the whole check false while
            // the loop still collects every missing name.
            granted &= hasPermission;
            if (!hasPermission) {
                permissionsNeeded.add(s);
            }
        }

        if (granted) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), requestCode);
            return false;
        }
    }
    /**
     * Only the first grant result is read, so when several permissions were requested together the
     * rest do not affect the answer. An empty result array counts as not granted.
     */
    public static boolean permissionGranted(int requestCode, int permissionCode, int[] grantResults) {
        return requestCode == permissionCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
    }
