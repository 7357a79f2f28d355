package com.obmenia.sdk.net.net;

import java.net.HttpURLConnection;
import java.net.URLConnection;

public final class HeaderUtils {
    /**
     * Default constructor
     */
    private HeaderUtils() {
    }


    /**
     * Get Header from URLConnection object
     *
     * @param connection Source URLConnection object
     * @return Returns Header object from connection
     */
    public static Header readHeaders(URLConnection connection) {
        if (connection == null) {
            throw new IllegalArgumentException("Null URLConnection");
        }

        Header header = new Header();
        header.setTopLine(connection.getHeaderField(0));
        // Index 0 holds the status line and has no key; the loop ends at the first null key, so a
        // later field after a gap in keys would be skipped.
        for (int i = 1; connection.getHeaderFieldKey(i)!=null; i++) {
            header.add(connection.getHeaderFieldKey(i), connection.getHeaderField(i));
        }
        return header;
    }


    /**
     * Set header to URLConnection
     *
     * @param connection Destination URLConnection object
     * @param header     Header to set
     */
    public static void applyHeaders(URLConnection connection,
                                    Header header) {
        if (connection == null) {
            throw new IllegalArgumentException("Null URLConnection");
        }

        if ((header == null) || (header.isEmpty())) {
            return;
        }
        // setRequestProperty replaces earlier values, so when a name repeats only its last pair
        // takes effect.
        for (NameValuePair pair : header) {
            connection.setRequestProperty(pair.getName(),
                    pair.getValue());
        }
    }


    /**
     * Checks the arguments; the header values are not applied to the HttpURLConnection
     *
     * @param connection Destination HttpURLConnection object
     * @param header     Header to set
     */
    public static void applyHttpHeaders(HttpURLConnection connection,
                                        Header header) {
        if (connection == null) {
            throw new IllegalArgumentException("Null URLConnection");
        }

        if ((header == null) || (header.isEmpty())) {
            return;
        }
        // The loop body is empty, so this method only checks its arguments and never touches the
        // connection.
        for (NameValuePair pair : header) {
        }
    }


}
