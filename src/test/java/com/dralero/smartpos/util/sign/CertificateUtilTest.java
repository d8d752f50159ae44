/*
 * Runs CertificateUtil round trips with a test CA and a terminal key signed by it. The terminal's
 * PKCS12 store (name pos), its certificate file and the CA certificate file are written fresh in
 * setUp. One test encrypts, signs and verifies with matching keys. The other expects null or false
 * for a wrong password, missing files, tampered data, a wrong certificate and dates outside the
 * validity period.
 */
package com.dralero.smartpos.util.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralero.smartpos.util.TestCertificates;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final CertificateUtil util = CertificateUtil.getInstance();
    private TestCertificates ca;
    private String store;
    private String cer;
    private String caCer;

    @Before
    public void setUp() throws Exception {
        ca = TestCertificates.create("root", null);
        TestCertificates terminal = TestCertificates.create("terminal", ca);
        // The same key is reached in two ways: by the store's path with type PKCS12, name pos and
        // password, or through the matching certificate file.
        store = terminal.writeKeyStore(tmp.newFile("t.p12"), "pos").getPath();
        cer = terminal.writeCertificate(tmp.newFile("t.cer")).getPath();
        caCer = ca.writeCertificate(tmp.newFile("ca.cer")).getPath();
    }

    /** A terminal encrypts and signs a file with its key; the holder of its certificate checks it. */
    @Test
    public void fileIsEncryptedSignedAndCheckedWithTheCertificate() throws Exception {
        byte[] report = new byte[300];
        for (int i = 0; i < report.length; i++) {
            // 300 bytes of varied, non-text values; after the round trip any lost, extra or
            // reordered byte shows in the array comparison.
            report[i] = (byte) (i * 31);
        }
        File plain = tmp.newFile("report.bin");
        Files.write(plain.toPath(), report);
        // Neither out nor in exists, so the file methods must create the parent directory of their
        // output.
        String sealed = tmp.getRoot() + "/out/report.enc";
        String opened = tmp.getRoot() + "/in/report.bin";

        // This is encryption with the private key, undone below with the public key in the
        // certificate; encryptByPublicKey and decryptByPrivateKey at the end do the reverse.
        assertTrue(util.encryptFileByPrivateKey(plain.getPath(), sealed, store, "PKCS12", "pos", TestCertificates.PASSWORD));
        String signature = util.signFileToBase64(plain.getPath(), store, "PKCS12", "pos", TestCertificates.PASSWORD);

        assertTrue(util.decryptFileByPublicKey(sealed, opened, cer));
        assertArrayEquals(report, Files.readAllBytes(new File(opened).toPath()));
        assertTrue(util.validateFileSign(opened, signature, cer));
        // The two-argument form checks that the second certificate was signed by the first; the
        // one-argument form is checked only for validity dates, as the expired case below shows.
        assertTrue(util.verifyCertificate(caCer, cer));
        assertTrue(util.verifyCertificate(cer));
        byte[] secret = util.encryptByPublicKey(report, cer);
        assertArrayEquals(report, util.decryptByPrivateKey(secret, store, "PKCS12", "pos", TestCertificates.PASSWORD));
    }

    @Test
    public void wrongKeysTamperedDataAndExpiredCertificatesFail() throws Exception {
        // A wrong store password gives null rather than an exception.
        assertNull(util.encryptByPrivateKey(new byte[]{1}, store, "PKCS12", "pos", "wrong"));
        assertNull(util.getPrivateKey(tmp.getRoot() + "/none.p12", "PKCS12", "pos", TestCertificates.PASSWORD));

        byte[] data = "amount=12.50".getBytes("UTF-8");
        String signature = util.signToBase64(data, store, "PKCS12", "pos", TestCertificates.PASSWORD);
        assertTrue(util.verifySign(data, signature, cer));
        // Changing one field of the signed data must make the same signature fail.
        assertFalse(util.verifySign("amount=99.50".getBytes("UTF-8"), signature, cer));
        // The CA certificate holds a different public key from the one that signed, so
        // verification fails.
        assertFalse(util.verifySign(data, signature, caCer));

        String other = TestCertificates.create("other", null).writeCertificate(tmp.newFile("o.cer")).getPath();
        assertFalse(util.verifyCertificate(other, cer));
        assertFalse(util.verifyCertificate(tmp.getRoot() + "/none.cer", cer));
        // The terminal certificate is not yet past its end date, so a date three days ahead must
        // fall outside its validity for this check to fail.
        assertFalse(util.verifyCertificate(new Date(System.currentTimeMillis() + 3 * 86400000L), cer));
        // A certificate valid only on the first day of the epoch is long expired, though the CA
        // signed it.
        TestCertificates old = TestCertificates.create("old", ca, new Date(0), new Date(86400000L));
        assertFalse(util.verifyCertificate(old.writeCertificate(tmp.newFile("old.cer")).getPath()));
        // A missing input file gives false rather than an exception.
        assertFalse(util.decryptFileByPublicKey(tmp.getRoot() + "/none.enc", tmp.getRoot() + "/x", cer));
    }
}
