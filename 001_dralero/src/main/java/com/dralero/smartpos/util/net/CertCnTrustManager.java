/*
 * Trust manager that accepts a server chain only when its first certificate verifies against the
 * public key of a certificate file read from certificatePath, is within its validity dates, and
 * carries a subject CN equal to the configured cn. Client checks and the accepted-issuer list go
 * to the platform trust manager built in the constructor from the given key store. The file is
 * reread on every server check, so replacing it takes effect on the next handshake.
 */
package com.dralero.smartpos.util.net;

import com.dralero.smartpos.bean.Loger;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Verify the signer, the validity dates and the cn field of the server certificate, ignoring other fields
 */
class CertCnTrustManager  implements X509TrustManager { 
	
	
	
	/** 
     * The default X509TrustManager. Client checks and accepted issuers are
     * delegated to it; server checks use the logic in this class.
     */  
    private X509TrustManager sunJSSEX509TrustManager = null;
    /**
     *  * Logger for this class
     */
    private static final Loger log = Loger.getLogger(CertCnTrustManager.class);
    /**
     * Expected subject CN; a null or empty value makes every server check fail.
     */
    private String cn;
    private String certificatePath;
    /**
     * Constructor for CertCnTrustManager.
     */
    public CertCnTrustManager(KeyStore keystore, String certificatePath,
			String cn) throws NoSuchAlgorithmException, KeyStoreException {
		this.certificatePath = certificatePath;
		this.cn = cn;
		// A null keystore makes the factory fall back to the platform's default trust store, which
		// is how EasySSLSocketFactory builds this class.
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keystore);
        TrustManager[] trustmanagers = factory.getTrustManagers();
        if (trustmanagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // Only the first manager is kept and cast, so the default algorithm must yield an
        // X509TrustManager first.
        this.sunJSSEX509TrustManager = (X509TrustManager) trustmanagers[0];
	}  
    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {  
        sunJSSEX509TrustManager.checkClientTrusted(cert, authType);  
    }  
     
    @Override
    public  void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException { 
        /**
         * 校验服务器证书
         * */
    	if (cert == null || cert.length == 0)
			throw new CertificateException("server certificates empty..");
		// Only the leaf certificate is examined and intermediates in the chain are ignored, so the
		// leaf must be signed directly by the key in the certificate file.
		X509Certificate x509Certificate = cert[0];
		try {
			FileInputStream input = new FileInputStream(new File(
					this.certificatePath));
			CertificateFactory certificateFactory = CertificateFactory
					.getInstance("X.509");
			X509Certificate expectCert = (X509Certificate) certificateFactory
					.generateCertificate(input);
			input.close();
			PublicKey publicKey = expectCert.getPublicKey();
			x509Certificate.verify(publicKey);
			x509Certificate.checkValidity();
			// 校验cn 字段
			String subjectDN = x509Certificate.getSubjectDN().getName();
			String cn = parseCn(subjectDN);
			if (this.cn == null || this.cn.equals("") || cn == null
					|| cn.equals("")) {
				throw new CertificateException("cn field null");
			}
			if (!cn.equals(this.cn)) {
				throw new CertificateException("certifacate cn info error");
			}
		} catch (Exception e) {
			// Every failure, including a CN mismatch or an unreadable file, is logged and replaced
			// by one generic CertificateException, so the cause shows only in the log.
			log.error("verify server certificate error", e);
			throw new CertificateException("certicicate server fail");
		}
    }
   /**
    * 
    * 查找cn 字段
    * @param subjectDN
    * @return
    */
  private String parseCn(String subjectDN){
	try{
	  // Items are split on "," and "=" without trimming, and the key must be exactly "CN". For
	  // "CN=abc,O=xyz" the first item gives "abc". A value that contains a comma or "=" is cut at
	  // that character.
	  String[] dnItems = subjectDN.split(",");
	  for(int i=0;i<dnItems.length;i++){
		String[] strs = dnItems[i].split("=");
		if(strs[0].equals("CN")){
			return strs[1];
		}
	  } 
	  return null;
	}catch(Exception e){
		log.error("find cn filed error",e);
		return null;
	} 
  }
    
    @Override
    public X509Certificate[] getAcceptedIssuers() {  
        return this.sunJSSEX509TrustManager.getAcceptedIssuers();  
    }  
  
}
