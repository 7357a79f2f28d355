/*
 * Performs blocking HTTP GET or POST calls through HttpURLConnection and packs the outcome into an
 * HttpCallResult holding a status code and a text. Every public call ends in the five-argument
 * callHttpRequestAndResponse, which sets fixed request headers and writes an optional form body
 * through the inner FormBodyWriter. On a 200 reply it reads the body with readZipResponse or
 * readTextResponse, chosen by the Content-Encoding header. Other replies take their text from an
 * "Exception" response header, and client-side failures become 408 or 444, which getErrMsg and
 * getErrMsgInner turn into readable messages. The request methods are synchronized, so one
 * instance runs one request at a time.
 */
package com.obmenia.sdk.net.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;

import com.obmenia.sdk.net.exception.NetworkException;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.DebugLog;
import com.obmenia.sdk.net.utilss.StringUtils;
import com.obmenia.sdk.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UTFDataFormatException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * 此类提供基本的http调用功能<br>
 * 封装了Get和Post的方法
 */

@SuppressLint("NewApi")
public class HttpUtility {

    /**
     * result.state holds either the server's own HTTP status or one of these codes; 444 and 408
     * are assigned in the catch block of callHttpRequestAndResponse, and 555 is interpreted by
     * getErrMsgInner.
     */
    public final static int CALLRESULT_OK = 200;
    public final static int CALLRESULT_USER_ERROR = 444;
    public final static int CALLRESULT_SERVER_ERROR = 555;
    public final static int CALLRESULT_TIMEOUT = 408;


    String proxyHost;
    String proxyPort;
    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * 默认10秒钟的超时时间
     */
    protected final static int DEFAULT_TIMEOUT_MS = 10000;

    /**
     * Keyed by integer code; registerException swaps in a whole map, registerExceptionClass adds
     * or overwrites one entry, and TreeMap keeps the keys in ascending order.
     */
    private TreeMap<Integer, Class<? extends Exception>> exceptionMap = new TreeMap<Integer, Class<? extends Exception>>();//注册Exception的相关类

    public static enum HttpMethod {
        /**
         * Get
         */
        GET,
        /**
         * Post
         */
        POST
    }

    /**
     * 构造函数
     */
    public HttpUtility() {
        // Passing null leaves the field's initial empty map in place, because registerException
        // only replaces the map when it is given a non-null one.
        this.registerException(null);
    }

    /**
     * 调用指定方式的http连接，并默认返回结果
     *
     * @param httpUrl     地址
     * @param charSet     字符集
     * @param postContent 请求体内容，非空时写入连接
     * @param method      调用方式
     * @param timeOutMs   超时时间
     * @return
     */
    public synchronized HttpCallResult callHttpRequestAndResponse(String httpUrl, String charSet,
                                                                  String postContent, HttpMethod method,
                                                                  int timeOutMs) {
        HttpCallResult result = new HttpCallResult();
        // Stays null until openConnection succeeds, so the catch block can tell whether there is a
        // connection to disconnect.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(httpUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            // The enum names GET and POST are exactly the verb strings setRequestMethod expects.
            conn.setRequestMethod(method.toString());
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Charset", charSet);
            // Asking for gzip means the reply may arrive compressed; the Content-Encoding check
            // below routes such bodies to readZipResponse.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty(
                    "Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // The cast requires BaseInfo.gContext to be an Activity at call time, otherwise a
            // ClassCastException lands in the catch block and the call returns 444; either branch
            // tags the user agent with "; JXTW".
            if (CommonUtils.getAPIVersion((Activity)BaseInfo.gContext)>17){
                conn.setRequestProperty("User-Agent",WebSettings.getDefaultUserAgent(BaseInfo.gContext)+"; JXTW");
            }else{
                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) "
                                + "AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17; JXTW");
            }

            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Pragma", "no-cache");
            // Both limits take the same value, so with the default overload connecting and each
            // read may each wait up to 10000 ms.
            conn.setReadTimeout(timeOutMs);// 设置读取超时的毫秒数
            conn.setConnectTimeout(timeOutMs);// 设置连接超时的毫秒数
            conn.setInstanceFollowRedirects(true);

            // 设置POST内容
            if (StringUtils.isNotEmpty(postContent)) {
                // Must be set before getOutputStream, which refuses to return a stream on a
                // connection without output enabled.
                conn.setDoOutput(true);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                FormBodyWriter writer = new FormBodyWriter(out);
                // Writes the body as raw UTF-8 bytes with no length prefix; a body over 65535
                // encoded bytes is rejected before anything is written.
                writer.writeUTF(postContent);
                out.close();
            }

            // 获得请求结果
            result.state = conn.getResponseCode();
            // Only an exact 200 reads the body; any other status, e.g. 404 or 500, stays in state
            // unchanged and the text comes from the "Exception" header.
            if (result.state == CALLRESULT_OK) {
                Map<String, List<String>> headMaps = conn.getHeaderFields();
                List<String> contentEncodings = null;
                // Header map keys are matched case-sensitively, so both spellings are tried, the
                // capitalized one first.
                if (headMaps.containsKey("Content-Encoding") || headMaps.containsKey("content-encoding")) {
                    contentEncodings = headMaps.get("Content-Encoding");// Content-Encoding
                    if (contentEncodings == null) {
                        contentEncodings = headMaps.get("content-encoding");// Content-Encoding
                    }
                    String contentEncoding = contentEncodings.get(0);
                    // The comparison is exact and case-sensitive, so only the value "gzip" selects
                    // decompression.
                    if (contentEncoding.equals("gzip")) {
                        result.result = HttpUtility.readZipResponse(conn);
                    }
                } else {
                    result.result = HttpUtility.readTextResponse(conn);
                }
            } else {
                // 其他异常 get Exception
                result.result = conn.getHeaderField("Exception");
                // A missing header gives an empty text; a present one is URL-decoded as UTF-8,
                // e.g. "bad%20input" becomes "bad input".
                if (result.result == null) {
                    result.result = "";
                } else {
                    result.result = URLDecoder.decode(result.result, "utf8");
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            // 超时异常用408返回，其他客户端的异常都用444返回
            if ((e instanceof SocketTimeoutException)
                    || String.valueOf(e.getMessage()).indexOf("timed out") >= 0) {
                // A timeout is recognized by type or by a message containing "timed out";
                // String.valueOf turns a null message into "null" so indexOf never throws here.
                result.state = CALLRESULT_TIMEOUT;
                // state is already 408, so the base getErrMsgInner returns its fixed timeout text;
                // an override returning null falls back to the exception message.
                result.result = this.getErrMsgInner(result);
                if (result.result == null) {
                    result.result = e.getMessage();
                }
            } else {
                // Every other failure, e.g. a malformed URL or a failed read, becomes 444 with the
                // raw exception message.
                result.state = CALLRESULT_USER_ERROR;
                result.result = e.getMessage();
            }
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    /**
     * 根据状态码，从返回结果中解析其实际的错误信息，未知状态码返回“未知错误”
     *
     * @param callResult http连接的返回结果
     * @return
     */
    public String getErrMsg(HttpCallResult callResult) {
        // Same mapping as getErrMsgInner, with a fixed "unknown error" text instead of null.
        String msg = this.getErrMsgInner(callResult);
        if (msg == null) {
            msg = "未知错误";
        }
        return msg;
    }

    /**
     * 根据状态码，从返回结果中解析其实际的错误信息<br>
     * 重写此函数并从返回信息文本中自定义特殊错误码，可方便用户查找错误。
     *
     * @param callResult http连接的返回结果
     * @return
     */
    public String getErrMsgInner(HttpCallResult callResult) {
        String msg = null;
        // Any state other than 444, 555 and 408, including 200 and server codes such as 500,
        // leaves msg null; e.g. 555 with result "x" gives "服务器出错,x".
        switch (callResult.state) {
            case CALLRESULT_USER_ERROR:
                msg = "客户端调用服务的方法出错，"
                        + callResult.result;
                break;
            case CALLRESULT_SERVER_ERROR:
                msg = "服务器出错," + callResult.result;
                break;
            case CALLRESULT_TIMEOUT:
                msg = "访问网络超时";
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * 调用指定方式的http连接，不进行POST的参数设置
     *
     * @param httpUrl
     *            地址
     * @param charSet
     *            字符集
     * @param timeOutMs
     *            超时时间
     * @param method
     *            调用方式
     * @return
     */
    public HttpCallResult callHttpRequestAndResponseWithoutParameter(
            String httpUrl, String charSet, int timeOutMs, HttpMethod method) {
        // Passes an empty string as the body and forwards the caller's timeout unchanged.
        return callHttpRequestAndResponse(httpUrl, charSet, "", method,
                timeOutMs);
    }

    /**
     * 以默认方式调用http协议
     *
     * @param httpUrl
     *            地址
     * @param charSet
     *            字符集
     * @param postContent
     *            Post内容
     * @param method
     *            调用方式
     * @return
     */
    public synchronized HttpCallResult callHttpRequestAndResponse(String httpUrl, String charSet,
                                                                  String postContent, HttpMethod method) {
        // Delegates with the 10000 ms default; calling the other synchronized overload is allowed
        // because Java monitors are reentrant.
        return callHttpRequestAndResponse(httpUrl, charSet, postContent, method,
                HttpUtility.DEFAULT_TIMEOUT_MS);
    }

    /**
     * 读取普通响应信息，以utf-8解码<br>
     * 如果content-length信息存在，则连续性读取流，否则只读取一行
     *
     * @param conn
     *            已经获取完响应header信息的connection
     * @return
     */
    public static String readTextResponse(HttpURLConnection conn) {
        try {
            // getContentLength returns -1 when the length is unknown, which sends the read down
            // the single-line branch below.
            int contentLength = conn.getContentLength();
            DebugLog.debug("HttpUtility",String.format("readResponse http length %s",String.valueOf(contentLength)));
            InputStream inStream = conn.getInputStream();
            int len = 0;
            int sum = 0;
            String httpBody = "";
            if (contentLength > 0) {
                byte[] respBytes = new byte[contentLength];
                byte[] returnBuffer = null;
                do {
                    // Each read asks for up to contentLength bytes rather than the remaining
                    // count, so a read returning more than contentLength - sum throws the logic
                    // error below.
                    len = inStream.read(respBytes, 0, contentLength);
                    DebugLog.debug("HttpUtility",String.format("InputStream read length %s",String.valueOf(len)));
                    if (len > 0) {
                        if (len <= contentLength - sum) {
                            // returnBuffer 保存已读数据，respBytes 作为下一次读取的缓冲区
                            byte[] buffer;
                            // For contentLength 10 read as 4 then 6: the first pass keeps
                            // respBytes as the accumulator and gives a fresh buffer for the next
                            // read; the second copies 6 bytes into accumulator positions 4 to 9,
                            // zeroes the read buffer and swaps the arrays, leaving sum at 10.
                            if (returnBuffer==null)
                            {
                                buffer=new byte[contentLength];
                            }else{
                                for (int i = 0; i < len; i++) {
                                    returnBuffer[sum + i] = respBytes[i];
                                    respBytes[i] = 0;
                                }
                                buffer = respBytes;
                                respBytes = returnBuffer;
                            }
                            sum += len;
                            returnBuffer = respBytes;
                            respBytes = buffer;
                        } else {
                            throw new NetworkException("读取网络数据时出现数据逻辑错误");
                        }
                    }
                } while (sum < contentLength && len != -1);
                inStream.close();
                if (returnBuffer!=null){
                    respBytes = returnBuffer;
                }
                // Decodes as UTF-8 whatever charset was requested in Accept-Charset.
                if (sum == contentLength) {
                    httpBody = new String(respBytes, "utf-8");
                } else {
                    throw new NetworkException("读取网络数据时出现数据不一致的缺陷");
                }
            } else {
                // Without a usable length only the first line is returned, and readLine gives null
                // on an empty stream.
                BufferedReader in = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                httpBody = in.readLine();
                inStream.close();
            }
            return httpBody;
        } catch (Throwable e) {
            // Rethrows the original exception, checked ones included, without wrapping.
            throw sneakyThrow(e);
        }
    }

    /**
     * 根据http的content-encoding为gzip，读取压缩后内容<br>
     *
     * @param conn
     *            已经获取完响应header信息的connection
     * @return
     */
    public static String readZipResponse(HttpURLConnection conn) {
        try {
            int len = 0;
            // Each 128-byte chunk reallocates the accumulator to its exact new size, e.g. 300
            // bytes pass through arrays of 128, 256 and 300.
            byte[] buffer = new byte[128];
            byte[] allBytes = new byte[] {};

            InputStream inStream = conn.getInputStream();
            while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {

                // 拼byte
                int sum = allBytes.length + len;
                byte[] temp = new byte[sum];
                // 1、把原数据写入新数组
                // 2、把新字节组写入，追加到尾部
                System.arraycopy(allBytes, 0, temp, 0, allBytes.length);
                System.arraycopy(buffer, 0, temp, allBytes.length, len);
                allBytes = temp;
            }
            inStream.close();
            // Reading raw bytes first and decompressing afterwards keeps the gzip stream whole for
            // GZIPInputStream.
            return unzipToString(allBytes);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 解压缩
    private static String unzipToString(byte[] buf) {
        try {
            // 将gzip数据放入ByteArrayInputStream，并用它构造一个GZIPInputStream

            GZIPInputStream gzipin = null;
            try {
                // The constructor reads the gzip header at once, so a body that is not gzip fails
                // here and is rethrown by the outer catch.
                gzipin = new GZIPInputStream(new ByteArrayInputStream(buf));

                byte[] bytes = new byte[] {};

                int len = 0;
                byte[] buffer = new byte[128];

                // Same append-by-reallocation scheme as readZipResponse; the result is decoded as
                // UTF-8.
                while ((len = gzipin.read(buffer)) != -1) {

                    int sum = bytes.length + len;
                    byte[] temp = new byte[sum];
                    // 1、把原数据写入新数组
                    // 2、把新字节组写入，追加到尾部
                    System.arraycopy(bytes, 0, temp, 0, bytes.length);
                    System.arraycopy(buffer, 0, temp, bytes.length, len);

                    bytes = temp;
                }
                // 将bytes转为String
                return new String(bytes, "utf8");
            } finally {
                if (gzipin != null) {
                    gzipin.close();
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 用来自定义注册错误信息<br>
     *
     * @param treeMap
     */
    public void registerException(
            TreeMap<Integer, Class<? extends Exception>> treeMap) {
        // Clears the previous map before swapping, which also empties it for anyone still holding
        // a reference to that map object.
        if (treeMap != null) {
            this.exceptionMap.clear();
            this.exceptionMap = treeMap;
        }
    }


    protected void registerExceptionClass(
            int ecd, Class<? extends Exception> ecls) {
        // Adds to whichever map is current, including one handed in through registerException.
        this.exceptionMap.put(ecd, ecls);
    }

    // 抛出受检异常而无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked under erasure, so the throwable leaves as it is; T is
        // inferred unchecked at call sites, and the return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }

    // 对OutputStream类实现的，往服务器端写内容，
    private class FormBodyWriter {
        /**
         * The caller closes this stream after writeUTF returns.
         */
        public DataOutputStream out;

        public FormBodyWriter(DataOutputStream out) {
            super();
            this.out = out;
        }

        /**
         * Counts one byte for chars 1 to 0x7F, two up to 0x7FF and three above; char 0 falls into
         * the two-byte branch, e.g. "aé中" counts 6 and each surrogate half counts 3.
         */
        private long utf8Length(String s) {
            int count = 0;
            for (int i = 0, length = s.length(); i < length; i++) {
                char ch = s.charAt(i);
                if (ch > 0 && ch <= 0x7F) {
                    count += 1;
                } else if (ch <= 0x7FF) {
                    count += 2;
                } else {
                    count += 3;
                }
            }
            return count;
        }

        public final void writeUTF(String str) {
            try {
                long utfCount = utf8Length(str);
                // 65535 is the largest length an unsigned 16-bit field can hold; larger bodies
                // throw before writing.
                if (utfCount > 65535)
                    throw new UTFDataFormatException("UTFwrite");
                writeEncoded(str, utfCount);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        void writeEncoded(String str, long utfCount) {
            int length = str.length();
            // Sized from utf8Length, whose branches match the encoding below, so count ends
            // exactly at utfCount.
            byte[] utfBytes = new byte[(int) utfCount];
            int count = 0;
            for (int i = 0; i < length; i++) {
                int ch = str.charAt(i);
                if (ch > 0 && ch <= 0x7F) {
                    utfBytes[count++] = (byte) ch;
                } else if (ch <= 0x7FF) {
                    // Two-byte form, e.g. 'é' (0xE9) becomes 0xC3 0xA9.
                    utfBytes[count++] = (byte) (0xC0 | (0x1F & (ch >> 6)));
                    utfBytes[count++] = (byte) (0x80 | (0x3F & ch));
                } else {
                    // Three-byte form, e.g. '中' (0x4E2D) becomes 0xE4 0xB8 0xAD.
                    utfBytes[count++] = (byte) (0xE0 | (0x0F & (ch >> 12)));
                    utfBytes[count++] = (byte) (0x80 | (0x3F & (ch >> 6)));
                    utfBytes[count++] = (byte) (0x80 | (0x3F & ch));
                }
            }
            try {
                out.write(utfBytes, 0, count);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
