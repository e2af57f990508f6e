/*
 * Builds a zip in a temporary folder with two ordinary entries and two whose names climb out with
 * "..". It unpacks the zip with CommonUtils.unzip into a folder named like the pack. It then
 * checks that the ordinary entries arrive with their content and that the escaping ones are not
 * written beside the target. Each entry's content is its own name, so a file read back can be
 * compared with the path it came from.
 */
package kr.dravevel.moleskinenote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: the helper rules the jobs above rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A language pack is unpacked into its own folder only: entries that point out of it are left out. */
    @Test
    public void unzipKeepsEveryEntryInsideTheTargetFolder() throws Exception {
        File pack = tmp.newFile("de_DE.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            // "../de_DE2/sibling.res" lands in a folder whose name starts with the target's name,
            // so a prefix check on paths alone would let it through.
            for (String name : new String[] {"lk/text.res", "ak.res", "../outside.res", "../de_DE2/sibling.res"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        File target = new File(tmp.getRoot(), "de_DE");

        // unzip still reports success even though two entries are left out.
        assertTrue(CommonUtils.unzip(pack.getPath(), target.getPath()));

        assertEquals("lk/text.res", new String(Files.readAllBytes(new File(target, "lk/text.res").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(target, "ak.res").isFile());
        // The temporary root is the target's parent, where "../" entries would land.
        assertFalse(new File(tmp.getRoot(), "outside.res").exists());
        assertFalse(new File(tmp.getRoot(), "de_DE2").exists());
    }
}
