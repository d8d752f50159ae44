package com.dralero.smartpos.util.sign;

/**
 * 证书工具（获取密钥库失败时抛出异常）
 *
 * HttpUtils and webview.util.HttpsUtil build their SSL key managers from getKeyStore and need it
 * to throw on a missing file or wrong password; CertificateUtil of this package returns null
 * instead (and a hiding method may not add the exception), so this class takes the throwing
 * getKeyStore of webview.util.CertificateUtil.
 */
public class ExCertificateUtil extends com.dralero.smartpos.webview.util.CertificateUtil {
}
