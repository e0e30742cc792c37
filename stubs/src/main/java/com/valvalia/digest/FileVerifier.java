/*
 * Stand-in for the file signature verifier (outside code, not shipped with this project).
 * Verifies a file against its signature file with the public key found at the key location, a
 * class path resource (looked up through the thread's context class loader, then this class's
 * loader): an X.509 SubjectPublicKeyInfo of an RSA, DSA or EC key, DER or Base64 text (PEM
 * header lines allowed). The signature is SHA256withRSA, SHA256withDSA or SHA256withECDSA, raw
 * bytes or, with setAscii(true), Base64 text. No key ships with this project, and none is made:
 * without one, every verification fails.
 */
package com.valvalia.digest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class FileVerifier {

    static final String[] KEY_ALGORITHMS = {"RSA", "DSA", "EC"};

    private boolean ascii;
    private String keyLocation;
    private File file;
    private File signatureFile;

    public void setAscii(boolean ascii) {
        this.ascii = ascii;
    }

    public void setKeyLocation(String keyLocation) {
        this.keyLocation = keyLocation;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setSignatureFile(File signatureFile) {
        this.signatureFile = signatureFile;
    }

    /**
     * @throws SignatureException when the signature does not match the file
     */
    public void execute() throws IOException, GeneralSecurityException {
        if (file == null || signatureFile == null) {
            throw new IllegalStateException("FileVerifier: the file and the signature file must be set");
        }
        PublicKey key = (PublicKey) key(keyLocation, new X509EncodedKeySpec(readKey(keyLocation)));
        Signature signature = Signature.getInstance(signatureAlgorithm(key.getAlgorithm()));
        signature.initVerify(key);
        signature.update(Files.readAllBytes(file.toPath()));
        byte[] signed = Files.readAllBytes(signatureFile.toPath());
        if (!signature.verify(ascii ? decode(signed) : signed)) {
            throw new SignatureException("The signature " + signatureFile + " does not match " + file);
        }
    }

    /** The public (X509EncodedKeySpec) or private key of the first algorithm that takes it. */
    static Object key(String location, KeySpec spec) throws InvalidKeyException {
        GeneralSecurityException last = null;
        for (int i = 0; i < KEY_ALGORITHMS.length; i++) {
            try {
                KeyFactory factory = KeyFactory.getInstance(KEY_ALGORITHMS[i]);
                return spec instanceof X509EncodedKeySpec ? (Object) factory.generatePublic(spec)
                        : factory.generatePrivate(spec);
            } catch (GeneralSecurityException e) {
                last = e;
            }
        }
        throw new InvalidKeyException("The key at " + location + " is no RSA, DSA or EC key", last);
    }

    static String signatureAlgorithm(String keyAlgorithm) {
        return "SHA256with" + ("EC".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm);
    }

    /** The key bytes at a class path location: DER, or decoded from Base64 text. */
    static byte[] readKey(String location) throws IOException {
        if (location == null) {
            throw new FileNotFoundException("No key location set");
        }
        String path = location.startsWith("/") ? location.substring(1) : location;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(path);
        if (in == null) {
            in = FileVerifier.class.getResourceAsStream("/" + path);
        }
        if (in == null) {
            throw new FileNotFoundException("No key at the key location " + location
                    + " (a class path resource); no key ships with this installation");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] key = bytes.toByteArray();
        return new String(key, StandardCharsets.ISO_8859_1).matches("[-A-Za-z0-9+/=\\s]+") ? decode(key) : key;
    }

    /** Base64 text, without PEM header lines. */
    static byte[] decode(byte[] text) {
        String[] lines = new String(text, StandardCharsets.ISO_8859_1).split("\r?\n");
        StringBuffer base64 = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith("-----")) {
                base64.append(lines[i].trim());
            }
        }
        return Base64.getMimeDecoder().decode(base64.toString());
    }
}
