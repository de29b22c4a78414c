/*
 * Wraps one group of runtime permissions for an activity: checkPermission tells whether all are
 * granted, and handleRequestPermissionRationale shows the denial message at most once and then
 * asks for the whole group with the stored request code.
 */
package hk.jalrera.epodcast.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks a set of runtime permissions for an activity and asks for the missing ones, telling the
 * user why when they denied them before.
 */
public class PermissionHandler {

    private final Activity activity;
    private final String[] permissions;
    private final int requestCode;
    private final String deniedMessage;

    public PermissionHandler(Activity activity, String[] permissions, int requestCode, String deniedMessage) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.deniedMessage = deniedMessage;
    }

    /**
     * True when every permission is granted.
     */
    public boolean checkPermission() {
        // Every permission must be granted; an empty array counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the denial message when the user has refused before, then asks for the permissions;
     * the answer comes to the activity's onRequestPermissionsResult with the request code.
     */
    public void handleRequestPermissionRationale() {
        for (String permission : permissions) {
            // The loop stops at the first permission needing a rationale, so the toast shows once
            // however many were refused; the request below runs whether or not it showed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Toast.makeText(activity, deniedMessage, Toast.LENGTH_LONG).show();
                break;
            }
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
