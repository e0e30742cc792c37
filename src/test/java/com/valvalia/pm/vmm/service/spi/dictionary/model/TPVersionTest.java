package com.valvalia.pm.vmm.service.spi.dictionary.model;

import junit.framework.TestCase;

/**
 * The release compatibility rule that tech-pack dependencies are checked with.
 */
public class TPVersionTest extends TestCase {

    /**
     * Bounds are inclusive and releases compare part by part as numbers.
     */
    public void testCompatibleBetweenOrOnTheBounds() throws Exception {
        TPVersion version = new TPVersion("5.0", "5.2");
        assertTrue(version.isCompatible("5.1"));
        assertTrue(version.isCompatible("5.2"));
        assertTrue(version.isCompatible("5.0"));
        assertFalse(version.isCompatible("5.3"));
        // Refused because the first part, 4, is below the lower bound's 5, whatever the later
        // parts are.
        assertFalse(version.isCompatible("4.9.9"));
        assertFalse(version.isCompatible("4.11"));
    }

    public void testMalformedVersionIsRefused() throws Exception {
        TPVersion version = new TPVersion("5.0", "5.2");
        // A release with a single part, a non-numeric part or null is answered with false instead
        // of an exception.
        assertFalse(version.isCompatible("5"));
        assertFalse(version.isCompatible("5.x"));
        assertFalse(version.isCompatible(null));
        try {
            // Only the constructor rejects a malformed bound, by throwing
            // InvalidVersionStringException.
            new TPVersion("", "5.2");
            fail("empty release accepted");
        } catch (TPVersion.InvalidVersionStringException expected) {
        }
    }
}
