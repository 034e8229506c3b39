// Stand-in for Huawei's securessl.BksKeyStore (secure-SSL kit), which is not served. A BKS key
// store read from a stream through BouncyCastle's provider (bcprov-jdk18on).
//
// The asset src/main/assets/grs_sp.bks it reads is a BKS store with an empty password holding one
// trusted self-signed certificate entry (alias "grs"), made with keytool (RSA 2048 key pair,
// certificate exported) and KeyStore.getInstance("BKS", new BouncyCastleProvider())
// .setCertificateEntry("grs", cert) stored with password "".
package securessl;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

public class BksKeyStore {

    private final KeyStore keyStore;

    /**
     * Loads the store and closes the stream. A bad password or corrupt data is an IOException, as
     * is any key store failure other than a missing algorithm.
     */
    public BksKeyStore(InputStream stream, String password) throws IOException, NoSuchAlgorithmException {
        try (InputStream in = stream) {
            keyStore = KeyStore.getInstance("BKS", new BouncyCastleProvider());
            keyStore.load(in, password == null ? null : password.toCharArray());
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (KeyStoreException e) {
            throw new IOException("BKS key store not available", e);
        } catch (GeneralSecurityException e) {
            throw new IOException("BKS key store could not be read", e);
        }
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }
}
