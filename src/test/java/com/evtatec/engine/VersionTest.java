package com.evtatec.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VersionTest {

    @Test
    public void packsMajorMinorRevisionIntoOneInt() {
        Version v = new Version(7, 3, 5);
        assertEquals(0x07030005, v.getValue());
        assertEquals(7, v.getMajor());
        assertEquals(3, v.getMinor());
        assertEquals(5, v.getRevision());
        assertEquals(v.getValue(), Engine.NATIVE_VERSION);
        assertEquals(v, new Version(0x07030005));
    }

    @Test
    public void parsesAndPrintsMajorMinorRevision() {
        assertEquals(new Version(7, 3, 0), Version.valueOf("7.3"));
        assertEquals("7.3.0", Version.valueOf("7.3").toString());
        assertEquals("12.0.32767", Version.valueOf("12.0.32767").toString());
        for (String bad : new String[] {"7", "7.3.", "a.b", "200.1", "1.2.32768", " 7.3"}) {
            try {
                Version.valueOf(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }
}
