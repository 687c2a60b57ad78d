/*
 * Update helpers: one reads this app's versionCode through Tools, and one launches the system
 * installer for a downloaded APK through a FileProvider content URI.
 */
package cn.welvelin.law.Update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import cn.welvelin.law.Tools;

import java.io.File;

public class Utils {

    public static long getVersionCode(Context context) {
        return Tools.packageCode(context);
    }

    /**
     * 打开安装程序安装apk
     */
    public static void installApk(Activity activity, File file) {
        // The authority is the package name plus .fileprovider. getUriForFile fails unless a
        // provider with that authority covers the file.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK starts it in a task
        // of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
