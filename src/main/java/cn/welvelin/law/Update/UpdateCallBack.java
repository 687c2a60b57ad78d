/*
 * Delivers a fetched response body as a string, or the error.
 */
package cn.welvelin.law.Update;

public interface UpdateCallBack {
    void success(String json);
    void failed(Throwable e);
}
