/*
 * Receives the container's deprecation version as a Tag Manager custom tag. It compares that
 * version with the installed version code and, when the app is not newer, shows a non-cancellable
 * dialog whose OK button opens the store page. setContext must be called before the tag fires,
 * with a context able to show a dialog. That context sits in a static field shared by every
 * instance.
 */
package hk.jalrera.epodcast.tagmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tagmanager.CustomTagProvider;

import hk.jalrera.epodcast.R;

import java.util.Map;

/**
 * Called by Tag Manager with the app deprecation version from its container when the app logs
 * getAppDeprecatedVersion. An app whose version code is at or below that version asks the user,
 * on the screen given to setContext, to update it from the store.
 */
public class DeprecationVersion implements CustomTagProvider {
    private static final String TAG = DeprecationVersion.class.getSimpleName();
    private static Context context;

    public static void setContext(Context context) {
        DeprecationVersion.context = context;
    }

    @Override
    public void execute(Map<String, Object> map) {
        Log.i(TAG, map.toString());
        // Numbers come from the container as Double, as for the other providers.
        final int deprecatedVersion = (int) (double) (Double) map.get(GTMConstants.APP_DEPRECATION_VERSION);
        // The check and the dialog are posted to the main looper, where dialogs must be built and
        // shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // An equal version counts as deprecated: version code 42 against a deprecated
                    // version of 42 shows the dialog.
                    if (versionCode <= deprecatedVersion) {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.AppUpgradeRequired)
                                .setMessage(R.string.AppUpgradeMessage)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A market: URI with the package name opens this app's
                                        // page in the store app.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + context.getPackageName())));
                                    }
                                })
                                .show();
                    }
                } catch (Exception e) {
                    // Errors such as a missing package or a context unable to show a dialog are
                    // only logged, and no dialog appears.
                    Log.e(TAG, e.toString());
                }
            }
        });
    }
}
