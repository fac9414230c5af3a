package com.velrerix.test.io.file;

import com.velrerix.lib.io.file.FileUse;

import org.junit.Test;

public class FileUseTest {

    @Test
    public void test() {
        // The test asserts nothing. It passes as long as the eight add calls throw no exception.
        // Each call is a semicolon-separated row ending in a newline.
        FileUse fileUse = new FileUse(".\\ter\\", "test.csv");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
        fileUse.add("ЫЫ;ііі;вывфыв;фвывы;фывцуцу;вывфывыв;\n");
    }
}
