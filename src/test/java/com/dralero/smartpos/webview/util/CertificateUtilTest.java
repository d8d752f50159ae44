/*
 * Round-trips a 300-byte buffer through CertificateUtil's RSA helpers, using a key pair written to
 * a temporary PKCS12 store and the matching certificate file, so that input longer than one block
 * must be split.
 */
package com.dralero.smartpos.webview.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dralero.smartpos.util.TestCertificates;

import java.io.File;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Data longer than one RSA block is encrypted and decrypted with a generated PKCS12 key. */
    @Test
    public void encryptsAndDecryptsAcrossBlocks() throws Exception {
        TestCertificates terminal = TestCertificates.create("terminal", null);
        String store = terminal.writeKeyStore(tmp.newFile("t.p12"), "pos").getPath();
        String cer = terminal.writeCertificate(tmp.newFile("t.cer")).getPath();
        // 300 bytes is more than the 117 bytes one 128-byte PKCS#1 block can carry; i * 7 wraps in
        // the byte cast, which keeps the content varied.
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }

        byte[] sealed = CertificateUtil.encryptByPublicKey(data, store, "PKCS12", "pos", TestCertificates.PASSWORD);
        byte[] opened = CertificateUtil.decryptByPrivateKey(sealed, store, "PKCS12", "pos", TestCertificates.PASSWORD);
        byte[] signed = CertificateUtil.encryptByPrivateKey(data, store, "PKCS12", "pos", TestCertificates.PASSWORD);

        // Cut into 117-byte pieces, 300 bytes makes three blocks (117 + 117 + 66), and each is
        // sealed to 128 bytes, so 384.
        assertEquals(3 * 128, sealed.length);
        assertArrayEquals(data, opened);
        // A plain JDK cipher with the certificate's public key undoes only the first private-key
        // block, which must hold the first 117 input bytes.
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, CertificateUtil.getPublicKey(cer));
        assertArrayEquals(Arrays.copyOf(data, 117), cipher.doFinal(signed, 0, 128));
    }
}
