/*
 * Builds a TLS SSLContext and returns its socket factory together with the X509 trust manager the
 * context was initialized with. createSslSettings supplies no certificate streams and no key
 * store, so loadTrustManagers and loadKeyManagers both return null. The context then gets the
 * platform's default trust manager and null key managers. The loaders can read a BKS client store
 * or X.509 certificates into new stores, and on failure they print the trace and return null.
 */
package com.mitator.scale.sync.data.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {

    /**
     * Pairs the socket factory with the trust manager behind it; both fields are filled by the
     * same createSslSettings call.
     */
    public static class SslSettings {

        public SSLSocketFactory socketFactory;

        public X509TrustManager trustManager;
    }

    public static X509TrustManager trustAllManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /**
     * 获取自定义证书
     */
    public static SslSettings createSslSettings() {
        SslUtils.SslSettings sslSettings = new SslUtils.SslSettings();
        try {
            // loadTrustManagers treats a zero-length array like null and returns null, which sends
            // control to defaultTrustManager below.
            InputStream[] certificates = new InputStream[]{};
            KeyManager[] keyManagers = loadKeyManagers(null, null);
            TrustManager[] trustManagers = loadTrustManagers(certificates);
            X509TrustManager trustManager = null;
            if (trustManagers != null) {
                for (TrustManager manager : trustManagers) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } else {
                trustManager = defaultTrustManager();
            }
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the platform choose its default source.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            sslSettings.socketFactory = sslContext.getSocketFactory();
            sslSettings.trustManager = trustManager;
            return sslSettings;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * 创建KeyManager
     *
     * @param bks      BKS格式证书
     * @param password 证书密码
     */
    private static KeyManager[] loadKeyManagers(InputStream bks, String password) {
        // Either input missing returns null without reading the stream.
        if (bks == null || password == null) {
            return null;
        }
        KeyManager[] keyManagers = null;
        KeyStore clientKeyStore;
        try {
            clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bks, password.toCharArray());

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, password.toCharArray());
            keyManagers = keyManagerFactory.getKeyManagers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyManagers;
    }

    /**
     * 创建TrustManager
     *
     * @param cers 选中的证书列表
     */
    private static TrustManager[] loadTrustManagers(InputStream... cers) {
        if (cers == null || cers.length <= 0) {
            return null;
        }
        KeyStore serverKeyStore;
        TrustManager[] trustManagers = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // The store starts empty and receives only the given certificates. Managers built from
            // it trust those alone, not the system set.
            serverKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            // Initialize an empty key store
            serverKeyStore.load(null);

            // Here we add all Certificates
            int index = 0;
            for (InputStream cer : cers) {
                // Aliases are the stream positions as strings, "0", "1" and so on, so each
                // certificate gets its own entry. Each stream is closed once it has been parsed.
                serverKeyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(cer));
                if (cer != null) {
                    try {
                        cer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(serverKeyStore);
            trustManagers = trustManagerFactory.getTrustManagers();

        } catch (Exception e) {
            // Any parse or store failure discards every certificate and returns null, which
            // createSslSettings answers with the default trust manager.
            e.printStackTrace();
        }
        return trustManagers;
    }
}
