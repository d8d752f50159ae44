/*
 * Static helpers that read key stores and X.509 certificate files from disk and use the keys in
 * them to encrypt or decrypt byte arrays and files, with a Cipher chosen by the key's own
 * algorithm. Every crypto method reloads the key store from its path on each call, going through
 * getKeyStore and then getPrivateKey or getCertificate/getPublicKey. Input longer than one cipher
 * operation takes is cut into fixed-size chunks, each given its own doFinal, and the outputs are
 * concatenated. Decryption therefore has to cut its input at the same block boundaries that
 * encryption produced. No state is kept between calls.
 */
package com.dralero.smartpos.webview.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

public class CertificateUtil {

    private static final int CACHE_SIZE = 2048;

    /**
     * Largest plaintext chunk, in bytes, handed to one doFinal when encrypting; every chunk but
     * the last is exactly this long.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    /**
     * decryptByPrivateKey cuts its input at multiples of this value, so it only reassembles
     * correctly when each encrypted block is this many bytes long.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;

    /**
     * security provider
     */
    public static final String PROVIDER_SUN = "SUN";
    public static final String PROVIDER_BC = "BC";
    public static final String PROVIDER_SUNJCE = "SunJCE";
    public static final String PROVIDER_SUNJSSE = "SunJSSE";

    /**
     * key store type
     */
    public static final String KEYSTORE_JKS = "JKS";
    public static final String KEYSTORE_BKS = "BKS";
    public static final String KEYSTORE_PKCS12 = "PKCS12";

    /**
     * certificate type
     */
    public static final String CERTIFICATE_X509 = "X.509";

    /**
     * @param keyStorePath 密钥证书地址
     * @param type         证书类型 MTMS自用部分为PKCS12
     * @param alias        证书别名
     * @param password     证书密码
     * 获取私钥
     */
    public static PrivateKey getPrivateKey(String keyStorePath, String type, String alias, String password) throws Exception {
        // Opens the store and reads the entry under alias, using the store password as the key
        // password too; a missing alias gives null, and an entry that is not a private key makes
        // the cast throw ClassCastException.
        return (PrivateKey) getKeyStore(keyStorePath, type, password).getKey(alias, password.toCharArray());
    }

    /**
     * 获取密钥证书
     */
    public static KeyStore getKeyStore(String keyStorePath, String type, String password) throws Exception {
        // The stream is closed only after load returns; load reads the whole store, so the
        // returned KeyStore no longer needs the file.
        FileInputStream is = new FileInputStream(keyStorePath);
        KeyStore ks = KeyStore.getInstance(type);
        ks.load(is, password.toCharArray());
        is.close();
        return ks;
    }

    /**
     * 获取公钥
     */
    public static PublicKey getPublicKey(String certificatePath) throws Exception {
        Certificate certificate = getCertificate(certificatePath);
        PublicKey publicKey = certificate.getPublicKey();
        return publicKey;
    }

    /**
     * 获取公钥
     */
    public static PublicKey getPublicKey(String keyStorePath, String type, String alias, String password) throws Exception {
        Certificate certificate = getCertificate(keyStorePath, type, alias, password);
        PublicKey publicKey = certificate.getPublicKey();
        return publicKey;
    }

    /**
     * 获取证书
     */
    public static Certificate getCertificate(String certificatePath) throws Exception {
        // Parses the first certificate in the file as X.509, and the file is read in full before
        // it is closed.
        CertificateFactory certificateFactory = CertificateFactory.getInstance(CERTIFICATE_X509);
        FileInputStream in = new FileInputStream(certificatePath);
        Certificate certificate = certificateFactory.generateCertificate(in);
        in.close();
        return certificate;
    }

    /**
     * 获取证书
     */
    public static Certificate getCertificate(String keyStorePath, String type, String alias, String password) throws Exception {
        KeyStore keyStore = getKeyStore(keyStorePath, type, password);
        // Returns null when alias has no certificate entry, and getPublicKey then fails with
        // NullPointerException.
        Certificate certificate = keyStore.getCertificate(alias);
        return certificate;
    }

    /**
     * 私钥加密
     */
    public static byte[] encryptByPrivateKey(byte[] data, String keyStorePath, String type, String alias, String password) throws Exception {
        //取得私钥
        PrivateKey privateKey = getPrivateKey(keyStorePath, type, alias, password);

        //对数据进行加密
        Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        int dl = data.length;
        //输出流, 用于存放encrypt block operation output
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        //要加密的block对象
        byte[] obj;
        // Counts finished chunks; each start offset is derived as blockIndex times the chunk size
        // rather than by adding to pos.
        int blockIndex = 0;

        // For 300 bytes the chunks are 0-116, 117-233 and 234-299 (66 bytes), so doFinal runs
        // three times; an empty array skips the loop and returns an empty result.
        for (int pos = 0; dl - pos > 0; pos = blockIndex * MAX_ENCRYPT_BLOCK) {
            if (dl - pos > MAX_ENCRYPT_BLOCK) {
                obj = cipher.doFinal(data, pos, MAX_ENCRYPT_BLOCK);
            } else {
                obj = cipher.doFinal(data, pos, dl - pos);
            }
            // Each doFinal resets the cipher, so the chunk outputs are independent and are simply
            // appended in order.
            out.write(obj, 0, obj.length);
            blockIndex++;
        }
        byte[] cipherData = out.toByteArray();
        out.close();
        return cipherData;
    }

    /**
     * 私钥加密
     */
    public static void encryptFileByPrivateKey(String fromPath, String toPath, String keyStorePath, String type, String alias, String password) throws Exception {
        //取得私钥
        PrivateKey privateKey = getPrivateKey(keyStorePath, type, alias, password);
        //对数据进行加密
        Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);

        File from = new File(fromPath);
        FileInputStream input = new FileInputStream(from);
        File to = new File(toPath);

        if (to.getParentFile() != null && !to.getParentFile().exists()) {
            to.getParentFile().mkdirs();
        }
        // createNewFile does nothing if the file already exists; the FileOutputStream below then
        // truncates it.
        to.createNewFile();
        OutputStream out = new FileOutputStream(to);

        // Each read returns at most MAX_ENCRYPT_BLOCK bytes and may return fewer; every read,
        // whatever its size, becomes its own encrypted block in the output file.
        byte[] buffer = new byte[MAX_ENCRYPT_BLOCK];
        int read;
        while ((read = input.read(buffer)) != -1) {
            byte[] result = cipher.doFinal(buffer, 0, read);
            out.write(result, 0, result.length);
            out.flush();
        }
        out.close();
        input.close();
    }

    /**
     * 私钥解密
     */
    public static byte[] decryptByPrivateKey(byte[] data, String keyStorePath, String type, String alias, String password) throws Exception {
        //取得私钥
        PrivateKey privateKey = getPrivateKey(keyStorePath, type, alias, password);

        //对数据进行解密
        Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        int dl = data.length;
        //输出流, 用于存放decrypt block operation output
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        //要解密的block对象
        byte[] obj;
        int blockIndex = 0;

        // Same chunk walk as encryption but in MAX_DECRYPT_BLOCK steps: 256 bytes of input give
        // two 128-byte doFinal calls, and 300 bytes give a third call of 44 bytes.
        for (int pos = 0; dl - pos > 0; pos = blockIndex * MAX_DECRYPT_BLOCK) {
            if (dl - pos > MAX_DECRYPT_BLOCK) {
                obj = cipher.doFinal(data, pos, MAX_DECRYPT_BLOCK);
            } else {
                obj = cipher.doFinal(data, pos, dl - pos);
            }
            out.write(obj, 0, obj.length);
            blockIndex++;
        }
        byte[] decryData = out.toByteArray();
        out.close();
        return decryData;
    }

    /**
     * 公钥加密
     */
    public static byte[] encryptByPublicKey(byte[] data, String keyStorePath, String type, String alias, String password) throws Exception {
        //取得公钥
        PublicKey publicKey = getPublicKey(keyStorePath, type, alias, password);

        //对数据进行加密
        Cipher cipher = Cipher.getInstance(publicKey.getAlgorithm());
        // Encrypts with the public key of the certificate stored under alias, so no private key
        // entry or key password is needed for this path.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        int dl = data.length;
        //输出流, 用于存放encrypt block operation output
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        //要加密的block对象
        byte[] obj;
        int blockIndex = 0;

        for (int pos = 0; dl - pos > 0; pos = blockIndex * MAX_ENCRYPT_BLOCK) {
            if (dl - pos > MAX_ENCRYPT_BLOCK) {
                obj = cipher.doFinal(data, pos, MAX_ENCRYPT_BLOCK);
            } else {
                obj = cipher.doFinal(data, pos, dl - pos);
            }
            out.write(obj, 0, obj.length);
            blockIndex++;
        }
        byte[] decryData = out.toByteArray();
        out.close();
        return decryData;
    }


}
