package com.valvalia.digest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;

import junit.framework.TestCase;

/**
 * Signs and verifies with a key pair made in memory and served by a class loader of the test
 * only; no key is written anywhere.
 */
public class FileVerifierTest extends TestCase {

    public void testRefusesAChangedFile() throws Exception {
        final KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        ClassLoader keys = new ClassLoader(getClass().getClassLoader()) {
            public InputStream getResourceAsStream(String name) {
                return name.equals("k/P") ? new ByteArrayInputStream(pair.getPublic().getEncoded())
                        : name.equals("k/K") ? new ByteArrayInputStream(pair.getPrivate().getEncoded()) : null;
            }
        };
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        File data = File.createTempFile("techpack", ".xml");
        File sig = new File(data.getPath() + ".signature");
        try {
            Thread.currentThread().setContextClassLoader(keys);
            Files.write(data.toPath(), "<techpack/>".getBytes("UTF-8"));
            FileSigner signer = new FileSigner();
            signer.setAscii(true);
            signer.setKeyLocation("/k/K");
            signer.setFile(data);
            signer.setOutputFile(sig.getPath());
            signer.execute();
            FileVerifier verifier = new FileVerifier();
            verifier.setAscii(true);
            verifier.setKeyLocation("/k/P");
            verifier.setFile(data);
            verifier.setSignatureFile(sig);
            verifier.execute();
            Files.write(data.toPath(), "<techpack a='1'/>".getBytes("UTF-8"));
            try {
                verifier.execute();
                fail("a changed file passed");
            } catch (SignatureException expected) {
            }
        } finally {
            Thread.currentThread().setContextClassLoader(old);
            data.delete();
            sig.delete();
        }
    }
}
