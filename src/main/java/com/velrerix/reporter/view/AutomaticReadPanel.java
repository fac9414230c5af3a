package com.velrerix.reporter.view;

import com.velrerix.reporter.res.img.Icon;
import com.velrerix.reporter.res.lang.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.text.MaskFormatter;

/**
 * The class to generating automatic button from archived and creating a
 * dialogue box to enter the interval
 */
public class AutomaticReadPanel extends JPanel {

	private static final long serialVersionUID = -7556374940102335198L;

	/**
	 * Schedules the countdown task; its first run is set for one second later.
	 */
	public AutomaticReadPanel() {
		timer();

		timeAutoRead = new JLabel();

		timeAutoRead.setText("00:00:00");

		Border solidBorder = BorderFactory.createEtchedBorder();
		timeAutoRead.setBorder(solidBorder);
		// dialog to enter interval.
		timeAutoRead.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent e) {
				Border solidBorder = BorderFactory.createEtchedBorder(
						Color.GREEN, Color.GRAY);
				timeAutoRead.setBorder(solidBorder);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				timeAutoRead.setBorder(solidBorder);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// The dialog is modal, so setVisible blocks until Ok hides it. The label keeps its
				// old text until the next tick redraws it.
				TimeDialog dialog = new TimeDialog(timeAutoRead.getText());
				dialog.pack();
				dialog.setVisible(true);
			}
		});
		bReadAuto = new JLabel();
		bReadAuto.setIcon(Icon.createIcon("upload_autostart_icon.png"));
		bReadAuto.setToolTipText(getString("read"));
		bReadAuto.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent e) {
				if (bReadAuto.isEnabled()) {
					if (flagAutoRead) {
						bReadAuto
								.setIcon(Icon
										.createIcon("upload_autostart_stop_select_icon.png"));
					} else
						bReadAuto
								.setIcon(Icon
										.createIcon("upload_autostart_select_icon.png"));
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (bReadAuto.isEnabled()) {
					if (flagAutoRead) {
						bReadAuto.setIcon(Icon
								.createIcon("upload_autostart_stop_icon.png"));
					} else
						bReadAuto.setIcon(Icon
								.createIcon("upload_autostart_icon.png"));
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				if (!bReadAuto.isEnabled()) {
					return;
				}
				// With no interval set (0 seconds) a press does nothing. An interval must first be
				// entered by clicking the time label.
				if(intervalAutoRead == 0) {
					return;
				}

				// Here only the flag and icon change. The countdown task reads flagAutoRead on
				// every tick.
				if (!flagAutoRead) {
					bReadAuto.setIcon(Icon
							.createIcon("upload_autostart_stop_icon.png"));
					flagAutoRead = true;

					adapter.clickStart();

				} else {
					bReadAuto.setIcon(Icon
							.createIcon("upload_autostart_icon.png"));
					flagAutoRead = false;

					adapter.clickStop();


				}
			}
		});

		add(timeAutoRead);
		add(bReadAuto);

	}

	/**
	 * The interface for adapter for the start and stop reading buttons from the
	 * archive.
	 */
	public interface IAutomaticReadAdapter {

		public void start();

		public void stop();

		public void clickStart();

		public void clickStop();

	}

	public class TimeDialog extends JDialog {

		private static final long serialVersionUID = -1507854814730090150L;

		private JFormattedTextField textField = null;

		private static final int WIDTH = 150;
		private static final int HEIGHT = 100;

		public TimeDialog(String time) {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			int x = screen.width / 2 - WIDTH / 2;
			int y = screen.height / 2 - HEIGHT / 2;

			pack();

			setResizable(false);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			setBounds(x, y, WIDTH, HEIGHT);

			try {

				// The mask accepts digits only, two per field.
				MaskFormatter timeFormat = new MaskFormatter(
						"##:##:##");
				// a cleared digit reads as 0
				timeFormat.setPlaceholderCharacter('0');

				textField = new JFormattedTextField(timeFormat);
				textField.setColumns(10);

				getContentPane().add(textField, BorderLayout.CENTER);

				textField.setValue(time);

			} catch (ParseException e) {

				e.printStackTrace();
			}

			JPanel buttons = new JPanel();

			JButton ok = new JButton("Ok");
			buttons.add(ok);
			getContentPane().add(buttons, BorderLayout.SOUTH);

			ok.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {

					// "01:30:00" gives 1*3600 + 30*60 + 0 = 5400 seconds. The largest entry the
					// mask allows, 99:99:99, is 362439 seconds.
					String[] arr = textField.getText().split(":");

				    // hours, minutes, seconds
					
					int hh = (Integer.parseInt(arr[0])) * 60 * 60;
					int mm = (Integer.parseInt(arr[1])) * 60;					
					int ss = (Integer.parseInt(arr[2]));

					intervalAutoRead = hh + mm + ss;
					AutomaticReadPanel.this.time = intervalAutoRead;
				
					setVisible(false);
				}
			});

			setSize(250, 150);
		}
	}

	/**
	 * Method changes the state of the button
	 * 
	 * @param status
	 *            New state of the button
	 */
	public void setEnableButton(boolean status) {
		bReadAuto.setEnabled(status);
	}

	/**
	 * Method changes the state of the clock controls
	 * 
	 * @param status
	 *            New state of the clock panel
	 */
	public void setEnableTextView(boolean status) {
		timeAutoRead.setEnabled(status);
	}

	/**
	 * The method for getting the state of the button
	 * 
	 * @return State of button
	 */
	public boolean isEnableButton() {
		return bReadAuto.isEnabled();
	}

	/**
	 * The method for getting the state of the clock panel
	 * 
	 * @return State of clock panel
	 */
	public boolean isEnableTextView() {
		return timeAutoRead.isEnabled();
	}

	/**
	 * One timer thread serves all instances. Each constructed panel adds its own once-per-second
	 * task, and none is cancelled here.
	 */
	private static Timer timerMain;
	private static final int SECOND = 1000;

	static {
		timerMain = new Timer(); // Creates a new timer
	}

	private int intervalAutoRead = 0;
	private boolean flagAutoRead = false;

	private int time = 0;

	/**
	 * The method for scoring and updating values in the clock panel
	 */
	private void timer() {

		// time holds the seconds left in the running countdown.
		time = intervalAutoRead;

		timerMain.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				if (intervalAutoRead == 0) {
					update(intervalAutoRead);

					return;
				}

				// While stopped, the countdown is kept reset to the full interval, so the next
				// start counts down from it.
				if (!flagAutoRead) {
					time = intervalAutoRead;
					update(time);
					return;
				}

				// The value is shown, then decremented. With interval 3 the label reads 3, 2, 1
				// and adapter.start() runs on the third tick, then the count reloads. So start
				// fires every interval seconds, and 00:00:00 is not shown while running.
				update(time);

				time--;

				if (time == 0) {
					adapter.start();
					time = intervalAutoRead;
				}

			}

			private void update(int time) {
				
				// Minutes and seconds are formatted as a UTC time, with no zone offset; the hours are
				// counted apart and do not wrap. So 5400 shows 01:30:00 and 90000 shows 25:00:00.
				long millis = time * SECOND;

				TimeZone tz = TimeZone.getTimeZone("UTC");
				 
				SimpleDateFormat df = new SimpleDateFormat("mm:ss");
				
				df.setTimeZone(tz);
				
				timeAutoRead.setText(String.format("%02d:", time / 3600) + df.format(new Date(millis)));

			}

		}, SECOND, SECOND);
	}

	/**
	 * The automatic read adapter
	 */
	private IAutomaticReadAdapter adapter;

	/**
	 * Add listener for automatic reading
	 * 
	 * @param adapter
	 *            New adapter object
	 */
	public void addListener(IAutomaticReadAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The method to get a property string value
	 * 
	 * @param val
	 *            Key of the property
	 * @return string
	 */
	private static String getString(final String val) {
		return Language.getInstance().getMessages().getString(val);
	}

	/**
	 * The label with text for displaying time interval values
	 */
	private JLabel timeAutoRead;

	/**
	 * JLabel button automatic start
	 */
	private JLabel bReadAuto;

}
