/*
 * Trust manager that accepts a TLS server only when its leaf certificate was signed by the key in
 * a local certificate file, is within its validity period and carries the expected CN. Client
 * checks and the list of accepted issuers go to the default X509 trust manager built from the
 * given key store. The certificate file is reread on every server check. Any failure along the way
 * is logged and turned into a single CertificateException.
 */
package com.dralero.smartpos.webview.util;

import com.dralero.smartpos.bean.Loger;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Accepts a server only if its certificate is signed by the local certificate
 * and carries the expected CN.
 */
class EasyX509TrustManager implements X509TrustManager {

    private X509TrustManager standardTrustManager = null;
    private static final Loger log = Loger.getLogger(EasyX509TrustManager.class);
    private String certifacatePath;
    private String cn;

    /**
     * A null keystore makes the factory fall back to the platform default trust store; the first
     * manager it returns is taken as the X509 one.
     */
    public EasyX509TrustManager(KeyStore keystore, String certifacatePath, String cn) throws NoSuchAlgorithmException, KeyStoreException {
        this.certifacatePath = certifacatePath;
        this.cn = cn;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keystore);
        TrustManager[] trustManagers = factory.getTrustManagers();
        if (trustManagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }

        this.standardTrustManager = (X509TrustManager) trustManagers[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        standardTrustManager.checkClientTrusted(arg0, arg1);

    }

    @Override
    public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        if (arg0 == null || arg0.length == 0) {
            throw new CertificateException("server certificates empty..");
        }
        // Only the leaf certificate is checked; the rest of the chain and the authType argument
        // are not examined.
        X509Certificate pinCert = arg0[0];
        try {
            FileInputStream fs = new FileInputStream(new File(this.certifacatePath));
            Certificate pinCertLocal;
            try {
                CertificateFactory fty = CertificateFactory.getInstance(CertificateUtil.CERTIFICATE_X509);

                pinCertLocal = fty.generateCertificate(fs);
            } finally {
                fs.close();
            }
            PublicKey local_publicKey = pinCertLocal.getPublicKey();
            // verify throws unless the leaf was signed with the local certificate's key, and
            // checkValidity throws if the current time is outside the leaf's validity period.
            pinCert.verify(local_publicKey);
            pinCert.checkValidity();

            //获取CN字段
            String cnField = getCnField(pinCert.getSubjectDN().getName());

            // An empty or null expected CN and a leaf without a CN are both rejected; otherwise
            // the match is exact and case-sensitive.
            if (cn != null && !cn.equals("") && cnField != null && !cnField.equals("")) {
                if (!cnField.equals(cn)) {
                    throw new CertificateException("certifacate cn info error");
                }
            } else {
                throw new CertificateException("cn field null");
            }

        } catch (Exception e) {
            // This also catches the CertificateExceptions thrown above, so every rejection reaches
            // the caller with the same message and the cause appears only in the log.
            log.error("verify server certificate error", e);
            throw new CertificateException("certicicate server fail");
        }

    }

    /**
     * 获取DN字段信息的CN字段
     *
     * @param soruceStr DN string
     * @return String CN value, or null if not found
     */
    private String getCnField(String soruceStr) {
        try {
            String[] dnInfo = soruceStr.split(",");
            for (int i = 0; i < dnInfo.length; i++) {
                // For "CN=pos,O=shop" the parts are "CN=pos" and "O=shop", and "pos" is returned.
                // A part must begin exactly with CN, and a value containing '=' keeps only the
                // text before it. "CN=" with no value throws on index 1, which is caught, and the
                // method returns null.
                if (dnInfo[i].split("=")[0].equals("CN")) {
                    return dnInfo[i].split("=")[1];
                }
            }
        } catch (Exception e) {
            log.error("find cn filed error", e);
        }
        return null;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.standardTrustManager.getAcceptedIssuers();
    }

}
