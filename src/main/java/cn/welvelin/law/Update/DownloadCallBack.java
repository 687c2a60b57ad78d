/*
 * Reports a download's finished file, progress value, or failure to the caller.
 */
package cn.welvelin.law.Update;

import java.io.File;

public interface DownloadCallBack {
    void success(File file);
    void progress(int progress);
    void failed(Throwable e);
}
