package com.valvalia.pm.vmm.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Loads the XML files of one directory as JDOM documents. External entities (DTDs) are not
 * resolved.
 */
public class XMLFileLoader {

    private final File dir;

    public XMLFileLoader(File dir) {
        this.dir = dir;
    }

    /**
     * Loads the named file of the directory.
     * @return the document, or null when the file does not exist
     * @throws IllegalStateException if the file cannot be read or parsed
     */
    public Document load(String fileName) {
        File file = new File(dir, fileName);
        // A directory or a missing path gives null, not an error.
        if (!file.isFile())
            return null;
        SAXBuilder builder = new SAXBuilder();
        // Every external entity, the DTD included, reads as empty input. No file or network access
        // is made, and parsing does not need the DTD to be present.
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new ByteArrayInputStream(new byte[0]));
            }
        });
        try {
            return builder.build(file);
        } catch (JDOMException e) {
            // Unchecked, with the JDOM or I/O exception kept as the cause.
            throw new IllegalStateException("Unable to parse " + file + ": " + e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * Loads the named files of the directory, in the same order (null for a missing file).
     */
    public Document[] load(String[] fileNames) {
        // The result always has fileNames.length slots, e.g. [a.xml, b.xml] with b.xml missing
        // gives [document, null].
        Document[] documents = new Document[fileNames.length];
        for (int i = 0; i < fileNames.length; i++)
            documents[i] = load(fileNames[i]);
        return documents;
    }
}
