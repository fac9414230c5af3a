/*
 * Decodes a byte stream as characters, picking the charset from a leading byte-order mark. Nothing
 * is read at construction. The first read calls init, which peeks up to three bytes through a
 * 3-byte pushback buffer and then builds the InputStreamReader that later reads use.
 */
package com.velrerix.lib.io.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reader that skips a leading byte-order mark and decodes the rest in the encoding the mark names,
 * or in the default encoding when there is none.
 */
public class UnicodeReader extends Reader {

	private final PushbackInputStream input;

	private final String defaultEncoding;

	private InputStreamReader reader;

	public UnicodeReader(InputStream in, String defaultEncoding) {
		this.input = new PushbackInputStream(in, 3);
		this.defaultEncoding = defaultEncoding;
	}

	private void init() throws IOException {
		if (reader != null)
			return;
		byte[] bom = new byte[3];
		int n = input.readNBytes(bom, 0, 3);
		String encoding = defaultEncoding;
		int skip = 0;
		if (n == 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF) {
			encoding = "UTF-8";
			skip = 3;
		} else if (n >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF) {
			encoding = "UTF-16BE";
			skip = 2;
		} else if (n >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE) {
			encoding = "UTF-16LE";
			skip = 2;
		}
		// Bytes after the mark go back to the stream. For example, FE FF 00 41 gives n 3 and skip
		// 2, so 00 is unread and the reader decodes 00 41.
		if (n > skip)
			input.unread(bom, skip, n - skip);
		reader = new InputStreamReader(input, encoding);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		init();
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		input.close();
	}
}
