/*
 * Builds a TLS SSLSocketFactory from optional X.509 certificate streams and an optional BKS client
 * key store. createSslSocketFactory loads trust managers from the certificates and key managers
 * from the key store. It then installs either a CombinedTrustManager, which consults the platform
 * trust store before the custom certificates, or, when no custom ones were loaded, the platform's
 * own X509 trust manager. Both load helpers print and swallow their exceptions and return null, so
 * a bad certificate or key store falls back to platform trust or to null key managers.
 */
package cn.com.dalteza.manager.net;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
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

public class SslSocketUtil {

    public static SSLSocketFactory createSslSocketFactory(InputStream[] certificates, InputStream bks, String password) {
        SSLContext sslContext;
        try {
            // certificates may be null or empty; either yields null trust managers and takes the
            // platform-trust branch below.
            TrustManager[] trustManagers = loadTrustManagers(certificates);
            // This is null when bks or password is null or loading fails, and SSLContext.init then
            // receives null key managers.
            KeyManager[] keyManagers = loadKeyManagers(bks, password);
            sslContext = SSLContext.getInstance("TLS");

            TrustManager trustManager = null;
            if (trustManagers != null) {
                // getX509TrustManager picks the first X509TrustManager that the factory built from
                // the custom key store, and the wrapper pairs it with the platform one.
                trustManager = new CombinedTrustManager(getX509TrustManager(trustManagers));
            } else { // no custom certificates: fall back to the platform's trust store
                TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                defaultFactory.init((KeyStore) null);
                trustManager = getX509TrustManager(defaultFactory.getTrustManagers());
            }
            sslContext.init(keyManagers, new TrustManager[]{ trustManager }, new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            // Checked exceptions from getInstance, init and the CombinedTrustManager constructor
            // are rethrown as unchecked AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }


    private static TrustManager[] loadTrustManagers(InputStream... certificates) {
        TrustManager[] trustManagers = null;
        if (certificates != null && certificates.length > 0) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) initialises an empty key store; setCertificateEntry throws
                // KeyStoreException on one that was never loaded.
                keyStore.load(null);

                int index = 0;
                for (InputStream certificate : certificates) {
                    // Aliases are the running index as text, so two streams are stored as "0" and
                    // "1"; each stream is parsed before it is closed below.
                    keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certificate));

                    if (certificate != null) {
                        try {
                            certificate.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                // This is assigned only after every certificate was added, so any exception above
                // skips it and the method returns null.
                trustManagers = trustManagerFactory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return trustManagers;
    }

    private static KeyManager[] loadKeyManagers(InputStream bks, String password) {
        KeyManager[] keyManagers = null;
        if (bks != null && password != null) {
            try {
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                // The same password unlocks the store here and, in init below, recovers its
                // private keys.
                clientKeyStore.load(bks, password.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientKeyStore, password.toCharArray());
                keyManagers = keyManagerFactory.getKeyManagers();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return keyManagers;
    }

    private static X509TrustManager getX509TrustManager(TrustManager[] trustManagers) {
        X509TrustManager x509TrustManager = null;
        // Returns the first X509TrustManager in array order, or null if none is present.
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) trustManager;
                break;
            }
        }

        return x509TrustManager;
    }

    /**
     * Checks server certificates against the system trust store first, then against the custom certificates.
     */
    private static class CombinedTrustManager implements X509TrustManager {

        private X509TrustManager defaultTrustManager;
        private X509TrustManager customTrustManager;

        public CombinedTrustManager(X509TrustManager customTrustManager) throws KeyStoreException, NoSuchAlgorithmException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Initialised with a null key store, the factory uses the platform's default trusted
            // certificates.
            defaultTrustManager = SslSocketUtil.getX509TrustManager(trustManagerFactory.getTrustManagers());
            this.customTrustManager = customTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            try {
                // Only a CertificateException from the platform check passes the chain to the
                // custom manager, and any exception the custom manager throws then propagates to
                // the caller.
                defaultTrustManager.checkServerTrusted(x509Certificates, authType);
            } catch (CertificateException ce) {
                customTrustManager.checkServerTrusted(x509Certificates, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
