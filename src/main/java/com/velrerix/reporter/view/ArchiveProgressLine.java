package com.velrerix.reporter.view;

import com.velrerix.reporter.res.img.Icon;
import com.velrerix.reporter.res.lang.Language;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Row with a progress bar and two icon buttons: one toggles reading, the other clears history
 * after a confirmation. Button events go to the IProgressLineAdapter set by addListener.
 */
public class ArchiveProgressLine extends JPanel{

	private static final long serialVersionUID = -1043228346230995259L;

	/**
	 * Each panel has its own three components, and its methods act on them.
	 */
	private JLabel bRead;

	private JLabel bCleaner;

	private JProgressBar progressBar;

	/**
	 * The ArchiveProgressLine constructor
	 */
	public ArchiveProgressLine(){

		bRead = new JLabel();
		bRead.setIcon(Icon.createIcon("upload_archive_icon.png"));
		bRead.setToolTipText(getString("read"));
		bRead.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseEntered(MouseEvent e) {
				if(bRead.isEnabled()){
					// typeBRead is true while reading runs, so hovering shows the stop variant of
					// the icon.
					if(typeBRead){
						bRead.setIcon(Icon.createIcon("upload_archive_stop_select_icon.png"));
					} else
						bRead.setIcon(Icon.createIcon("upload_archive_select_icon.png"));
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if(bRead.isEnabled()){
					if(typeBRead){
						bRead.setIcon(Icon.createIcon("upload_archive_stop_icon.png"));
					}
					else
						bRead.setIcon(Icon.createIcon("upload_archive_icon.png"));
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				if(!bRead.isEnabled()){
					return;
				}

				// The adapter is asked first. Then the icon, tooltip and flag flip, and clickStart
				// or clickStop follows.
				if(!typeBRead){
					adapter.startRead();
					bReadStart();
				} else{
					adapter.stopRead();
					bReadStop();
				}

			}

		});

		bCleaner = new JLabel();
		bCleaner.setIcon(Icon.createIcon("archive_clear_icon.png"));
		bCleaner.setToolTipText(getString("clear_history"));
		bCleaner.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseEntered(MouseEvent e) {
				bCleaner.setIcon(Icon.createIcon("archive_clear_select_icon.png"));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				bCleaner.setIcon(Icon.createIcon("archive_clear_icon.png"));
			}

			@Override
			public void mousePressed(MouseEvent e) {
				if(bCleaner.isEnabled()){
					Object[] options = {getString("dialogs_ok"), getString("dialogs_cancel")};
					int num = JOptionPane.showOptionDialog(null, getString("want_to_clear"), getString("clear_history"), 
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, null);
					// showOptionDialog returns the chosen index. OK is index 0, which equals
					// YES_OPTION; Cancel gives 1 and closing gives CLOSED_OPTION (-1), so neither
					// of those clears.
					if (num == JOptionPane.YES_OPTION) {
						adapter.clear();
					}
				}
			}
		});

		// The range is 0..100 and the bar's model clamps values outside it, e.g. 150 shows as 100.
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);

		setLayout(new GridBagLayout());
		// Timed reading drives the same read as the read button.
		AutomaticReadPanel automaticRead = new AutomaticReadPanel();
		automaticRead.addListener(new AutomaticReadPanel.IAutomaticReadAdapter() {

			@Override
			public void start() {
				if(!adapter.isRead())
					adapter.startRead();
			}

			@Override
			public void stop() {
				adapter.stopRead();
				bReadStop();
			}

			@Override
			public void clickStart() {
				adapter.clickAutoStart();
			}

			@Override
			public void clickStop() {
				adapter.clickAutoStop();
			}
		});

		// The bar spans columns 0–5 with weightx 1, so it takes all spare width. The timed reading
		// panel in column 7 and the buttons in columns 8 and 9 have weight 0 and keep their size at
		// the right end. Column 6 holds nothing and takes no width.
		add(progressBar, new GridBagConstraints(0, 0, 6, 1, 1, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		add(automaticRead, new GridBagConstraints(7, 0, 1, 1, 0, 0,
				GridBagConstraints.LINE_END, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		add(bRead, new GridBagConstraints(8, 0, 1, 1, 0, 0,
				GridBagConstraints.LINE_END, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		add(bCleaner, new GridBagConstraints(9, 0, 1, 1, 0, 0,
				GridBagConstraints.LINE_END, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

	}

	/**
	 * The type of button (play or stop)
	 */
	private boolean typeBRead = false;

	/**
	 * Enters the stop state; the adapter may be null here.
	 */
	private void bReadStart(){

		bRead.setIcon(Icon.createIcon("upload_archive_stop_icon.png"));
		bRead.setToolTipText(getString("stop"));

		typeBRead = true;
		if(adapter != null)
			adapter.clickStart();
	}

	private void bReadStop(){

		bRead.setIcon(Icon.createIcon("upload_archive_icon.png"));
		bRead.setToolTipText(getString("read"));

		typeBRead = false;
		if(adapter != null)
			adapter.clickStop();
	}

	/**
	 * The interface for listener to manage panel elements
	 *
	 */
	public interface IProgressLineAdapter {

		public void startRead();

		public void stopRead();

		public void clear();

		public boolean isRead();

		public void clickAutoStart();

		public void clickAutoStop();

		public void clickStart();

		public void clickStop();

	}

	/**
	 * The ArchiveProgressLine adapter
	 */
	private IProgressLineAdapter adapter;

	/**
	 * Add listener for progress line panel
	 * @param adapter the listener
	 */
	public void addListener(IProgressLineAdapter adapter){
		this.adapter = adapter;
	}

	/**
	 * The method to set value progress line
	 * @param value new progress value
	 */
	public void setProgressValue(int value){
		progressBar.setValue(value);
	}

	/**
	 * The method to get value progress line
	 * @return current progress value
	 */
	public int getProgressValue(){
		return progressBar.getValue();
	}

	/**
	 * The method to get progress is enabled
	 * @return whether the progress bar is enabled
	 */
	public boolean isProgressEnabled(){
		return progressBar.isEnabled();
	}

	/**
	 * The method to set progress is enabled
	 * @param enabled new state of the progress bar
	 */
	public void setProgressEnabled(boolean enabled){
		progressBar.setEnabled(enabled);
	}

	/**
	 * The method to set all element enabled
	 */
	@Override
	public void setEnabled(boolean enabled){
		// Only the three children change. super.setEnabled is not called, so the panel's own
		// enabled flag stays as it was.
		progressBar.setEnabled(enabled);
		bRead.setEnabled(enabled);
		bCleaner.setEnabled(enabled);

	}

	/**
	 * The method to get read button is enabled
	 * @return whether the read button is enabled
	 */
	public boolean isEnabledRead(){
		return bRead.isEnabled();
	}

	/**
	 * The method to set read button is enabled
	 * @param enabled new state of the read button
	 */
	public void setEnabledRead(boolean enabled){
		bRead.setEnabled(enabled);
	}

	/**
	 * The method for clear button for reading
	 */
	public void clearIconRead(){

		// Resets to the read state without calling the adapter, unlike a press.
		typeBRead = false;

		bRead.setIcon(Icon.createIcon("upload_archive_icon.png"));
		bRead.setToolTipText(getString("read"));
	}

	/**
	 * The method to get clear button is enabled
	 * @return whether the clear button is enabled
	 */
	public boolean isEnabledCleaner(){
		return bCleaner.isEnabled();
	}


	/**
	 * The method to set clear button is enabled
	 * @param enabled new state of the clear button
	 */
	public void setEnabledCleaner(boolean enabled){
		bCleaner.setEnabled(enabled);
	}

	/**
	 * The method to get a property string value
	 * @param val key of the property
	 * @return localized string
	 */
	private static String getString(final String val){
		return Language.getInstance().getMessages().getString(val);
	}

}
