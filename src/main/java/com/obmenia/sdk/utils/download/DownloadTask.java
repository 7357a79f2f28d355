/*
 * Downloads a URL into a file on the calling thread, resuming from the file's current length when
 * the file already exists. The first connection's Content-Length gives the total. For an existing
 * file, a second connection carries a Range header, and a file already as long as the total
 * finishes at once. The body is streamed in 1 KB chunks, with onProgress after each chunk and then
 * onComplete. A status other than 200 or 206, or any exception, ends in onFailed; cancel can
 * disconnect the current connection from another thread.
 */
package com.obmenia.sdk.utils.download;

import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {
    /**
     * The whole file's length, from the first reply's Content-Length (-1 when the server gives none).
     */
    private int totalLength;
    /**
     * Shared with cancel; the finally block sets it to null once download ends, so a later cancel
     * only calls onCancel.
     */
    private HttpURLConnection connection;
    private DownloadListener listener;

    public void download(String url, File file, DownloadListener listener) {
        this.listener = listener;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            this.connection = (HttpURLConnection) new URL(url).openConnection();
            this.connection.setRequestMethod("GET");
            // Reading the length sends the first request; its reply describes the whole file,
            // because no Range header is set yet.
            this.totalLength = this.connection.getContentLength();
            byte[] buffer = new byte[1024];
            int localFileLength = 0;
            if (!file.exists()) {
                file.createNewFile();
            } else {
                // resume from the bytes already on disk
                localFileLength = (int) file.length();
                this.connection.disconnect();
                this.connection = (HttpURLConnection) new URL(url).openConnection();
                this.connection.setRequestMethod("GET");
                // An open range asks for the rest; for example, 500 bytes on disk asks for "bytes=500-".
                this.connection.setRequestProperty("Range", "bytes=" + localFileLength + "-");
                // If the file is exactly as long as the server's total, no data is fetched and
                // onComplete fires; for example, 2048 bytes on disk against a total of 2048.
                if (localFileLength == this.totalLength) {
                    listener.onComplete();
                    return;
                }
            }

            int responseCode = this.connection.getResponseCode();
            // 206 is accepted for a ranged reply; a 200 reply sends the whole body, which replaces
            // the existing bytes.
            if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL){
                inputStream = connection.getInputStream();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    localFileLength = 0;
                }
                // Append mode, for a 206, keeps the bytes already downloaded.
                outputStream = new FileOutputStream(file,responseCode == HttpURLConnection.HTTP_PARTIAL);
                int len;
                // Progress is cumulative: with 500 bytes on disk and a 206 reply, the first full
                // chunk reports 1524 against the total.
                while( (len = inputStream.read(buffer)) != -1){
                    if (len > 0) {
                        outputStream.write(buffer,0,len);
                        localFileLength += len;
                        listener.onProgress(this.totalLength,localFileLength);
                    }
                }
                listener.onComplete();
            }else{
                // Besides onFailed, a toast is shown with BaseInfo.gContext.
                listener.onFailed();
                ToastUtils.toastShow(BaseInfo.gContext,"\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed();
        } finally {
            // Clearing the field means cancel no longer reaches this connection once download has
            // returned.
            if (this.connection != null) {
                connection = null;
            }
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface DownloadListener {
        void onComplete();

        /**
         * total is the length from the first reply, and progress is the number of bytes now in the
         * file.
         */
        void onProgress(int total, int progress);

        void onFailed();

        void onCancel();
    }

    /**
     * Can be called from another thread while download is blocked; onCancel fires even when no
     * connection is open.
     */
    public void cancel(){
        if(this.connection != null){
            this.connection.disconnect();
        }

        // listener is null if download was never called.
        if (listener != null) {
            listener.onCancel();
        }
    }
}
