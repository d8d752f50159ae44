/*
 * Loads keys and X.509 certificates from key store files or certificate files, then uses them to
 * encrypt and decrypt data in fixed-size chunks, sign and verify data and files, and check
 * certificate validity periods and issuer signatures. Every public operation resolves its key
 * material again on each call, through getKeyStore and the getCertificate overloads, so no key or
 * store is cached between calls. The Base64 variants wrap the byte-level methods by encoding or
 * decoding through Base64Util. Failures anywhere, including missing files, wrong passwords or null
 * keys, are caught and logged, and come back as null or false instead of exceptions.
 */
package com.dralero.smartpos.util.sign;

import com.dralero.smartpos.bean.Loger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.Cipher;

/**
 * 证书管理工具类
 */
public class CertificateUtil {

    /**
     * Shared by every catch block, so an error reaches the caller only as a null or false return
     * and shows up in detail only here.
     */
    private static final Loger logger = Loger.getLogger(CertificateUtil.class);

    /** 供应商 - SUN */
    public static final String PROVIDER_SUN    = "SUN";

    /** 供应商 - BouncyCastle */
    public static final String PROVIDER_BC     = "BC";

    /** 供应商 - SunJCE */
    public static final String PROVIDER_SUNJCE = "SunJCE";

    /** 供应商 - SunJSSE */
    public static final String PROVIDER_SUNJSSE= "SunJSSE";

    /** 密库形式 - JKS密库(java key store) */
    public static final String KEYSTORE_JKS    = "JKS";

    /** 密库形式 - BKS密库(bouncycastle key store) */
    public static final String KEYSTORE_BKS    = "BKS";

    /** 密库或证书形式 - PKCS12密库/证书(个人信息交换标准) */
    public static final String KEYSTORE_PKCS12 = "PKCS12";

    /** 证书类型 - X.509 */
    public static final String CERTIFICATE_X509= "X.509";

    /**
     * Buffer size in bytes for streamed file reads and writes in fileToBytes, bytesToFile,
     * generateFileSign and the validateFileSign overloads.
     */
    private final int CACHE_SIZE = 2048;

    /**
     * Largest plaintext slice handed to a single doFinal call in the encrypt methods, and also the
     * read buffer size when a file is encrypted.
     */
    private final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * Step by which the decrypt methods slice ciphertext, so they line up only with input made of
     * encrypted blocks of exactly this many bytes.
     */
    private final int MAX_DECRYPT_BLOCK = 128;

    /**
     * Lazily created shared instance returned by getInstance; the instance itself holds only the
     * constant sizes above.
     */
    private static CertificateUtil util;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CertificateUtil getInstance(){
        if (util == null){
            util = new CertificateUtil();
        }
        return util;
    }


    /**
     * 功能：提取PKCS12格式密库中的私钥<br>
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     * @return 私钥
     */
    public PrivateKey getPrivateKey(String keyStorePath, String keyStoreType, String alias, String password) {
        // Stays null when anything fails, so callers must check the result or let their own
        // dereference fail.
        PrivateKey key = null;
        try{
            // The same password opens both the store and the key entry under the alias; a null
            // store from getKeyStore throws on the next line and is caught here.
            KeyStore ks = getKeyStore(keyStorePath, keyStoreType, password);
            // The cast throws when the alias holds no private key, and that is caught as well,
            // giving null.
            key = (PrivateKey)ks.getKey(alias, password.toCharArray());
        }catch(Exception e){
            logger.error("getPrivateKey从密钥库获取私钥异常",e);
        }
        return key;
    }

    /**
     * 功能：获取秘钥库
     * @param keyStorePath 秘钥库路径
     * @param keyStoreType 秘钥库类型
     * @param password 密码
     * @return java.security.KeyStore
     */
    public static KeyStore getKeyStore(String keyStorePath, String keyStoreType, String password){
        // Opens the file, builds a KeyStore of the requested type (for example KEYSTORE_PKCS12 or
        // KEYSTORE_JKS) and loads it with the password; a missing file, wrong password, unknown
        // type or null password all lead to null.
        FileInputStream is = null;
        try {
            is = new FileInputStream(keyStorePath);
            String type = keyStoreType;
            KeyStore ks = KeyStore.getInstance(type);
            ks.load(is, password.toCharArray());
            is.close();
            // The store is returned fully loaded; the callers then only look up entries by alias.
            return ks;
        }catch(Exception e){
            logger.error("getKeyStore获取密库异常",e);
            return null;
        }
    }

    /**
     * 功能:提取证书中的公钥<br>
     * @param certPath X.509形式证书路径
     * @return 公钥
     */
    public PublicKey getPublicKey(String certPath) {
        // Parses the certificate file and takes its public key; a null certificate makes
        // getPublicKey throw, which is caught, so the result is null.
        PublicKey key = null;
        try {
            Certificate cert = getCertificate(certPath);
            key = cert.getPublicKey();
        }catch (Exception e) {
            logger.error("getPublicKey从证书获取公钥异常",e);
        }
        return key;
    }

    /**
     * 功能:提取密库中的公钥<br>
     * @param keyStorePath 秘钥库路径
     * @param keyStoreType 秘钥库类型
     * @param alias 别名
     * @param password 密码
     * @return 公钥
     */
    public PublicKey getPublicKey(String keyStorePath, String keyStoreType, String alias, String password) {
        // Takes the public key from the certificate stored under the alias, not from a key entry,
        // so the alias must hold a certificate.
        PublicKey key = null;
        try {
            Certificate cert = getCertificate(keyStorePath, keyStoreType, alias, password);
            key = cert.getPublicKey();
        }catch (Exception e) {
            logger.error("getPublicKey从密钥库获取公钥异常",e);
        }
        return key;
    }

    /**
     * 功能:获取证书<br>
     * @param certPath X.509形式证书路径
     * @return 证书
     */
    public static Certificate getCertificate(String certPath){
        // Opens the file and hands parsing to the stream overload; a missing file is caught and
        // gives null.
        FileInputStream is = null;
        try {
            is = new FileInputStream(certPath);
            Certificate cert = getCertificate(is);
            is.close();
            return cert;
        }catch (Exception e) {
            logger.error("getCertificate获取证书异常",e);
            return null;
        }
    }

    /**
     * 功能:获取证书<br>
     * @param certIns 证书输入流
     * @return 证书
     */
    public static Certificate getCertificate(InputStream certIns){
        try {
            // The standard X.509 factory reads one certificate from the stream, in binary DER form
            // or PEM text form.
            CertificateFactory cf = CertificateFactory.getInstance(CertificateUtil.CERTIFICATE_X509);
            Certificate cer = cf.generateCertificate(certIns);
            return cer;
        }catch (Exception e) {
            logger.error("getCertificate获取证书异常",e);
            return null;
        }
    }

    /**
     * 功能:获取证书<br>
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     * @return 证书
     */
    public static Certificate getCertificate(String keyStorePath, String keyStoreType, String alias, String password){
        // KeyStore.getCertificate returns null for an unknown alias, and a null store from
        // getKeyStore throws here and is caught; either way the result is null.
        Certificate cert = null;
        try {
            KeyStore ks = getKeyStore(keyStorePath, keyStoreType, password);
            cert = ks.getCertificate(alias);
        }catch (Exception e) {
            logger.error("getCertificate从密钥库获取证书异常",e);
        }
        return cert;
    }

    /**
     * 功能：发送方使用私钥加密<br>
     * @param data 待加密的数据
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public byte[] encryptByPrivateKey(byte[] data, String keyStorePath, String keyStoreType, String alias, String password){
        // Empty or null data returns null before any key store is opened.
        if (data == null || data.length < 1) return null;
        try {
            byte[] enData = null;
            // The key store is reloaded from disk on every call; a null key makes the next line
            // throw, and the catch below turns that into null.
            PrivateKey prik = getPrivateKey(keyStorePath, keyStoreType, alias, password);
            // Only the key's algorithm name is passed, so the provider's default mode and padding
            // for that algorithm apply.
            Cipher cipher = Cipher.getInstance(prik.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, prik);
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the chunk counter, so it always lands on a
                // multiple of MAX_ENCRYPT_BLOCK.
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            // The result is the plain concatenation of the encrypted chunks, with no length
            // prefixes or separators.
            enData = out.toByteArray();
            out.close();
            return enData;
        }catch (Exception e) {
            logger.error("encryptByPrivateKey私钥加密异常",e);
        }
        return null;
    }

    /**
     * 功能：发送方使用私钥加密<br>
     * @param path 待加密的文件路径
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public byte[] encryptFileByPrivateKey(String path,String keyStorePath, String keyStoreType, String alias, String password){
        // Reads the whole file into memory first; when fileToBytes returns null,
        // encryptByPrivateKey hits its empty-input guard and returns null.
        byte[] data = fileToBytes(path);
        return encryptByPrivateKey(data, keyStorePath, keyStoreType, alias, password);
    }

    /**
     * 功能：发送方使用私钥加密文件<br>
     * @param srcPath 待加密文件路径
     * @param dstPath 加密后文件路径
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     * @return 成功失败标志
     */
    public boolean encryptFileByPrivateKey(String srcPath,String dstPath,String keyStorePath, String keyStoreType, String alias, String password){
        // Streaming file variant: it checks both paths, makes sure the destination exists, then
        // writes the encrypted chunks straight to disk instead of building a byte array.
        if (isEmptyString(srcPath)){
            logger.warn("encryptFileByPrivateKey的参数srcPath是空值");
            return false;
        }
        if (isEmptyString(dstPath)){
            logger.warn("encryptFileByPrivateKey的参数dstPath是空值");
            return false;
        }

        File sfile = new File(srcPath);

        // A missing or unreadable source gives false without logging.
        if (!sfile.exists() || !sfile.canRead()){
            return  false;
        }
        File dfile = new File(dstPath);
        // getParentFile is null when dstPath has no directory part; otherwise any missing parent
        // directories are created, and failing to create them gives false.
        if (dfile.getParentFile() != null && !dfile.getParentFile().exists() && !dfile.getParentFile().mkdirs()) {
            return false;
        }
        try {
            // An existing destination is not rejected: the FileOutputStream opened below truncates
            // it.
            if (!dfile.exists()){
                if (!dfile.createNewFile()){
                    return false;
                }
            }
            FileInputStream fileInputStream = new FileInputStream(sfile);
            FileOutputStream fileOutputStream = new FileOutputStream(dfile);
            // The key is loaded after both streams are open, so a key failure still leaves an
            // empty destination file behind.
            PrivateKey prik = getPrivateKey(keyStorePath, keyStoreType, alias, password);
            Cipher cipher = Cipher.getInstance(prik.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, prik);
            int length = MAX_ENCRYPT_BLOCK;
            byte[] buffer = new byte[length];
            byte[] output;
            int read;
            // Each read of up to 117 bytes is encrypted on its own and only the bytes actually
            // read are passed; a 250-byte file read as 117, 117 and 16 bytes yields three
            // encrypted blocks.
            while ((read = fileInputStream.read(buffer)) != -1){
                output = cipher.doFinal(buffer, 0, read);
                fileOutputStream.write(output,0,output.length);
                // Flushing after each block writes every encrypted block to disk as soon as it is
                // produced.
                fileOutputStream.flush();
            }
            fileOutputStream.close();
            fileInputStream.close();
            return true;
        }catch (Exception e) {
            logger.error("encryptFileByPrivateKey私钥加密文件异常",e);
        }
        return false;
    }

    /**
     * 功能：发送方使用私钥加密<br>
     * @param path 待加密的文件路径
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public String encryptFileToBase64ByPrivateKey(String path,String keyStorePath, String keyStoreType, String alias, String password){
        // Encrypts the whole file in memory through encryptFileByPrivateKey and returns the
        // ciphertext as Base64Util text.
        byte[] enData = encryptFileByPrivateKey(path, keyStorePath, keyStoreType, alias, password);
        Base64Util base64 = Base64Util.getInstance();
        String enStr = base64.encode(enData);
        return enStr;
    }

    /**
     * 功能:接收方使用私钥解密<br>
     * @param data 加密数据
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     * @return 解密的数据
     */
    public byte[] decryptByPrivateKey(byte[] data, String keyStorePath, String keyStoreType, String alias, String password){
        // Mirror of encryptByPrivateKey that decrypts with the private key; ciphertext is cut at
        // MAX_DECRYPT_BLOCK, so 256 bytes become two slices of 128, and each slice's plaintext is
        // appended in order.
        if (data == null || data.length < 1) return null;
        try {
            byte[] deData = null;
            PrivateKey prik = getPrivateKey(keyStorePath, keyStoreType, alias, password);
            Cipher cipher = Cipher.getInstance(prik.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, prik);
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_DECRYPT_BLOCK;
            }
            deData = out.toByteArray();
            out.close();
            return deData;
        }catch (Exception e) {
            logger.error("decryptByPrivateKey私钥解密异常",e);
        }
        return null;
    }

    /**
     * 功能：接收方使用公钥加密<br>
     * @param data 待加密的数据
     * @param certPath X.509证书路径
     */
    public byte[] encryptByPublicKey(byte[] data, String certPath){
        // Public-key encryption using the key from an X.509 certificate file, chunked the same way
        // as encryptByPrivateKey; a missing certificate gives a null key, and the resulting
        // exception is caught and turned into null.
        if (data == null || data.length < 1) return null;
        try {
            byte[] enData = null;
            // getPublicKey parses the certificate file again on every call.
            PublicKey pubk = getPublicKey(certPath);
            Cipher cipher = Cipher.getInstance(pubk.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, pubk);
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            enData = out.toByteArray();
            out.close();
            return enData;
        }catch (Exception e) {
            logger.error("encryptByPublicKey公钥加密异常",e);
        }
        return null;
    }

    /**
     * 功能:接收方使用公钥加密<br>
     * @param data 待加密的数据
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     * @return 加密后的数据
     */
    public byte[] encryptByPublicKey(byte[] data, String keyStorePath, String keyStoreType, String alias, String password){
        // Same chunked public-key encryption, but the key comes from the certificate stored in the
        // key store under the alias.
        if (data == null || data.length < 1) return null;
        try {
            PublicKey pubk = getPublicKey(keyStorePath, keyStoreType, alias, password);
            Cipher cipher = Cipher.getInstance(pubk.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, pubk);
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] enData = out.toByteArray();
            out.close();
            return enData;
        }catch (Exception e) {
            logger.error("encryptByPublicKey公钥加密异常",e);
        }
        return null;
    }

    /**
     * 功能:发送方使用公钥解密<br>
     * @param data 加密数据
     * @param certPath X.509证书路径
     * @return 解密的数据
     */
    public byte[] decryptByPublicKey(byte[] data, String certPath){
        // Decrypts with the certificate's public key, slicing the input at MAX_DECRYPT_BLOCK; its
        // chunk sizes mirror the output of encryptByPrivateKey.
        if (data == null || data.length < 1) return null;
        try {
            byte[] deData = null;
            PublicKey pubk = getPublicKey(certPath);
            Cipher cipher = Cipher.getInstance(pubk.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, pubk);
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_DECRYPT_BLOCK;
            }
            deData = out.toByteArray();
            out.close();
            return deData;
        }catch (Exception e) {
            logger.error("decryptByPublicKey公钥解密异常",e);
        }
        return null;
    }

    /**
     * 功能:发送方使用公钥解密<br>
     * @param data 加密数据
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     * @return 解密的数据
     */
    public byte[] decryptByPublicKey(byte[] data, String keyStorePath, String keyStoreType, String alias, String password){
        // Key store variant of decryptByPublicKey; the public key comes from the certificate under
        // the alias, not from a private key entry.
        if (data == null || data.length < 1) return null;
        try {
            byte[] deData = null;
            PublicKey pubk = getPublicKey(keyStorePath, keyStoreType, alias, password);
            Cipher cipher = Cipher.getInstance(pubk.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, pubk);
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_DECRYPT_BLOCK;
            }
            deData = out.toByteArray();
            out.close();
            return deData;
        }catch (Exception e) {
            logger.error("decryptByPublicKey公钥解密异常",e);
        }
        return null;
    }

    /**
     * 功能:发送方使用公钥解密文件<br>
     * @param srcPath 已加密文件路径
     * @param dstPath 解密后文件路径
     * @param certPath X.509证书路径
     * @return 成功失败标志
     */
    public boolean decryptFileByPublicKey(String srcPath,String dstPath, String certPath){

        // File decryption with the certificate's public key: it applies the same path checks and
        // destination setup as encryptFileByPrivateKey, then reads the source in
        // MAX_DECRYPT_BLOCK-sized buffers.
        if (isEmptyString(srcPath)){
            logger.warn("decryptFileByPublicKey的参数srcPath是空值");
            return false;
        }
        if (isEmptyString(dstPath)){
            logger.warn("decryptFileByPublicKey的参数dstPath是空值");
            return false;
        }

        File sfile = new File(srcPath);

        if (!sfile.exists() || !sfile.canRead()){
            return  false;
        }

        File dfile = new File(dstPath);
        // Parent directories are created only when missing; a null parent means the file name has
        // no directory part and needs none.
        if (dfile.getParentFile() != null && !dfile.getParentFile().exists() && !dfile.getParentFile().mkdirs()) {
            return false;
        }
        try {
            if (!dfile.exists()){
                if (!dfile.createNewFile()){
                    return false;
                }
            }
            FileInputStream fileInputStream = new FileInputStream(sfile);
            FileOutputStream fileOutputStream = new FileOutputStream(dfile);
            // The certificate is parsed after the streams are opened, so a bad certificate path
            // still creates or truncates the destination before the catch returns false.
            PublicKey pubk = getPublicKey(certPath);
            Cipher cipher = Cipher.getInstance(pubk.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, pubk);
            int length =MAX_DECRYPT_BLOCK;
            byte[] buffer = new byte[length];
            byte[] output;
            while (fileInputStream.read(buffer) != -1){
                output = cipher.doFinal(buffer);
                fileOutputStream.write(output,0,output.length);
                fileOutputStream.flush();
            }
            fileOutputStream.close();
            fileInputStream.close();
            return true;
        }catch (Exception e) {
            logger.error("decryptFileByPublicKey文件解密异常",e);
        }
        return false;
    }

    /**
     * 功能:发送方使用公钥解密文件 <br>
     * @param srcPath 已加密文件路径
     * @param dstPath 解密后文件路径
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     * @return 成功失败标志
     */
    public boolean decryptFileByPublicKey(String srcPath,String dstPath, String keyStorePath, String keyStoreType, String alias, String password){

        // Key store variant of the file decryption above; apart from where the public key comes
        // from, the steps are the same.
        if (isEmptyString(srcPath)){
            logger.warn("decryptFileByPublicKey的参数srcPath是空值");
            return false;
        }
        if (isEmptyString(dstPath)){
            logger.warn("decryptFileByPublicKey的参数dstPath是空值");
            return false;
        }

        File sfile = new File(srcPath);

        if (!sfile.exists() || !sfile.canRead()){
            return  false;
        }

        File dfile = new File(dstPath);
        if (dfile.getParentFile() != null && !dfile.getParentFile().exists() && !dfile.getParentFile().mkdirs()) {
            return false;
        }
        try {
            if (!dfile.exists()){
                if (!dfile.createNewFile()){
                    return false;
                }
            }
            FileInputStream fileInputStream = new FileInputStream(sfile);
            FileOutputStream fileOutputStream = new FileOutputStream(dfile);
            // The public key comes from the certificate stored under the alias, reloaded from disk
            // for this call.
            PublicKey pubk = getPublicKey(keyStorePath, keyStoreType, alias, password);
            Cipher cipher = Cipher.getInstance(pubk.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, pubk);
            int length = MAX_DECRYPT_BLOCK;
            byte[] buffer = new byte[length];
            byte[] output;
            while (fileInputStream.read(buffer) != -1){
                output = cipher.doFinal(buffer);
                fileOutputStream.write(output,0,output.length);
                fileOutputStream.flush();
            }
            fileOutputStream.close();
            fileInputStream.close();
            return true;
        }catch (Exception e) {
            logger.error("文件解密发生异常",e);
        }
        return false;
    }

    /**
     * 功能:发送方根据一段数据生成数字签名<br>
     * @param data 数据
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public byte[] sign(byte[] data, String keyStorePath, String keyStoreType, String alias, String password){
        // Signs in memory; the algorithm is the certificate's own signature algorithm name, a
        // standard name such as SHA256withRSA, paired with the private key under the same alias.
        if (data == null || data.length < 1) return null;
        try {
            byte[] sign = null;
            // The key store is loaded twice, once here for the certificate and once on the next
            // line for the key, with the same password each time.
            X509Certificate cert = (X509Certificate)getCertificate(keyStorePath, keyStoreType, alias, password);
            // A null store or a missing key throws, the catch logs it, and the method returns
            // null.
            PrivateKey privateKey =(PrivateKey)getKeyStore(keyStorePath, keyStoreType, password).getKey(alias, password.toCharArray());
            Signature signature =Signature.getInstance(cert.getSigAlgName());
            signature.initSign(privateKey);
            signature.update(data);
            // sign() returns the finished signature and resets the Signature object, which is
            // discarded anyway.
            sign = signature.sign();
            return sign;
        }catch (Exception e) {
            logger.error("sign生成数据签名异常",e);
        }
        return null;
    }

    /**
     * 功能:发送方根据一段数据生成数字签名并转base64<br>
     * @param data 数据
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public String signToBase64(byte[] data, String keyStorePath, String keyStoreType, String alias, String password){

        // Guards empty input itself, then Base64-encodes the raw signature from sign.
        if (data == null || data.length < 1) return null;
        Base64Util base64 = Base64Util.getInstance();
        byte[] sign = sign(data, keyStorePath, keyStoreType, alias, password);

        return base64.encode(sign);
    }

    /**
     * 功能:发送方根据一个加密文件生成数字签名并转base64<br>
     * @param path 加密文件
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public String signFileToBase64WithEncrypt(String path, String keyStorePath, String keyStoreType, String alias, String password){
        // The signature covers the ciphertext produced by encryptFileByPrivateKey, not the
        // original file bytes, so a verifier has to check it against those same encrypted bytes.
        byte[] enData = encryptFileByPrivateKey(path, keyStorePath, keyStoreType, alias, password);
        return signToBase64(enData, keyStorePath, keyStoreType, alias, password);
    }

    /**
     * 功能:发送方根据一个原文件生成数字签名<br>
     * @param path 原文件路径
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     * @return 签名数据
     */
    public byte[] generateFileSign(String path, String keyStorePath, String keyStoreType, String alias, String password){

        // Signs a file by streaming it, so the content never has to fit in memory; the result is
        // the same as signing the full content at once.
        if (isEmptyString(path)){
            logger.warn("generateFileSign的参数srcPath是空值");
            return null;
        }

        File file = new File(path);

        // A missing or unreadable file gives null without logging.
        if (!file.exists() || !file.canRead()) return  null;

        try{
            byte[] signature = null;
            X509Certificate cert = (X509Certificate)getCertificate(keyStorePath, keyStoreType, alias, password);
            PrivateKey privateKey = (PrivateKey) getKeyStore(keyStorePath, keyStoreType, password).getKey(alias, password.toCharArray());
            Signature sig =Signature.getInstance(cert.getSigAlgName());
            sig.initSign(privateKey);
            FileInputStream fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[CACHE_SIZE];
            int length = 0;
            // Feeds the file to the signature in reads of up to CACHE_SIZE bytes; a 5000-byte file
            // typically goes in as 2048, 2048 and 904 bytes.
            while ((length = fileInputStream.read(buffer)) != -1){
                sig.update(buffer, 0, length);
            }
            fileInputStream.close();
            signature = sig.sign();
            return signature;
        }catch (Exception e){
            logger.error("generateFileSign生成文件数字签名异常",e);
        }
        return null;
    }
    /**
     * 功能:发送方对一个文件生成数字签名<br>
     * @param path 文件路径
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     * @return 签名数据
     */
    public String signFileToBase64(String path, String keyStorePath, String keyStoreType, String alias, String password){
        // Streams the file through generateFileSign and Base64-encodes the signature bytes it
        // returns.
        byte[] signature = generateFileSign(path, keyStorePath, keyStoreType, alias, password);

        Base64Util base64 = Base64Util.getInstance();

        return base64.encode(signature);
    }

    /**
     * 功能:接收方校验数字签名<br>
     * @param data 数据
     * @param signStr 签名串
     * @param certPath X.509证书路径
     */
    public boolean verifySign(byte[] data, String signStr, String certPath){
        // Verifies against the certificate file's public key with the certificate's signature
        // algorithm; the signature arrives as Base64 text and is decoded before the check.
        if (data == null || data.length < 1) return false;
        try {
            X509Certificate cert = (X509Certificate)getCertificate(certPath);
            PublicKey publicKey = cert.getPublicKey();
            Signature signature = Signature.getInstance(cert.getSigAlgName());
            signature.initVerify(publicKey);
            signature.update(data);
            byte[] sign = Base64Util.getInstance().decode(signStr);
            // verify returns false for a mismatch and throws for a malformed signature, which the
            // catch also turns into false.
            return signature.verify(sign);
        }catch (Exception e) {
            logger.error("verifySign验证签名异常",e);
            return false;
        }
    }

    /**
     * 功能:接收方校验数字签名<br>
     * @param data 数据
     * @param sign 签名数据
     * @param certPath X.509证书路径
     */
    public boolean verifySign(byte[] data, byte[] sign, String certPath){
        
        // Byte-array variant; empty data or an empty signature is rejected before the certificate
        // is read.
        if (data == null || data.length < 1) return false;
        if (sign == null || sign.length < 1) return false;

        try {
            X509Certificate cert = (X509Certificate)getCertificate(certPath);
            PublicKey publicKey =cert.getPublicKey();
            Signature signature =Signature.getInstance(cert.getSigAlgName());
            signature.initVerify(publicKey);
            signature.update(data);
            return signature.verify(sign);
        }catch (Exception e) {
            logger.error("verifySign验证签名异常",e);
            return false;
        }
    }

    /**
     * 功能:接收方校验数字签名<br>
     * @param data 数据
     * @param signStr 签名串
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public boolean verifySign(byte[] data, String signStr, String keyStorePath, String keyStoreType, String alias, String password){
        // Key store variant; only the certificate under the alias is used, but the password is
        // still needed to load the store.
        if (data == null || data.length < 1) return false;
        try {

            X509Certificate cert = (X509Certificate)getCertificate(keyStorePath, keyStoreType, alias, password);
            PublicKey publicKey =cert.getPublicKey();
            Signature signature =Signature.getInstance(cert.getSigAlgName());
            signature.initVerify(publicKey);
            signature.update(data);
            byte[] sign = Base64Util.getInstance().decode(signStr);
            return signature.verify(sign);
        }catch (Exception e) {
            logger.error("verifySign验证签名异常",e);
            return false;
        }
    }

    /**
     * 功能:接收方校验文件签名<br>
     * @param path 解密前的文件路径
     * @param signStr 签名数据
     * @param certPath X.509证书路径
     */
    public boolean validateFileSign(String path, String signStr, String certPath){
        // Streaming counterpart of verifySign for files: the file goes into the verifier in
        // CACHE_SIZE reads, so large files are never fully loaded.
        if (isEmptyString(path)){
            logger.warn("validateFileSign的参数srcPath是空值");
            return false;
        }

        File file = new File(path);

        if (!file.exists() || !file.canRead()) return  false;

        try {
            X509Certificate cert = (X509Certificate)getCertificate(certPath);
            PublicKey publicKey =cert.getPublicKey();
            Signature signature =Signature.getInstance(cert.getSigAlgName());
            signature.initVerify(publicKey);
            byte[] sign = Base64Util.getInstance().decode(signStr);
            FileInputStream fis = new FileInputStream(file);
            byte[] buf = new byte[CACHE_SIZE];
            int len = 0;
            // Only the bytes actually read in each pass are fed to the verifier, so the final
            // partial read does not add stale buffer content.
            while ((len = fis.read(buf)) != -1){
                signature.update(buf, 0, len);
            }
            fis.close();
            return signature.verify(sign);
        }catch (Exception e) {
            logger.error("validateFileSign校验文件签名异常",e);
            return false;
        }
    }

    /**
     * 功能:接收方校验文件签名<br>
     * @param path 解密前的文件路径
     * @param sign 签名数据
     * @param certPath X.509证书路径
     */
    public boolean validateFileSign(String path, byte[] sign, String certPath){
        // Byte-array signature variant; the signature is checked for emptiness only after the file
        // checks pass.
        if (isEmptyString(path)){
            logger.warn("validateFileSign的参数srcPath是空值");
            return false;
        }

        File file = new File(path);

        if (!file.exists() || !file.canRead()) return  false;

        if (sign == null || sign.length < 1) return false;

        try {
            X509Certificate cert = (X509Certificate)getCertificate(certPath);
            PublicKey publicKey =cert.getPublicKey();
            Signature signature =Signature.getInstance(cert.getSigAlgName());
            signature.initVerify(publicKey);
            FileInputStream fis = new FileInputStream(file);
            byte[] buf = new byte[CACHE_SIZE];
            int len = 0;
            while ((len = fis.read(buf)) != -1){
                signature.update(buf, 0, len);
            }
            fis.close();
            return signature.verify(sign);
        }catch (Exception e) {
            logger.error("validateFileSign校验文件签名异常",e);
            return false;
        }
    }

    /**
     * 功能:接收方校验文件签名<br>
     * @param path 解密前的文件路径
     * @param signStr 签名数据
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public boolean validateFileSign(String path, String signStr, String keyStorePath, String keyStoreType, String alias, String password){
        // Key store variant that verifies with the public key of the certificate stored under the
        // alias.
        if (isEmptyString(path)){
            logger.warn("validateFileSign的参数srcPath是空值");
            return false;
        }

        File file = new File(path);

        if (!file.exists() || !file.canRead()) return  false;

        try {
            X509Certificate cert = (X509Certificate)getCertificate(keyStorePath, keyStoreType, alias, password);
            PublicKey publicKey =cert.getPublicKey();
            Signature signature =Signature.getInstance(cert.getSigAlgName());
            signature.initVerify(publicKey);
            byte[] sign = Base64Util.getInstance().decode(signStr);
            FileInputStream fis = new FileInputStream(file);
            byte[] buf = new byte[CACHE_SIZE];
            int len = 0;
            while ((len = fis.read(buf)) != -1){
                signature.update(buf, 0, len);
            }
            fis.close();
            return signature.verify(sign);
        }catch (Exception e) {
            logger.error("validateFileSign校验文件签名异常",e);
            return false;
        }
    }

    /**
     * 功能:接收方校验base64编码数字签名<br>
     * @param data 数据
     * @param signStr 签名数据
     * @param certPath X.509证书路径
     */
    public boolean verifyBase64Sign(String data, String signStr, String certPath){
        // Both the data and the signature are Base64 text here: the data is decoded now and the
        // signature inside verifySign.
        return verifySign(Base64Util.getInstance().decode(data), signStr, certPath);
    }

    /**
     * 功能:接收方校验base64编码数字签名<br>
     * @param data 数据
     * @param signStr 签名数据
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public boolean verifyBase64Sign(String data, String signStr, String keyStorePath, String keyStoreType, String alias, String password){
        // Key store form of the above; the data is decoded here and then verified with the
        // certificate under the alias.
        return verifySign(Base64Util.getInstance().decode(data), signStr, keyStorePath, keyStoreType, alias, password);
    }

    /**
     * 功能:接收方校验一个数字签名<br>
     * @param data 加密后的base64编码数据
     * @param signStr 签名数据
     * @param certPath X.509证书路径
     */
    public boolean verifyBase64SignWithDecrypt(String data, String signStr, String certPath){
        // Decodes the Base64 data, decrypts it with the certificate's public key and verifies the
        // signature over the resulting plaintext; if decryption fails, the null reaches
        // verifySign's empty guard and gives false.
        byte[] deData = decryptByPublicKey(Base64Util.getInstance().decode(data), certPath);
        return verifySign(deData,signStr,certPath);
    }

    /**
     * 功能:接收方校验一个数字签名<br>
     * @param data 加密后的base64编码数据
     * @param signStr 签名数据
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public boolean verifyBase64SignWithDecrypt(String data, String signStr, String keyStorePath, String keyStoreType, String alias, String password){
        // Key store form of the decrypt-then-verify path; the key store is loaded twice, once to
        // decrypt and once to verify.
        byte[] deData = decryptByPublicKey(Base64Util.getInstance().decode(data), keyStorePath, keyStoreType, alias, password);
        return verifySign(deData,signStr,keyStorePath,keyStoreType,alias,password);
    }

    /**
     * 功能:接收方校验一个加密文件的数字签名<br>
     * @param path 解密前的文件路径
     * @param signStr 签名数据
     * @param certPath X.509证书路径
     */
    public boolean verifyFileSignWithDecrypt(String path, String signStr, String certPath){
        // Reads the whole encrypted file into memory; any null along the chain (unreadable file,
        // failed decryption) ends in false from verifySign.
        byte[] data = fileToBytes(path);
        byte[] deData = decryptByPublicKey(data, certPath);
        return verifySign(deData,signStr,certPath);
    }

    /**
     * 功能:接收方校验一个加密文件的数字签名<br>
     * @param path 解密前的文件路径
     * @param signStr 签名数据
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public boolean verifyFileSignWithDecrypt(String path, String signStr, String keyStorePath, String keyStoreType, String alias, String password){
        // Key store form of the above: the file is decrypted with the public key from the stored
        // certificate, and the plaintext is verified against signStr.
        byte[] data = fileToBytes(path);
        byte[] deData = decryptByPublicKey(data, keyStorePath, keyStoreType, alias, password);
        return verifySign(deData,signStr,keyStorePath,keyStoreType,alias,password);
    }

    /**
     * 功能:校验证书是否过期<br>
     * @param cert 证书
     */
    public boolean verifyCertificate(Certificate cert){
        // Checks the validity period against the current time.
        return verifyCertificate(new Date(), cert);
    }

    /**
     * 功能:校验证书是否过期<br>
     * @param date 当前时间
     * @param cert 证书
     */
    public boolean verifyCertificate(Date date, Certificate cert){
        // checkValidity throws if the date is before or after the validity window; a non-X.509
        // certificate (failed cast) or a null one throws too, and every case gives false.
        try {
            ((X509Certificate)cert).checkValidity(date);
            return true;
        }catch (Exception e) {
            logger.error("verifyCertificate校验证书是否过期异常",e);
            return false;
        }
    }

    /**
     * 功能:校验证书是否过期<br>
     * @param date 当前时间
     * @param certPath X.509证书路径
     */
    public boolean verifyCertificate(Date date, String certPath){
        try {
            // A certificate that cannot be read reaches the inner overload as null and is reported
            // there as false.
            return verifyCertificate(date, getCertificate(certPath));
        }catch (Exception e) {
            logger.error("verifyCertificate校验证书是否过期异常",e);
            return  false;
        }
    }

    /**
     * 功能:校验证书是否过期<br>
     * @param date 当前时间
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public boolean verifyCertificate(Date date, String keyStorePath, String keyStoreType, String alias, String password){
        try {
            // A failed store load or an unknown alias gives a null certificate, which the inner
            // overload turns into false.
            return verifyCertificate(date, getCertificate(keyStorePath, keyStoreType, alias, password));
        }catch (Exception e){
            logger.error("verifyCertificate校验证书是否过期异常",e);
            return  false;
        }
    }

    /**
     * 功能:校验证书是否过期<br>
     * @param keyStorePath PKCS12形式秘钥库路径
     * @param keyStoreType PKCS12形式秘钥库类型
     * @param alias 别名
     * @param password 密码
     */
    public boolean verifyCertificate(String keyStorePath, String keyStoreType, String alias, String password){
        // Current-time form of the key store validity check.
        return verifyCertificate(new Date(), keyStorePath, keyStoreType, alias, password);
    }

    /**
     * 功能:校验证书是否过期<br>
     * @param certPath X.509证书路径
     */
    public boolean verifyCertificate(String certPath){
        // Current-time form of the certificate-file validity check.
        return verifyCertificate(new Date(), certPath);
    }

    /**
     * 功能:文件转byte数组<br>
     * @param filePath 文件路径
     * @return byte数组
     */
    public byte[] fileToBytes(String filePath){
        // Gives null for an empty path, a missing file, a directory (because of the isFile check),
        // an unreadable file or any read error.
        if (isEmptyString(filePath)){
            logger.warn("fileToBytes的参数filePath是空值");
            return null;
        }

        File file = new File(filePath);

        if (!file.exists() || !file.isFile() || !file.canRead()) return null;

        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            // CACHE_SIZE is only the starting capacity; the stream grows to hold the whole file.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(CACHE_SIZE);
            byte[] buffer = new byte[CACHE_SIZE];
            int length = 0;
            while ((length = fileInputStream.read(buffer)) != -1){
                byteArrayOutputStream.write(buffer,0,length);
                byteArrayOutputStream.flush();
            }
            byteArrayOutputStream.close();
            fileInputStream.close();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the full
            // content after the close above.
            return byteArrayOutputStream.toByteArray();
        }catch (Exception e) {
            logger.error("fileToBytes文件转换为二进制数组异常",e);
        }
        return null;
    }

    /**
     * 功能:byte数组写入文件<br>
     * @param bytes byte数组
     * @param fileName 文件名
     * @return 成功失败标志
     */
    public boolean bytesToFile(byte[] bytes,String fileName){
        // Empty or null input gives false before any file is touched.
        if (bytes == null || bytes.length < 1){
            logger.warn("二进制数据写入文件失败，参数bytes是空值");
            return false;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            File file = new File(fileName);
            // Creates any missing parent directories, and gives false with a warning if that
            // fails.
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()){
                logger.warn("二进制数据写入文件失败，目的目录创建失败，目录："+file.getParent());
                return false;
            }
            if (!file.exists())
                if(!file.createNewFile()){
                    logger.warn("二进制数据写入文件失败，目的文件创建失败，目录："+file.getPath());
                    return false;
                }

            is = new ByteArrayInputStream(bytes);
            // Opening the FileOutputStream truncates an existing file, so the result holds exactly
            // the given bytes.
            os = new FileOutputStream(file);

            byte[] buffer = new byte[CACHE_SIZE];
            int length = 0;
            // Copies the byte array to the file in CACHE_SIZE pieces; 5000 bytes go out as 2048,
            // 2048 and 904.
            while ((length = is.read(buffer)) != -1){
                os.write(buffer, 0, length);
                os.flush();
            }

            os.close();
            // Nulling each stream after its close stops the finally block from closing it a second
            // time.
            os = null;
            is.close();
            is = null;
            return true;
        }catch (Exception e) {
            logger.error("bytesToFile二进制数据写入文件异常",e);
        }finally {
            // Runs on every exit and closes whatever is still open after an exception; errors
            // while closing are only logged.
            try{
                if (os != null){
                    os.close();
                    os = null;
                }
                if (is != null){
                    is.close();
                    is = null;
                }
            }catch (Exception e){
                logger.error("bytesToFile文件IO流关闭异常",e);
            }
        }
        // Reached only when the try block threw, since every other path returns earlier.
        return  false;
    }

    /**
     * 功能:证书链校验<br>
     * @param caCert 父级证书
     * @param cert 子级证书
     */
    public boolean verifyCertificate(String caCert,String cert){

        // Checks that the child certificate carries a signature that the parent's public key
        // verifies; validity dates are not checked here, and only the parent path is checked up
        // front.
        if (isEmptyString(caCert)){
            logger.warn("verifyCertificate的参数caCert是空值");
            return false;
        }
        File file = new File(caCert);
        if (!file.exists() || !file.canRead()){
            logger.warn("证书校验失败，参数caCert指定的文件不可访问，cert的值："+cert);
            return  false;
        }
        try {
            // If the child certificate cannot be read, getCertificate returns null, the verify
            // call below throws, and the result is false.
            Certificate cerCert = getCertificate(cert);
            Certificate cerCaCert = getCertificate(caCert);
            PublicKey publicKey = cerCaCert.getPublicKey();
            // verify throws on a signature mismatch or an unsupported algorithm; the catch logs
            // only the two paths and returns false.
            cerCert.verify(publicKey);
            logger.info("证书校验成功");
            return true;
        }catch (Exception e){
            logger.warn("证书校验失败，参数caCert的值："+caCert+"，参数cert的值："+cert);
            return false;
        }
    }

    /**
     * 功能:证书链校验<br>
     * @param caCertIn 父级证书输入流
     * @param certPath 子级证书路径
     */
    public boolean verifyCertificate(InputStream caCertIn,String certPath){

        // Stream variant: the parent certificate is parsed from the caller's stream, which this
        // method reads but does not close.
        if (caCertIn == null){
            logger.warn("证书校验失败，参数caInputStream是空值");
            return false;
        }

        try {
            // The child certificate is read from a file; if it cannot be read, the null makes
            // verify throw and the result is false.
            Certificate cerCert = getCertificate(certPath);
            Certificate cerCaCert = getCertificate(caCertIn);
            PublicKey publicKey = cerCaCert.getPublicKey();
            cerCert.verify(publicKey);
            logger.info("证书链校验成功");
            return true;
        }catch (Exception e){
            // Logged at error level with the exception, unlike the path variant, which logs only
            // the two path values.
            logger.error("证书校验失败，参数avaCertPath的值："+certPath, e);
            return false;
        }
    }

    /**
     * 功能:是否是空串<br>
     * @param str 指定字符串
     */
    public boolean isEmptyString(String str){
        // True only for null or the empty string; whitespace-only text counts as non-empty and
        // passes the path checks above.
        return !(str != null && !"".equals(str));
    }
}
