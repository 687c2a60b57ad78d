/*
 * Network layer that fetches update JSON and downloads a URL into a target file.
 */
package cn.welvelin.law.Update;

import java.io.File;

public interface INetManager {
    void get(String url, UpdateCallBack callBack);
    void download(String url, File target, DownloadCallBack downloadCallBack);
}
