/*
 * Adapter that passes archive-reading callbacks straight to the Read panel: the header, row
 * previews, each row with its progress, and the finish signal.
 */
package com.velrerix.reporter;

import com.velrerix.lib.swop.event.IListenerArchive;
import com.velrerix.reporter.view.Read;

public class LsArchive implements IListenerArchive {
	
	private Read read;
	
	public LsArchive(Read read) {
		this.read = read;
	}

	@Override
	public void header(String text) {
		read.header(text);
	}

	@Override
	public void lookRow(long position, String line) {
		read.lookRow(position, line);
	}

	@Override
	public void row(long progress, String line) {
		// Progress is updated before the row is appended, so the panel shows the new position when
		// the line arrives.
		read.setProgress(progress);
		read.row(line);
		
	}

	@Override
	public void finish() {
		read.finish();
		
	}

}
