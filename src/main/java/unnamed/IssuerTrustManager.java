/*
 * Accepts a server certificate chain when a walk from the leaf, following each certificate's
 * signature by the next, reaches a certificate signed by the key of the certificate read from the
 * "issuer.crt" asset. Client checks and the accepted-issuer list go to the first trust manager
 * that the platform's default TrustManagerFactory builds from the given KeyStore. The issuer
 * certificate is loaded once in the constructor and shared by every later server check.
 */
package unnamed;

import android.util.Log;

import com.qihoo.magic.DockerApplication;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class IssuerTrustManager implements X509TrustManager{
    private byte[][] certData= null;

    private X509TrustManager defaultTrustManager = null;
    public IssuerTrustManager(KeyStore ks,byte[][] certData)
            throws KeyStoreException, NoSuchAlgorithmException{
        this.certData = certData;
        // With a null KeyStore, as TlsSocketFactory passes, init falls back to the platform's
        // default trust store.
        TrustManagerFactory tmf=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        TrustManager[] tms=tmf.getTrustManagers();
        // An empty array would leave no manager to delegate to, so construction fails here
        // instead.
        if(tms.length==0){
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        this.defaultTrustManager= (X509TrustManager) tms[0];
        try{
            CertificateFactory cf=CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(DockerApplication.getAppContext().getResources().getAssets().open("issuer.crt"));
            try {
                issuerCert = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
        } catch (Exception e) {
            // A failure to open or parse the asset is only printed, leaving issuerCert null, so a
            // later server check fails with a NullPointerException at getPublicKey.
            e.printStackTrace();
        }
    }

    /**
     * Public and assigned once in the constructor. It holds the certificate whose public key every
     * server check tests against.
     */
    public Certificate issuerCert;

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException{
        this.defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException{

        boolean isServerTrusted = false;

        if (chain == null || chain.length == 0) {
            throw new CertificateException();
        }
        // The chain is walked from the leaf. Each certificate must be within its validity dates,
        // each one above the leaf must be a CA certificate,
        // and is accepted once one is signed by the issuer key. Otherwise the walk continues only
        // while each certificate is signed by the next one. For example, with leaf, intermediate
        // and issuer-signed, the walk checks the leaf, then the intermediate, then passes.
        for (int i = 0; i < chain.length && !isServerTrusted; i++) {
            X509Certificate cer = chain[i];
            // Throws CertificateExpiredException or CertificateNotYetValidException, both
            // CertificateException subtypes, which ends the check at once.
            cer.checkValidity();
            // getBasicConstraints returns -1 for a non-CA certificate, so an end-entity
            // certificate above the leaf stops the walk untrusted.
            if (i > 0 && cer.getBasicConstraints() < 0) {
                break;
            }
            // The last certificate has no successor, so if it is not signed by the issuer key the
            // walk ends untrusted.
            if (isSignedBy(cer, issuerCert.getPublicKey())) {
                isServerTrusted = true;
            } else if (i + 1 >= chain.length || !isSignedBy(cer, chain[i + 1].getPublicKey())) {
                break;
            }
        }
        Log.e("X509TrustManager", "isServerTrusted :  " + isServerTrusted);
        if (!isServerTrusted) {
            throw new CertificateException();
        }
    }

    /**
     * The four checked exceptions caught here mean a wrong key, algorithm, provider or signature,
     * and each becomes false. A CertificateException from verify, such as an encoding error, still
     * propagates to checkServerTrusted.
     */
    private static boolean isSignedBy(X509Certificate cer, PublicKey key) throws CertificateException {
        try {
            cer.verify(key);
            return true;
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
        } catch (NoSuchProviderException e1) {
            e1.printStackTrace();
        } catch (SignatureException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.defaultTrustManager.getAcceptedIssuers();
    }
}
