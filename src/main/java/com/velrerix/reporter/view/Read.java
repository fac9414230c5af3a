/*
 * Swing panel that lets the user pick an output path, choose a start and an end record number,
 * preview those two records and run reading of an archive through an IController. Field edits push
 * the path to the controller and ask for previews through preview(), which subtracts one. The
 * controller's replies come back through lookRow, which fills the two result areas. update()
 * switches the panel between error, reading and stopped modes from the controller status, and
 * updateFieldEnd keeps the field limits in step with the record count. A read is launched from the
 * progress line, rows arrive through row() and setProgress(), and finish() closes the file and
 * shows a dialog that can open the produced path.
 */
package com.velrerix.reporter.view;

import com.velrerix.reporter.controller.IController;
import com.velrerix.reporter.model.ListenerSettings;
import com.velrerix.reporter.res.img.Icon;
import com.velrerix.reporter.res.lang.Language;
import com.velrerix.reporter.settings.Settings;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class Read extends JPanel implements ActionListener {

	private static final long serialVersionUID = -5232506920085355172L;
	/**
	 * Output path; it is pushed to the controller on focus loss, on Enter and after a browse
	 * choice.
	 */
	private static JTextField textFieldAddress;
	private static JLabel browse;
	private static JLabel open;
	private static JTextField textFieldStart;
	private JTextArea jlStartResult;
	private static JTextField textFieldEnd;
	private JTextArea jLabelEndResult;

	/**
	 * Its adapter, set up in the constructor, is what starts and stops reading from this panel.
	 */
	private static ArchiveProgressLine archiveProgressLine;
	/**
	 * Path returned by contr.startRead; the completion dialog's open button uses it, and it stays
	 * empty until a read has been started.
	 */
	private static String pathFile = "";

	// minimum number of elements that can be uploaded
	private static final int DEF_FIRST_RECORD = 1;

	// default max elements to be read for the archive (default)
	private static final int DEF_END_RECORD = 999999;

	private IController contr;

	/**
	 * The controller is stored before anything else because preview() and the listener
	 * registration below both go through it.
	 */
	public Read(IController controller) {

		// initialized logic controller
		this.contr = controller;

		// Initial value element number of the first
		this.idFirst = DEF_FIRST_RECORD;
		// Request the preview of the first record
		preview(idFirst);

		// created listener ListenerSettings,
		// to be notified when you save changes made by the user
		// in the settings window and to apply the settings
		controller.addListenerSettings(listenerSettings);

		// Label used as a button; hovering swaps between the normal and the selected icon.
		browse = new JLabel();
		browse.setIcon(Icon.createIcon("browse_icon.png"));
		browse.setToolTipText(getString("overview"));
		browse.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				browse.setIcon(Icon.createIcon("browse_select_icon.png"));
			}

			public void mouseExited(MouseEvent e) {
				browse.setIcon(Icon.createIcon("browse_icon.png"));
			}

			public void mousePressed(MouseEvent e) {
				// The check keeps the chooser from opening while the label is disabled during
				// reading or in error mode.
				if (browse.isEnabled()) {
					JFileChooser dialog = new JFileChooser();
					dialog.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					dialog.setApproveButtonText(getString("choose"));
					dialog.setDialogTitle(getString("choose_directory"));
					dialog.setDialogType(JFileChooser.OPEN_DIALOG);
					dialog.setCurrentDirectory(new File(textFieldAddress.getText()));

					// A throwaway Frame is used as the dialog parent only to give the chooser the
					// application icon, and it is disposed as soon as the modal dialog returns.
					Frame window = new Frame();
					window.setIconImage(Icon.createIcon("main.png").getImage());
					int actionDialog = dialog.showOpenDialog(window);
					window.dispose();
					if (actionDialog == JFileChooser.APPROVE_OPTION) {
						// The chosen file or directory replaces the field text and goes to the
						// controller; settings are saved only by the field's own focus and Enter
						// handlers.
						textFieldAddress.setText(dialog.getSelectedFile().toString());
						contr.setPath(textFieldAddress.getText());
					}
				}
			}
		});

		// path field
		textFieldAddress = new Hint(getString("path_to_file"));
		// Fixing the preferred size to the size computed for the hint keeps later text changes
		// from resizing the field in the layout.
		Dimension dim = textFieldAddress.getPreferredSize();
		textFieldAddress.setPreferredSize(dim);
		textFieldAddress.setText(Settings.getInstance().getPath());
		// Losing focus and pressing Enter do the same thing: push the path and persist settings.
		textFieldAddress.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				contr.setPath(textFieldAddress.getText());
				contr.saveSettings();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		textFieldAddress.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				contr.setPath(textFieldAddress.getText());
				contr.saveSettings();
			}
		});

		open = new JLabel();
		open.setIcon(Icon.createIcon("open_icon.png"));
		open.setToolTipText(getString("open"));
		open.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				open.setIcon(Icon.createIcon("open_select_icon.png"));
			}

			public void mouseExited(MouseEvent e) {
				open.setIcon(Icon.createIcon("open_icon.png"));
			}

			public void mousePressed(MouseEvent e) {
				if (open.isEnabled()) {
					// Opens whatever the path field currently holds, which may be a file or a
					// folder.
					openPath(textFieldAddress.getText());
				}
			}
		});

		// archive start recording field number
		JLabel labelStart = new JLabel(getString("records_start"));
		textFieldStart = new JTextField();
		textFieldStart.setColumns(4);
		textFieldStart.addFocusListener(new FocusListener() {
			// focus lost
			@Override
			public void focusLost(FocusEvent e) {
				// The custom document installed below admits at most six digits, so a non-empty
				// value parses; an empty field is restored to 1 instead of being previewed.
				if (textFieldStart.getText().length() > 0) {
					idFirst = Long.parseLong(textFieldStart.getText());
					preview(idFirst);
				} else {
					textFieldStart.setText(DEF_FIRST_RECORD + "");
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		textFieldStart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				idFirst = Long.parseLong(textFieldStart.getText());
				preview(idFirst);
			}
		});
		dim = textFieldStart.getPreferredSize();
		textFieldStart.setPreferredSize(dim);
		// preview of the start record
		jlStartResult = new JTextArea();
		jlStartResult.setLineWrap(true);
		jlStartResult.setText("");
		jlStartResult.setToolTipText("");
		jlStartResult.setEditable(false);

		// final record number
		JLabel labelEnd = new JLabel(getString("records_stop"));
		textFieldEnd = new JTextField();
		textFieldEnd.setColumns(4);
		// Both fields get the same limits built from the two defaults, and updateFieldEnd and
		// errorMode later move their maximum with setMaxVal.
		textFieldEnd.setDocument(new JTextFieldCustom(6, true, "0123456789", DEF_END_RECORD, DEF_FIRST_RECORD));
		textFieldStart.setDocument(new JTextFieldCustom(6, true, "0123456789", DEF_END_RECORD, DEF_FIRST_RECORD));
		// The initial text is set only after setDocument, because installing a new document
		// replaces whatever text the field held.
		textFieldStart.setText("" + DEF_FIRST_RECORD);
		textFieldEnd.setText("" + DEF_END_RECORD);
		textFieldEnd.addFocusListener(new FocusListener() {
			// focus lost
			@Override
			public void focusLost(FocusEvent e) {
				// An empty field gets the record count; a value above the count is replaced by the
				// count without touching idSecond or previewing. Example: with 500 records, typing
				// 800 leaves 500 in the field and the previous end record still shown.
				long iCount = contr.recordCount();
				if (textFieldEnd.getText().length() == 0) {
					textFieldEnd.setText(iCount + "");
				} else {
					try {
						long siz = Long.parseLong(textFieldEnd.getText());
						// Accept the value only if it does not exceed the current
						// number of records
						if (iCount >= siz) {
							idSecond = siz;
							preview(idSecond);
						} else {
							textFieldEnd.setText(iCount + "");
						}

					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		// Enter applies the same limit check as focus loss, but an empty field does not parse, so
		// it is only printed and nothing changes.
		textFieldEnd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					long siz = Long.parseLong(textFieldEnd.getText());
					long iCount = contr.recordCount();
					// Accept the value only if it does not exceed the current
					// number of records
					if (iCount >= siz) {
						idSecond = siz;
						preview(idSecond);
					} else {
						textFieldEnd.setText(iCount + "");
					}
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
		});
		dim = textFieldEnd.getPreferredSize();
		textFieldEnd.setPreferredSize(dim);

		jLabelEndResult = new JTextArea();
		jLabelEndResult.setText("");
		jLabelEndResult.setToolTipText("");
		jLabelEndResult.setEditable(false);

		archiveProgressLine = new ArchiveProgressLine();
		archiveProgressLine.addListener(new ArchiveProgressLine.IProgressLineAdapter() {

			@Override
			public void startRead() {
				start();
				reading();
			}

			@Override
			public void stopRead() {

			}

			@Override
			public void clear() {
				contr.clear();

			}

			@Override
			public boolean isRead() {
				return contr.isReadArchive();
			}

			@Override
			public void clickAutoStart() {
				archiveProgressLine.setEnabledRead(false);

			}

			@Override
			public void clickAutoStop() {
				readingArchiveStop();
				stop();
			}

			@Override
			public void clickStart() {
				// A manual start disables the whole progress line except its read control.
				archiveProgressLine.setEnabled(false);
				archiveProgressLine.setEnabledRead(true);
			}

			@Override
			public void clickStop() {
				readingArchiveStop();
				stop();
			}

		});

		setBorder(new CompoundBorder(new EmptyBorder(5, 8, 5, 8),
				new TitledBorder(getString("save_archive_in_folder"))));

		// Four rows from top to bottom: path with browse and open, start label with field and
		// preview, end label with field and preview, then the progress line with 140 pixels of
		// space below.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING,
				groupLayout.createSequentialGroup().addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
								.addComponent(archiveProgressLine, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 402,
										Short.MAX_VALUE)
								.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
										.addComponent(textFieldAddress, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
										.addPreferredGap(ComponentPlacement.RELATED).addComponent(browse)
										.addPreferredGap(ComponentPlacement.RELATED).addComponent(open).addGap(10))
								.addGroup(Alignment.LEADING,
										groupLayout.createSequentialGroup()
												.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
														.addComponent(labelStart, GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(labelEnd, GroupLayout.DEFAULT_SIZE, 69,
																Short.MAX_VALUE))
												.addPreferredGap(ComponentPlacement.RELATED)
												.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
														.addComponent(textFieldEnd, GroupLayout.DEFAULT_SIZE, 44,
																Short.MAX_VALUE)
														.addComponent(textFieldStart, GroupLayout.DEFAULT_SIZE, 44,
																Short.MAX_VALUE))
												.addPreferredGap(ComponentPlacement.RELATED)
												.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
														.addComponent(jlStartResult, GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(jLabelEndResult, GroupLayout.DEFAULT_SIZE, 279,
																Short.MAX_VALUE))))
						.addContainerGap()));
		groupLayout
				.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout
						.createSequentialGroup()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(groupLayout.createSequentialGroup().addContainerGap()
										.addComponent(textFieldAddress, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addComponent(browse).addComponent(open))
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE).addComponent(labelStart)
										.addComponent(textFieldStart, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addComponent(jlStartResult, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE).addComponent(labelEnd)
										.addComponent(textFieldEnd, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addComponent(jLabelEndResult, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(archiveProgressLine, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
						.addGap(140)));
		setLayout(groupLayout);

	}

	/**
	 * Passed to createFile when a read starts, so it must be set before the user starts reading.
	 */
	private String header = "";

	// set header
	public void header(String header) {
		this.header = header;
	}

	// finishes reading the archive and closes the output file
	public void finish() {
		// Progress is zeroed first so the deferred completion dialog reports the end field value
		// rather than the last read position. The reset is queued behind the row updates that
		// setProgress posted, so none of them sets the bar back afterwards.
		setProgress(0);
		// The file is closed before the fields are unlocked and the completion dialog is
		// scheduled.
		contr.exitFile();
		readingArchiveCompleted();
	}

	// stop reading the archive
	private void stop() {
		// The controller's read is stopped before its output file is closed.
		contr.stopRead();
		contr.exitFile();
	}

	// Initial value element number of the first
	private long idFirst = 0;

	// Final element number
	private long idSecond = 0;

	// set until the first record has been previewed for the first time
	private boolean flagFirstShow = true;

	// Shows the previewed row in the result field of the matching record number
	public void lookRow(long position, String line) {
		// Row belongs to the start record
		if (idFirst == position) {
			// position is compared with the 1-based numbers held in idFirst and idSecond. The first
			// reply for the start record also requests the last record, which becomes the default
			// end.
			jlStartResult.setText(getString(jlStartResult, line));
			// The tooltip keeps the full untrimmed line, while the area shows the width-limited
			// version.
			jlStartResult.setToolTipText(line);
			// Only the first reply for the start record asks for the last record, so later start
			// previews leave the end choice alone.
			if (flagFirstShow) {
				// On first show, preview the last record as the default end
				idSecond = contr.recordCount();
				preview(idSecond);
				flagFirstShow = false;
			}
		}
		// Not an else branch: when start and end are the same number, for example a single-record
		// archive with both equal to 1, both areas receive the line.
		if (idSecond == position) {
			jLabelEndResult.setText(getString(jLabelEndResult, line));
			jLabelEndResult.setToolTipText(line);
		}
	}

	// Disabling fields and resetting their values
	private void errorMode() {
		// Locks every input, resets both maxima to the default ceiling and restores the default
		// field texts.
		textFieldAddress.setEnabled(false);
		textFieldStart.setEnabled(false);
		textFieldEnd.setEnabled(false);
		browse.setEnabled(false);
		open.setEnabled(false);
		archiveProgressLine.setEnabledCleaner(false);
		archiveProgressLine.setEnabledRead(false);

		((JTextFieldCustom) textFieldEnd.getDocument()).setMaxVal(DEF_END_RECORD);
		((JTextFieldCustom) textFieldStart.getDocument()).setMaxVal(DEF_END_RECORD);

		textFieldEnd.setText(DEF_END_RECORD + "");
		textFieldStart.setText(DEF_FIRST_RECORD + "");
		jLabelEndResult.setText("");
		jLabelEndResult.setToolTipText("");
		textFieldStart.setText(DEF_FIRST_RECORD + "");
		jlStartResult.setText("");
		jlStartResult.setToolTipText("");
		// Zero marks that no record count has been applied, so the next updateFieldEnd moves the
		// end field to the full count.
		count = 0;

	}

	// Disabling fields
	private void readingMode() {
		// Same lockdown as reading(), used when the controller reports START.
		textFieldAddress.setEnabled(false);
		textFieldStart.setEnabled(false);
		textFieldEnd.setEnabled(false);
		browse.setEnabled(false);
		open.setEnabled(false);
		archiveProgressLine.setEnabledCleaner(false);
		archiveProgressLine.setEnabledRead(false);

	}

	// Enable fields when the controller is stopped
	private void modeStop() {

		// Editability is restored as well as the enabled state, which is the difference from
		// readingArchiveStop.
		if (textFieldAddress.isEditable() == false) {
			textFieldAddress.setEditable(true);
		}
		if (textFieldStart.isEditable() == false) {
			textFieldStart.setEditable(true);
		}
		if (textFieldEnd.isEditable() == false) {
			textFieldEnd.setEditable(true);
		}
		if (browse.isEnabled() == false) {
			browse.setEnabled(true);
		}
		if (open.isEnabled() == false) {
			open.setEnabled(true);
		}

		textFieldAddress.setEnabled(true);
		textFieldStart.setEnabled(true);
		textFieldEnd.setEnabled(true);
		archiveProgressLine.setEnabledRead(true);
		archiveProgressLine.setEnabledCleaner(true);
		archiveProgressLine.setEnabled(true);

	}

	// Changes that occur at the end of reading.
	private void readingArchiveCompleted() {

		// Resets the bar, unlocks the inputs and clears the read icon at the end of a read.
		if (getProgressValue() != 0) {
			setProgressValue(0);
		}

		textFieldAddress.setEnabled(true);
		textFieldStart.setEnabled(true);
		textFieldEnd.setEnabled(true);
		browse.setEnabled(true);
		open.setEnabled(true);
		archiveProgressLine.setEnabled(true);
		archiveProgressLine.clearIconRead();
		// Because the dialog runs later on the event thread, it reads the start and end fields
		// after updateFieldEnd below may already have rewritten them.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showDialog();
			}
		});
		updateFieldEnd(contr.recordCount());
	}

	// Re-enables fields when reading is stopped from the progress line.
	private void readingArchiveStop() {

		// Unlocks every input and clears the bar after a manual or automatic stop.
		textFieldAddress.setEnabled(true);
		textFieldStart.setEnabled(true);
		textFieldEnd.setEnabled(true);
		browse.setEnabled(true);
		open.setEnabled(true);
		archiveProgressLine.setEnabledRead(true);
		archiveProgressLine.setEnabledCleaner(true);
		archiveProgressLine.setEnabled(true);
		if (getProgressValue() != 0) {
			setProgressValue(0);
		}
	}

	// Disabling fields while reading
	private void reading() {

		textFieldAddress.setEnabled(false);
		textFieldStart.setEnabled(false);
		textFieldEnd.setEnabled(false);
		browse.setEnabled(false);
		open.setEnabled(false);
		archiveProgressLine.setEnabledCleaner(false);
		archiveProgressLine.setEnabledRead(false);
	}

	/**
	 * Record count last applied to the range fields; zero means none has been applied yet.
	 */
	private long count = 0;
	/**
	 * Set by the ERROR branch and by the settings listener; the next update() that gets past the
	 * switch re-previews both records and clears it.
	 */
	private boolean refreshPreviewFields = false;

	/**
	 * update view
	 */
	public void update() {
		// Stays 0 unless the status is STOP, so for a status not listed below, a nonzero count
		// makes updateFieldEnd run with 0.
		long lCount = 0;

		switch (contr.getStatus()) {
		case ERROR:
			archiveProgressLine.clearIconRead();
			if (getProgressValue() != 0) {
				setProgressValue(0);
			}
			// On error the read is stopped, the file is closed, the inputs are locked, and
			// idSecond is cleared so the next STOP picks the record count again.
			stop();
			errorMode();
			refreshPreviewFields = true;
			idSecond = 0;
			return;
		case START:
			readingMode();
			// Clearing idSecond makes the following STOP default the end record to the record
			// count.
			idSecond = 0;
			return;
		case STOP:
			lCount = contr.recordCount();

			// An end that was never chosen becomes the last record.
			if (idSecond == 0) {
				idSecond = contr.recordCount();
			}
			// An archive with no records is handled like an error; otherwise the inputs are
			// unlocked only when the controller is no longer reading.
			if (lCount == 0) {
				errorMode();
				return;
			} else {
				if (!contr.isReadArchive()) {
					modeStop();
				}
			}
			break;

		default:
			break;
		}

		// Range fields are refreshed only when the record count has changed since the last time it
		// was applied.
		if (count != lCount) {
			updateFieldEnd(lCount);
		}
		if (refreshPreviewFields) {
			preview(idFirst);
			preview(idSecond);
			refreshPreviewFields = false;
		}
	}

	// Updates the limits and values of the record range fields
	private void updateFieldEnd(long ncount) {

		// The start value survives only if it parses and lies below the record count; otherwise it
		// falls back to 1. Example with 100 records: a start of 150 becomes 1, a start of 50
		// stays.
		int startValue = DEF_FIRST_RECORD;

		try {
			startValue = Integer.parseInt(textFieldStart.getText());

			if (startValue >= (int) contr.recordCount()) {
				startValue = DEF_FIRST_RECORD;
			}
		} catch (NumberFormatException e) {
			startValue = DEF_FIRST_RECORD;
		}

		((JTextFieldCustom) textFieldEnd.getDocument()).setMaxVal((int) contr.recordCount() + 1);
		((JTextFieldCustom) textFieldStart.getDocument())
				.setMaxVal((int) contr.recordCount() == 1 ? (int) contr.recordCount() : (int) contr.recordCount() - 1);

		textFieldStart.setText(startValue + "");

		// The end follows a new count only if it was tracking the old count or no count had been
		// applied yet. Example: the count grows from 100 to 120 while the end is 100, so the end
		// becomes 120 and record 120 is previewed; an end of 50 would be kept.
		if (idSecond == count && count != 0) {
			textFieldEnd.setText(ncount + "");
			idSecond = contr.recordCount();
			preview(idSecond);
		} else if (count == 0) {
			textFieldEnd.setText(ncount + "");
			idSecond = contr.recordCount();
			preview(idSecond);
		}
		count = ncount;
	}

	// listener that will respond when you save the settings
	private ListenerSettings listenerSettings = new ListenerSettings() {

		// previews are refreshed on the next update
		public void update() {
			// Only raises the flag; the previews themselves are requested the next time update()
			// runs.
			refreshPreviewFields = true;
		}
	};

	// Dialog shown when reading the archive is completed
	private void showDialog() {

		String fStart = textFieldStart.getText();
		String fEnd = textFieldEnd.getText();

		long start = 0;
		long finish = 0;

		// An unparsable start is reported as 0.
		try {
			start = Long.parseLong(fStart);
		} catch (NumberFormatException ex) {
			start = 0;
		}
		try {
			// A nonzero progress reports where reading stopped; finish() zeroes progress first, so
			// after a completed read the end field is reported. An unparsable end gives 0.
			finish = (progress == 0) ? Long.parseLong(fEnd) : progress;
		} catch (NumberFormatException ex) {
			finish = 0;
		}

		// Option index 0 is the open button, so only that choice opens the produced file; closing
		// the dialog returns -1 and does nothing.
		Object[] options = { getString("open"), getString("dialogs_ok") };

		StringBuilder buf = new StringBuilder();
		buf.append(getString("archive_read_1"));
		buf.append(' ');
		buf.append(start);
		buf.append(' ');
		buf.append(getString("archive_read_2"));
		buf.append(' ');
		buf.append(finish);
		int num = JOptionPane.showOptionDialog(null, buf.toString(), getString("archive"), JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, options, null);

		if (num == 0) {
			openPath(pathFile);
		}
	}

	// trims the end of the string, which goes beyond the boundaries of the output
	// field
	private String getString(JTextArea area, String val) {
		// Newlines are removed and tabs become semicolons. The prefix then grows one character at
		// a time until it measures over 350 pixels, and the last prefix that fit gets "..."
		// appended. Example: if 40 characters fit and the 41st crosses the limit, 40 characters
		// plus the ellipsis are returned.
		String newText = "";
		val = val.replaceAll("\\n", "");
		val = val.replaceAll("\\t", ";");
		// The bound is inclusive so the whole string is measured too; a string that fits is
		// returned unchanged, without an ellipsis.
		for (int i = 0; i <= val.length(); i++) {
			String text = val.substring(0, i);
			Graphics gra = area.getGraphics();
			FontMetrics fm = gra.getFontMetrics();
			int width = fm.stringWidth(text);
			if (width > 350) {
				newText = newText + "...";
				break;
			} else {
				newText = text;
			}
		}
		return newText;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

	}

	// Opens the file or folder with the system application, if it exists.
	private static void openPath(String path) {
		// A path that does not exist is silently ignored; an IOException from the desktop
		// application is only printed.
		try {
			File file = new File(path);
			if (file.exists()) {
				Desktop.getDesktop().open(file);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * resets the progress bar and disables its progress display
	 */
	public void stopLog() {
		// Resets the bar and turns its progress display off, changing each only if it is not
		// already in that state.
		if (getProgressValue() != 0) {
			setProgressValue(0);
		}
		if (archiveProgressLine.isProgressEnabled() == true) {
			archiveProgressLine.setProgressEnabled(false);
		}
	}

	// requests the preview of the record with the given 1-based number
	private void preview(long id) {
		// Converts the panel's 1-based record number to the controller's 0-based index, so record
		// 1 is requested as 0.
		contr.preview(id - 1);
	}

	// is called when you click on the start logging
	private void start() {
		// A 0 in either field is replaced and written back: the start becomes 1 and the end
		// becomes the record count. The path from startRead is kept for the completion dialog, and
		// the output file is then created with the current header.
		try {
			long start = Long.parseLong(textFieldStart.getText());
			long end = Long.parseLong(textFieldEnd.getText());
			if (start == 0) {
				start = DEF_FIRST_RECORD;
				textFieldStart.setText(start + "");
			}
			if (end == 0) {
				end = contr.recordCount();
				textFieldEnd.setText(end + "");
			}
			String fileAddress = textFieldAddress.getText();
			pathFile = contr.startRead(fileAddress, start, end);
			contr.createFile(header);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}

	// last reported reading position
	private long progress = 0;

	/**
	 * The position is stored at once, while the bar is updated later on the event thread.
	 */
	public void setProgress(long progress) {
		// progress - actual value
		this.progress = progress;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (progress == 0) {
					if (getProgressValue() != 0) {
						setProgressValue(0);
					}
				}

				else {
					try {
						long first = Long.parseLong(textFieldStart.getText());
						long second = Long.parseLong(textFieldEnd.getText());
						// Percent of the chosen range already read. Example: start 1, end 201,
						// position 101 gives max 200, prog 100 and num 2.0, so the bar shows 50.
						final int max = (int) (second - first);
						int prog = (int) (progress - first);
						final float num = ((float) max) / 100;
						if (getProgressValue() != (int) (prog / num)) {
							setProgressValue((int) (prog / num));
						}
					} catch (NumberFormatException ex) {
					}
				}
			}
		});
	}

	// writes a row to the output file
	public void row(String str) {
		// Each delivered row is written straight to the output file through the controller.
		contr.writeFile(str);
	}

	// percent of the widget reading the archive
	public void setProgressValue(int n) {
		// Value in percent, as computed by setProgress.
		archiveProgressLine.setProgressValue(n);
	}

	public int getProgressValue() {
		return archiveProgressLine.getProgressValue();
	}

	// localized message for the given key
	private static String getString(String val) {
		// Looks up the key in the current language's message bundle.
		return Language.getInstance().getMessages().getString(val);
	}

}
