/*
 * Builds RSA key pairs with X.509 certificates, either self-signed or signed by another
 * TestCertificates, optionally naming IP addresses as subject alternative names. Each instance
 * keeps its key pair and certificate in public final fields, and a chain is formed by passing one
 * instance as the issuer of the next create call. writeKeyStore and writeCertificate then put an
 * instance on disk, as a password-protected PKCS12 store or as the bare DER certificate.
 */
package com.dralero.smartpos.util;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Test helper: an RSA-1024 key with a certificate, written as a PKCS12 store and a DER file. */
public final class TestCertificates {

    /**
     * Protects both the store and its private key entry, so a reader opens either with this one
     * value.
     */
    public static final String PASSWORD = "secret";

    public final KeyPair keys;
    public final X509Certificate certificate;

    private TestCertificates(KeyPair keys, X509Certificate certificate) {
        this.keys = keys;
        this.certificate = certificate;
    }

    /**
     * A certificate for cn, signed by issuer, or by itself when issuer is null, valid from notBefore to notAfter,
     * naming the server addresses ips (subjectAltName) as a server's certificate does.
     */
    public static TestCertificates create(String cn, TestCertificates issuer, Date notBefore, Date notAfter, String... ips) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // encoded as O then CN, so that the name reads "CN=..., O=Test"
        X500Name subject = new X500Name("O=Test, CN=" + cn);
        // For a signed certificate, the issuer name is taken from the issuer's encoded subject, so
        // it matches that certificate byte for byte, including the O-then-CN order.
        X500Name issuerName = issuer == null ? subject : X500Name.getInstance(issuer.certificate.getSubjectX500Principal().getEncoded());
        // The serial comes from System.nanoTime, so certificates made one after another get
        // different serials.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName,
                BigInteger.valueOf(System.nanoTime()), notBefore, notAfter, subject, keys.getPublic());
        if (ips.length > 0) {
            GeneralName[] names = new GeneralName[ips.length];
            for (int i = 0; i < ips.length; i++) {
                names[i] = new GeneralName(GeneralName.iPAddress, ips[i]);
            }
            // The extension is non-critical (false), and each address is given as text to be
            // encoded as an iPAddress entry.
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        }
        // Signing with the issuer's private key is what links this certificate to the issuer's; a
        // self-signed one uses its own key.
        KeyPair signer = issuer == null ? keys : issuer.keys;
        X509Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())));
        return new TestCertificates(keys, certificate);
    }

    public static TestCertificates create(String cn, TestCertificates issuer, String... ips) throws Exception {
        long now = System.currentTimeMillis();
        // 86400000 ms is 24 hours, so the certificate is valid from a day before the call to a day
        // after it.
        return create(cn, issuer, new Date(now - 86400000L), new Date(now + 86400000L), ips);
    }

    /** The key and its certificate under alias, and the extra certificates as trusted entries. */
    public File writeKeyStore(File file, String alias, TestCertificates... trusted) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty store in memory before entries are added.
        store.load(null, null);
        // The key's chain holds only its own certificate, even when an issuer signed it.
        store.setKeyEntry(alias, keys.getPrivate(), PASSWORD.toCharArray(), new Certificate[]{certificate});
        for (int i = 0; i < trusted.length; i++) {
            // Trusted certificates are aliased trusted0, trusted1 and so on, in argument order.
            store.setCertificateEntry("trusted" + i, trusted[i].certificate);
        }
        FileOutputStream out = new FileOutputStream(file);
        store.store(out, PASSWORD.toCharArray());
        out.close();
        return file;
    }

    public File writeCertificate(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // getEncoded gives the DER bytes, written without any PEM wrapping.
        out.write(certificate.getEncoded());
        out.close();
        return file;
    }
}
