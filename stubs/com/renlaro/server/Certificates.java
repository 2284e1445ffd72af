/*
 * Stand-in helper for the certificates that AWS IoT issues (the Renlaro cloud hands them out, signed
 * by the broker's key, which the broker then accepts) and for the broker's own: key pairs and
 * certificates made by the JDK's keytool, written out as the PEM texts the app reads (the private
 * key as PKCS#1, the only form the AWS SDK reads).
 */
package com.renlaro.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Base64;

final class Certificates {
    static final String PASSWORD = "standin";

    private Certificates() {
    }

    /** A PKCS12 key store holding a new RSA key and a self-signed certificate for cn, valid for 127.0.0.1. */
    static File create(String cn) throws Exception {
        File store = new File(Files.createTempDirectory("renlaro-cert").toFile(), cn + ".p12");
        keytool("-genkeypair", "-alias", "key", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + cn,
                "-ext", "san=ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD);
        return store;
    }

    /** The certificate of store's key, signed by the key of issuer, as PEM. */
    static String issue(File store, File issuer) throws Exception {
        File request = new File(store.getParentFile(), "request.csr");
        File certificate = new File(store.getParentFile(), "issued.pem");
        keytool("-certreq", "-alias", "key", "-keystore", store.getPath(), "-storepass", PASSWORD, "-file", request.getPath());
        keytool("-gencert", "-alias", "key", "-keystore", issuer.getPath(), "-storepass", PASSWORD, "-infile", request.getPath(),
                "-outfile", certificate.getPath(), "-rfc", "-validity", "3650");
        return new String(Files.readAllBytes(certificate.toPath()), java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool " + args[0] + ": " + out);
        }
    }

    static KeyStore load(File store) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        return ks;
    }

    /** The RSAPrivateKey inside the key's PKCS#8 PrivateKeyInfo, as "RSA PRIVATE KEY". */
    static String privateKeyPem(KeyStore ks) throws Exception {
        byte[] der = ((PrivateKey) ks.getKey("key", PASSWORD.toCharArray())).getEncoded();
        int i = skipHeader(der, 0);          // PrivateKeyInfo SEQUENCE
        i = skip(der, i);                    // version INTEGER
        i = skip(der, i);                    // AlgorithmIdentifier SEQUENCE
        int start = skipHeader(der, i);      // OCTET STRING holding the RSAPrivateKey
        return pem("RSA PRIVATE KEY", Arrays.copyOfRange(der, start, start + length(der, i)));
    }

    static Certificate certificate(KeyStore ks) throws Exception {
        return ks.getCertificate("key");
    }

    private static int skipHeader(byte[] der, int i) {
        int b = der[i + 1] & 0xff;
        return i + 2 + (b < 0x80 ? 0 : b & 0x7f);
    }

    private static int length(byte[] der, int i) {
        int b = der[i + 1] & 0xff;
        if (b < 0x80) {
            return b;
        }
        int len = 0;
        for (int k = 0; k < (b & 0x7f); k++) {
            len = (len << 8) | (der[i + 2 + k] & 0xff);
        }
        return len;
    }

    private static int skip(byte[] der, int i) {
        return skipHeader(der, i) + length(der, i);
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }
}
