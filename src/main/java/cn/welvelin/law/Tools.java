/*
 * Static helpers over an Android Context: one records in a shared static flag whether a connected
 * network was active at the last check, one reads the installed versionCode, and one finds the
 * installed APK file.
 */
package cn.welvelin.law;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class Tools {
    public static boolean NETWORK_STATE;//最近一次检查时是否有网络

    /**
     * 检查网络，结果存入NETWORK_STATE
     */
    public static void checkNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means no network at all, so the flag becomes false. Readers see
        // only the value from the last call.
        NETWORK_STATE = info != null && info.isConnected();
    }

    /**
     * 本APP的versionCode
     */
    public static int packageCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Yields 0 when the package can't be found, so 0 stands for an unknown version.
            return 0;
        }
    }

    /**
     * 本APP的apk文件，没有时为null
     */
    public static File getApkFile(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        File file = path == null ? null : new File(path);
        // A null sourceDir and a path that is not a regular file both give null, so callers must
        // check the result.
        return file != null && file.isFile() ? file : null;
    }
}
