/*
 * Builds TLS socket factories from optional certificate and client-key streams, and can install
 * one as the process-wide default for HttpsURLConnection. Callers open asset files with openAssets
 * and pass the streams to createSocketFactory. That method turns them into trust and key managers.
 * Any part that is absent or fails to load becomes null, and SSLContext then uses the platform
 * default for it.
 */
package com.privaria.email;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslHelper {
    /**
     * An empty name list makes openAssets return null, so applyDefaultSsl ends up with platform
     * default trust and no client key.
     */
    private static final String[] noAssets = new String[0];

    public static void applyDefaultSsl(Context context) {
        InputStream[] assets = openAssets(context, noAssets);
        // Affects every HttpsURLConnection created afterwards in the process.
        HttpsURLConnection.setDefaultSSLSocketFactory(createSocketFactory(assets, null, null));
    }

    public static InputStream[] openAssets(Context context, String... assetNames) {
        // Returns null when context is null or no names are given. It also returns null when any
        // one asset fails to open, so callers get all the streams or none.
        if (context != null && assetNames != null && assetNames.length > 0) {
            try {
                InputStream[] assets = new InputStream[assetNames.length];
                for (int i = 0; i < assetNames.length; i++) {
                    assets[i] = context.getAssets().open(assetNames[i]);
                }
                return assets;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static SSLSocketFactory createSocketFactory(InputStream[] trustAssets, InputStream ksAsset, String ksPassword) {
        try {
            TrustManager[] trustManagers = createTrustManagers(trustAssets);
            KeyManager[] keyManagers = createKeyManagers(ksAsset, ksPassword);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // An empty array becomes null because SSLContext.init treats null as a request for the
            // default trust managers.
            if (trustManagers == null || trustManagers.length <= 0) {
                // fall back to the platform's default trust store
                trustManagers = null;
            }
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Rethrown unchecked, so callers need no throws clause for a missing TLS provider or
            // rejected managers.
            throw new AssertionError(e);
        }
    }

    private static TrustManager[] createTrustManagers(InputStream... assets) {
        if (assets != null && assets.length > 0) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) makes an empty in-memory store, so trust built from it accepts only
                // the supplied certificates and not the system roots.
                keyStore.load(null);
                int i = 0;
                for (InputStream asset : assets) {
                    // Certificates get the aliases "0", "1" and so on, in stream order. A failure
                    // on any one makes the method return null, and the platform trust is used
                    // instead.
                    keyStore.setCertificateEntry(Integer.toString(i++), cf.generateCertificate(asset));
                    if (asset != null) {
                        try {
                            asset.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                return tmf.getTrustManagers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static KeyManager[] createKeyManagers(InputStream asset, String ksPassword) {
        if (asset != null && ksPassword != null) {
            try {
                // Client keys come from a BKS store. The same password unlocks the store and the
                // key entries in it, and without both a stream and a password no client key is
                // offered.
                KeyStore keyStore = KeyStore.getInstance("BKS");
                keyStore.load(asset, ksPassword.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, ksPassword.toCharArray());
                return kmf.getKeyManagers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static AllowAllHostnameVerifier allowAllHostnameVerifier() {
        return new AllowAllHostnameVerifier();
    }

    private static class AllowAllHostnameVerifier implements HostnameVerifier {
        /**
         * Captured once when this class is initialised, so later setDefaultHostnameVerifier calls
         * do not change what verify delegates to.
         */
        private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return platformVerifier.verify(hostname, session);
        }
    }
}
