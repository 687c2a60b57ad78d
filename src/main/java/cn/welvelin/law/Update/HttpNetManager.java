/*
 * Runs each HTTP request on a new background thread and posts every result, failure and progress
 * report to the main thread through one Handler. get reads the whole response into memory and
 * delivers it as a UTF-8 string. download streams into a sibling .part file and renames it to the
 * target only after the copy has finished and the file is closed. Both use open, which sets
 * five-second connect and read timeouts, and copy, which moves the data in 8 KB chunks.
 */
package cn.welvelin.law.Update;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用HttpURLConnection在后台线程联网，回调都在主线程
 */
public class HttpNetManager implements INetManager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void get(final String url, final UpdateCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // A length of -1 and a null callback make copy skip progress reporting.
                    copy(conn.getInputStream(), out, -1, null);
                    final String json = out.toString("UTF-8");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.success(json);
                        }
                    });
                } catch (final IOException e) {
                    // An HTTP error status surfaces from getInputStream as an IOException, so it
                    // takes this path just as a timeout does.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.failed(e);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void download(final String url, final File target, final DownloadCallBack downloadCallBack) {
        new Thread() {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".part");//下载完才改名，升级时不会安装半个文件
                try {
                    HttpURLConnection conn = open(url);
                    try (OutputStream out = new FileOutputStream(part)) {
                        // getContentLength is -1 when the server sends no length, and then no
                        // progress is reported.
                        copy(conn.getInputStream(), out, conn.getContentLength(), downloadCallBack);
                    }
                    // The try-with-resources has already closed the stream, so the target name
                    // never points at a partly written file.
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot rename " + part);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadCallBack.success(target);
                        }
                    });
                } catch (final IOException e) {
                    // This also runs when the rename fails, so no .part file is left before the
                    // failure is reported.
                    part.delete();//不留下半个文件
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadCallBack.failed(e);
                        }
                    });
                }
            }
        }.start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(5 * 1000);
        return conn;
    }

    /**
     * 复制数据，有总长度和回调时按百分比报告进度
     */
    private void copy(InputStream in, OutputStream out, long length, final DownloadCallBack callBack) throws IOException {
        // Closes the source stream even on failure. The out stream is left for the caller to
        // close.
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = -1;
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // done*100 is computed as a long, so large files don't overflow. Example: 4096 of
                // 8192 bytes done gives 50.
                final int progress = length > 0 ? (int) (done * 100 / length) : -1;
                // Posts only when the percentage rises, so the main thread gets one message per
                // new value instead of one per chunk.
                if (callBack != null && progress > last) {
                    last = progress;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.progress(progress);
                        }
                    });
                }
            }
        }
    }
}
