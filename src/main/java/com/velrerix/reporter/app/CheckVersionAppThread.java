package com.velrerix.reporter.app;

import com.velrerix.reporter.res.lang.Language;
import com.velrerix.reporter.view.DialogAbout;

import java.util.Map;

import javax.swing.JOptionPane;

/**
 * The Class CheckVersionAppThread.
 */
public class CheckVersionAppThread extends Thread {
	private String url = "";
	
	public CheckVersionAppThread(String url) {		
		this.url = url;
	}
	
	@Override
	public void run() {
		// Returns null when the remote version is not newer than the installed one, and then only
		// the no-update dialog is shown. A version file that cannot be fetched or read throws, and
		// the no-connection message is shown instead.
		Map<String, String> version;
		try {
			version = ver.getVersionOutDate(url);
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(null, getString("show_no_connection"), getString("dialog_error_title"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (version != null) {
			Object[] options = {getString("title_dialog_update"),
					getString("dialogs_cancel")};
						
			StringBuilder buf = new StringBuilder(); 
			buf.append(getString("title_dialog_update_message"));
			buf.append(' ');
			// Joins mainversion, subversion, build and date in NODE order; for example, 2, 5 and
			// 17 give "2.5.17 (date)".
			buf.append(version.get(ver.NODE[0]));
			buf.append('.');
			buf.append(version.get(ver.NODE[1]));
			buf.append('.');
			buf.append(version.get(ver.NODE[2]));
			buf.append(" (");
			buf.append(version.get(ver.NODE[3]));
			buf.append(')');					
			
			int num = JOptionPane.showOptionDialog(null, buf.toString(), getString("dialogs_attention"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options,  options[0]);
			// Index 0 is the first option, the update button; closing the dialog returns -1, so
			// only that button opens the page and exits.
			if(num == 0) {
				DialogAbout.openPage("http://vendor.example/soft/Reporter.php");
				System.exit(0);
			}
		}
		else {
			Object[] options = {"Ok"};
			JOptionPane.showOptionDialog(null, getString("title_dialog_not_update"), getString("dialogs_attention"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options,  options[0]);
		}
	}
	
	/**
	 * Method get language.
	 *
	 * @param val value
	 * @return the string
	 */
	private String getString(String val) {
		return Language.getInstance().getMessages().getString(val);
	}
}
