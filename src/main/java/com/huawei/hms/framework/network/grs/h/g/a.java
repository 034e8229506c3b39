/*
 * Provides the TLS settings for HTTPS connections: the platform default hostname verifier, and an
 * SSL socket factory built from a BKS key store that is read out of the app's assets.
 */
package com.huawei.hms.framework.network.grs.h.g;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;


import securessl.BksKeyStore;
import securessl.KeyStoreSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class a {
    /**
     * Captured once when the class loads, so a default verifier installed later through
     * HttpsURLConnection is not seen here.
     */
    private static final HostnameVerifier a = HttpsURLConnection.getDefaultHostnameVerifier();

    public static HostnameVerifier a() {
        return a;
    }

    public static SSLSocketFactory a(Context context) {
        try {
            InputStream stream = context.getAssets().open(GrsApp.getInstance().getBrand("/") + "grs_sp.bks");
            BksKeyStore keyStore = new BksKeyStore(stream, "");
            return new KeyStoreSocketFactory(keyStore);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // Any failure to open the asset or set up the key store becomes an AssertionError, so
            // callers never get a null factory or a checked exception.
            throw new AssertionError(e);
        }
    }
}
