/*
 * Stand-in for the file signer (outside code, not shipped with this project). Signs a file with
 * the private key found at the key location, a class path resource as for FileVerifier: a
 * PKCS#8 RSA, DSA or EC key, DER or Base64 text. The signature (SHA256withRSA, SHA256withDSA or
 * SHA256withECDSA) is written to the output file, as Base64 text with setAscii(true). No key
 * ships with this project, and none is made: without one, signing fails.
 */
package com.valvalia.digest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public class FileSigner {

    private boolean ascii;
    private String keyLocation;
    private File file;
    private String outputFile;

    public void setAscii(boolean ascii) {
        this.ascii = ascii;
    }

    public void setKeyLocation(String keyLocation) {
        this.keyLocation = keyLocation;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public void execute() throws IOException, GeneralSecurityException {
        if (file == null || outputFile == null) {
            throw new IllegalStateException("FileSigner: the file and the output file must be set");
        }
        PrivateKey key = (PrivateKey) FileVerifier.key(keyLocation,
                new PKCS8EncodedKeySpec(FileVerifier.readKey(keyLocation)));
        Signature signature = Signature.getInstance(FileVerifier.signatureAlgorithm(key.getAlgorithm()));
        signature.initSign(key);
        signature.update(Files.readAllBytes(file.toPath()));
        byte[] signed = signature.sign();
        if (ascii) {
            signed = (Base64.getMimeEncoder().encodeToString(signed) + "\n").getBytes(StandardCharsets.US_ASCII);
        }
        Files.write(new File(outputFile).toPath(), signed);
    }
}
