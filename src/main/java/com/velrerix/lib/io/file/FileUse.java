/*
 * Reads and writes one text file in UTF-8 with a byte order mark, and measures, ages and prunes
 * files in folders. The constructor fixes the target file; write replaces it, add appends, and
 * read or readLines decode it through UnicodeReader. The folder helpers take their own paths and
 * do not touch the target file.
 */
package com.velrerix.lib.io.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Файл должен быть в кодировке UTF-8.
 *
 */
public class FileUse {

    private File file = null;
    private String path = "";

    /**
     * folder must not be empty, since its last character is taken. A missing separator is appended
     * and the folder is created if absent.
     */
    public FileUse(String folder, String fileName) {
	path = folder;
	String sep = path.substring(path.length() - 1, path.length());
	if (!File.separator.equals(sep)) {
	    path += File.separator;
	}

	File fol = new File(path);
	if (!fol.exists()) {
	    fol.mkdirs();
	}
	file = new File(path + fileName);
    }

    /**
     * Manual exercise loop: each pass creates an empty test file, deletes it, then repeatedly
     * reads it and sums folder sizes, printing the results; the reads therefore see a missing file
     * and return "".
     */
    public static void main(String[] args) {

	for (int c = 0; c < 10000; c++) {

	    FileUse fileUse = new FileUse(".\\ter\\", "test.txt");

	    fileUse.write("");
	    fileUse.delete();

	    for (int w = 0; w < 10000; w++) {
		String f = fileUse.read();
		List<String> s = fileUse.readLines();

		long fileSize = fileUse.fileSize();
		long fSize = fileUse.getFolderSize(".", null);
		long fSizeText = fileUse.getFolderSize(".", "txt");

		System.out.println("----------read ArrayList--------");
		for (int i = 0; i < s.size(); i++) {
		    System.out.println(i + " # " + s.get(i));
		}

		System.out.println("read " + f);
		System.out.println("File size = " + fileSize);
		System.out.println("getFolderSize NULL = " + fSize);
		System.out.println("getFolderSize txt = " + fSizeText);
	    }
	}
    }

    public void add(String value) {
	write(value, true);
    }

    public boolean delete() {
	if (file.delete()) {
	    return true;
	}
	return false;
    }

    /**
     * Returns false when path is a file or an exception is thrown; otherwise deletes the oldest
     * file with the given extension, dot included, if one exists, and returns true even when
     * nothing was deleted.
     */
    public boolean deleteOldFile(String path, String extension) {
	try {

	    File file = new File(path);
	    if (file.isFile()) {
		return false;
	    }

	    File[] subFiles = file.listFiles();

	    File del = getOldest(subFiles, extension);

	    if (del != null) {
		del.delete();
	    }

	    return true;
	} catch (Exception ex) {
	    return false;
	}
    }

    public long fileSize() {
	long length = file.length();
	return length;
    }

    /**
     * Sums file lengths below dir recursively; listFiles giving null, as for a path that is not a
     * readable directory, counts as 0.
     */
    private long folderSize(File dir, String extension) {

	long size = 0;

	if (dir.isFile()) {
	    return dir.length();
	}

	File[] subFiles = dir.listFiles();

	if (subFiles == null) {
	    return 0;
	}

	for (File file : subFiles) {

	    // With an extension, only entries whose name ends in "." + extension count, so a subfolder
	    // is descended only if its own name carries that extension; with "txt", "a.txt" counts and
	    // "b.log" does not.
	    if (extension != null) {

		int dotPos = file.getName().lastIndexOf('.');
		if (dotPos == -1) {
		    continue;
		}

		String ext = file.getName().substring(dotPos);

		if (ext.equals("." + extension)) {
		    if (file.isFile()) {

			size += file.length();
		    } else {
			size += folderSize(file, extension);
		    }
		}

	    } else {
		if (file.isFile()) {
		    size += file.length();
		} else {
		    size += folderSize(file, extension);
		}
	    }
	}

	return size;
    }

    public long getFolderSize(String path, String extension) {
	File file = new File(path);
	return folderSize(file, extension);
    }

    /**
     * The extension is compared with its dot, e.g. ".txt", unlike folderSize, which adds the dot
     * itself. Only files count; a name without a dot has the extension "". Returns null when no
     * file matches.
     */
    public File getOldest(File[] files, String extension) {

	if (files == null || files.length == 0) {
	    return null;
	}

	File oldest = null;

	for (File file : files) {
	    if (file.isFile()) {

		int dotPos = file.getName().lastIndexOf('.');
		String ext = dotPos == -1 ? "" : file.getName().substring(dotPos);

		if (extension != null) {
		    if (ext.equals(extension)) {

			if (oldest == null || file.lastModified() < oldest.lastModified()) {
			    oldest = file;
			}
		    }
		} else {
		    if (oldest == null || file.lastModified() < oldest.lastModified()) {
			oldest = file;
		    }
		}
	    }
	}

	return oldest;
    }

    /**
     * True only when the file exists, the two timestamps differ and the file is readable.
     */
    public boolean isModifiedFile(long oldData, long newData) {
	if (!file.exists()) {
	    return false;
	}

	if (newData == oldData) {
	    return false;
	}

	if (file.canRead()) {
	    return true;
	} else {
	    return false;
	}
    }

    public long lastModified() {
	return file.lastModified();
    }

    /**
     * Lines are joined with the platform line separator and no trailing one, so lines "a" and "b"
     * give "a", separator, "b"; a missing or unreadable file gives "".
     */
    public String read() {
	StringBuilder content = new StringBuilder();
	String str = "";
	List<String> lines = null;
	InputStream targetStream;
	try {
	    lines = new ArrayList<>();
	    targetStream = new FileInputStream(file);
	    BufferedReader br = new BufferedReader(new UnicodeReader(targetStream, "UTF-8"));
	    str = "";
	    while ((str = br.readLine()) != null) {
		lines.add(str);
	    }
	    br.close();
	    for (int iter = 0; iter < lines.size(); iter++) {
		content.append(lines.get(iter));
		if (iter < lines.size() - 1) {
		    content.append(System.getProperty("line.separator"));
		}
	    }
	} catch (IOException e) {
	    return "";
	}
	return content.toString();
    }

    public List<String> readLines() {

	List<String> content = new ArrayList<>();
	// An empty read gives a list holding one empty string, not an empty list.
	String[] lines = read().split(System.getProperty("line.separator"));
	for (String item : lines) {
	    content.add(item);
	}
	return content;
    }

    public void write(String value) {
	write(value, false);
    }

    private void write(String value, boolean append) {
	try {
	    FileOutputStream fos = new FileOutputStream(file.getAbsoluteFile(), append);
	    // The UTF-8 BOM starts the file, so an add() to a file that has content writes none.
	    byte[] bom = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
	    // Opening in append mode does not truncate, so file.length() here still reflects the
	    // existing content.
	    if (!append || file.length() == 0) {
		fos.write(bom);
	    }
	    Writer out = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
	    try {
		out.write(value);
		out.flush();
	    } finally {
		out.close();
	    }

	} catch (IOException ex) {
	    // Failures are printed and rethrown unchecked, so write and add fail loudly while read
	    // returns "".
	    ex.printStackTrace();
	    throw new RuntimeException(ex);
	}
    }
}
