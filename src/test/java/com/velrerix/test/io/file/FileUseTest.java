/*
 * Checks FileUse against CSV files. Rows appended after a delete are read back as separate lines.
 * In a temporary folder, deleteOldFile removes only the oldest file with the given extension.
 */
package com.velrerix.test.io.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrerix.lib.io.file.FileUse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileUseTest {

    @Test
    public void test() {
        // Each call is a semicolon-separated row ending in a newline; the file starts anew, and
        // only its start carries the byte order mark.
        FileUse fileUse = new FileUse(".\\ter\\", "test.csv");
        fileUse.delete();
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        assertEquals(8, fileUse.readLines().size());
        assertFalse(fileUse.read().contains("\uFEFF"));
    }

    @Test
    public void oldestFileOfTheExtensionIsDeleted() throws Exception {
        File folder = Files.createTempDirectory("logs").toFile();
        File sub = new File(folder, "sub");
        File notes = new File(folder, "notes");
        File old = new File(folder, "old.csv");
        File recent = new File(folder, "new.csv");
        sub.mkdir();
        for (File file : new File[] {notes, old, recent}) {
            file.createNewFile();
        }
        // The folder and the file without an extension get the earliest time, so getting old back
        // from getOldest shows that both are skipped; recent keeps its creation time, which is far
        // later than 2000000 ms.
        sub.setLastModified(1000000);
        notes.setLastModified(1000000);
        old.setLastModified(2000000);
        FileUse fileUse = new FileUse(folder.getPath(), "new.csv");
        // old is placed last in the array, so the result cannot come from its position.
        assertEquals(old, fileUse.getOldest(new File[] {sub, notes, recent, old}, ".csv"));
        assertTrue(fileUse.deleteOldFile(folder.getPath(), ".csv"));
        assertFalse(old.exists());
        // The folder, the notes file and the newer CSV must all survive the deletion.
        assertTrue(recent.exists() && notes.exists() && sub.exists());
    }
}
