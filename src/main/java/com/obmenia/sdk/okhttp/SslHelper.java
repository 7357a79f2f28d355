/*
 * Builds the TLS pieces OkHttpManger passes to OkHttpClient.Builder: a socket factory from an
 * SSLContext set up with the platform's default trust managers, the X509TrustManager that OkHttp
 * takes alongside it, and the default HTTPS hostname verifier. Any failure is printed and reported
 * as null. Debuggable builds also log the context's protocols and cipher suites.
 */
package com.obmenia.sdk.okhttp;

import com.obmenia.sdk.log.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper {
    public static SslConfig createSslConfig() {
        try {
            SslConfig sslConfig = new SslConfig();
            SSLContext sslContext = SSLContext.getInstance("SSL");
            TrustManager[] trustManager = createTrustManagers();
            // Takes the first trust manager as an X509TrustManager; if it is another type, the
            // ClassCastException is caught below and null is returned.
            X509TrustManager x509TrustManager = (X509TrustManager) trustManager[0];
            // A null key-manager array means no client certificate is offered, and the given
            // SecureRandom seeds the context.
            sslContext.init(null, trustManager, new SecureRandom());

            sslConfig.socketFactory = sslContext.getSocketFactory();
            sslConfig.trustManager = x509TrustManager;

            if (Log.isDebuggable()) {
                Log.d("缺省安全套接字使用的协议: " + sslContext.getProtocol());
                // The engine is created only to read which protocols and suites this context
                // supports and enables by default.
                SSLEngine sslEngine = sslContext.createSSLEngine();
                Log.d("支持的协议: " + Arrays.asList(sslEngine.getSupportedProtocols()));
                Log.d("启用的协议: " + Arrays.asList(sslEngine.getEnabledProtocols()));
                Log.d("支持的加密套件: " + Arrays.asList(sslEngine.getSupportedCipherSuites()));
                Log.d("启用的加密套件: " + Arrays.asList(sslEngine.getEnabledCipherSuites()));
            }
            return sslConfig;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 使用系统默认的受信任证书库
    private static TrustManager[] createTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        trustManagerFactory.init((KeyStore) null);
        return trustManagerFactory.getTrustManagers();
    }

    /**
     * Pairs the socket factory with the trust manager it was built from, since OkHttp's
     * sslSocketFactory call takes both together.
     */
    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    public static HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
