/*
 * Eager singleton that gives every caller the same HttpNetManager instance.
 */
package cn.welvelin.law.Update;

public class AppUpdater {
    private static final AppUpdater sInstance = new AppUpdater();
    private final INetManager mNetManager = new HttpNetManager();

    public static AppUpdater getInstance() {
        return sInstance;
    }

    public INetManager getNetManager() {
        return mNetManager;
    }
}
