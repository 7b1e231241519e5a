package com.rentatro.kms.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a downloaded package in the package installer through the app's FileProvider.
 */
class Installer {

    /**
     * fileName is the download's local URI (file:///...).
     */
    static void installApp(Activity activity, String fileName) {
        File file = new File(Uri.parse(fileName).getPath());
        // The authority must match the provider declared for this package, and the file must lie
        // under its paths, or this throws IllegalArgumentException.
        Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the content URI.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(install);
    }
}
