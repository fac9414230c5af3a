/*
 * Edits the device exchange settings held in an ExchangeData obtained from the controller: three
 * timing spinners, an error limit spinner and a checkbox. Spinner changes are written into that
 * ExchangeData at once by their listeners, while the checkbox is read only on OK, which then hands
 * the object back through setExchangeExtra. Cancel only hides the dialog and does not call
 * setExchangeExtra, so spinner edits made before it stay in the object. The dialog is
 * application-modal, so the opener's setVisible call blocks until either button hides it.
 */
package com.velrerix.reporter.view;

import com.velrerix.reporter.controller.IController;
import com.velrerix.reporter.res.lang.Language;
import com.velrerix.reporter.view.builder.ExchangeData;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 * Диалоговое окно выбора настроек всвязи с внешним устройством.
 * 
 */
public class DialogSettingsExtra extends JDialog implements ActionListener
{
	/**
	 * Fixed dialog size, used both for centring and for setBounds.
	 */
	private static final int WIDTH = 560, HEIGHT = 300;

	private JSpinner timeoutSp;

	private JSpinner fullCycleTimeout;

	private JSpinner shortCycleTimeout;

	private JSpinner spinnerErrorMax;

	private JCheckBox freezeCheckBox;

	private static final long serialVersionUID = -9221202536035614056L;

	private IController controller;

	/**
	 * Settings object edited in place by the spinner listeners and passed back to the controller
	 * on OK.
	 */
	private ExchangeData exchange;

	/**
	 * Конструктор.
	 * 
	 * @param controller
	 *            - носитель логики приложения.
	 */
	public DialogSettingsExtra( IController controller )
	{
		this.controller = controller;

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		int x = screen.width / 2 - WIDTH / 2;
		int y = screen.height / 2 - HEIGHT / 2;

		// pack runs before any content is added; the later setBounds fixes the size at WIDTH by
		// HEIGHT anyway.
		pack();
		setResizable( false );
		setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
		setLayout( new BorderLayout() );
		setBounds( x, y, WIDTH, HEIGHT );

		// exchange must be set before createPanelTimeout, which reads it for the spinner start
		// values. The spinner fields exist only after that call, so the setValue lines must follow
		// it.
		exchange = controller.getExchangeExtra();

		getContentPane().add(
				createPanelTimeout( new TitledBorder(
						getString( "settings_timeouts" ) ) ) );
		// These calls repeat the start values already given to the spinner models.
		timeoutSp.setValue( exchange.getTimeout() );
		fullCycleTimeout.setValue( exchange.getFullCycle() );
		shortCycleTimeout.setValue( exchange.getShortCycle() );
		spinnerErrorMax.setValue( exchange.getErrorMax() );
		if ( exchange.isFreeze() )
		{
			freezeCheckBox.setSelected( true );
		}
		else
		{
			freezeCheckBox.setSelected( false );
		}

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new FlowLayout( FlowLayout.CENTER ) );

		JButton ok = new JButton( getString( "dialogs_ok" ) );
		ok.setActionCommand( "OK" );
		ok.addActionListener( this );
		// Pressing Enter activates OK as the default button.
		getRootPane().setDefaultButton( ok );
		buttonPanel.add( ok );

		JButton cancel = new JButton( getString( "dialogs_cancel" ) );
		cancel.requestFocusInWindow();
		cancel.setActionCommand( "CANCEL" );
		cancel.addActionListener( this );
		buttonPanel.add( cancel );

		getContentPane().add( buttonPanel, BorderLayout.SOUTH );
	}

	/**
	 * Builds a vertical stack of rows, one FlowLayout panel each. The BorderLayout constraints
	 * passed to add are ignored by FlowLayout, so each row is simply the label followed by its
	 * control. Each spinner model takes its start value from exchange; SpinnerNumberModel throws
	 * IllegalArgumentException when that value is outside its range, e.g. a stored timeout of 0
	 * against the minimum of 1.
	 */
	private Box createPanelTimeout( Border border )
	{
		Box box = Box.createVerticalBox();

		JPanel panel = new JPanel();
		panel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
		panel.add( new JLabel( getString( "waiting_response_from_device" ) ),
				BorderLayout.WEST );

		// Timeout range is 1 to 1000 with an arrow step of 10; from 995, one step up is refused
		// because 1005 exceeds the maximum.
		SpinnerModel spinnerTimeout = new SpinnerNumberModel( exchange.getTimeout(),
				1, 1000, 10 );
		timeoutSp = new JSpinner( spinnerTimeout );
		timeoutSp.addChangeListener( new ChangeListener()
		{
			@Override
			public void stateChanged( ChangeEvent e )
			{
				// Writes straight into exchange on every change, before OK or Cancel is chosen.
				exchange.setTimeout( Integer.parseInt( ( (JSpinner) e.getSource() )
						.getValue().toString() ) );
			}
		} );
		panel.add( timeoutSp, BorderLayout.EAST );
		box.add( panel );

		panel = new JPanel();
		panel.setLayout( new FlowLayout( FlowLayout.LEFT ) );

		panel.add(
				new JLabel( getString( "pause_reading_parameters" ) ),
				BorderLayout.WEST );
		SpinnerModel spinnerModelFull = new SpinnerNumberModel(
				exchange.getFullCycle(), 1, 10000, 1 );
		fullCycleTimeout = new JSpinner( spinnerModelFull );
		fullCycleTimeout.addChangeListener( new ChangeListener()
		{
			@Override
			public void stateChanged( ChangeEvent e )
			{
				exchange.setFullCycle( Integer.parseInt( ( (JSpinner) e.getSource() )
						.getValue().toString() ) );
			}
		} );
		panel.add( fullCycleTimeout, BorderLayout.EAST );
		box.add( panel );

		panel = new JPanel();
		panel.setLayout( new FlowLayout( FlowLayout.LEFT ) );

		panel.add( new JLabel(
				getString( "pause_between_sending_reading_parameters" ) ),
				BorderLayout.WEST );
		SpinnerModel spinnerModelShort = new SpinnerNumberModel(
				exchange.getShortCycle(), 1, 10000, 1 );
		shortCycleTimeout = new JSpinner( spinnerModelShort );
		shortCycleTimeout.addChangeListener( new ChangeListener()
		{
			@Override
			public void stateChanged( ChangeEvent e )
			{
				exchange.setShortCycle( Integer.parseInt( ( (JSpinner) e.getSource() )
						.getValue().toString() ) );
			}
		} );
		panel.add( shortCycleTimeout, BorderLayout.EAST );
		box.add( panel );
		panel = new JPanel();
		panel.setLayout( new FlowLayout( FlowLayout.LEFT ) );

		panel.add( new JLabel(
				getString( "maximum_number_errors" ) ),
				BorderLayout.WEST );
		// Error limit range is 1 to 99, with a step of 1.
		SpinnerModel spinnerModelError = new SpinnerNumberModel(
				exchange.getErrorMax(), 1, 99, 1 );
		spinnerErrorMax = new JSpinner( spinnerModelError );
		spinnerErrorMax.addChangeListener( new ChangeListener()
		{
			@Override
			public void stateChanged( ChangeEvent e )
			{
				exchange.setErrorMax( Integer.parseInt( ( (JSpinner) e.getSource() )
						.getValue().toString() ) );
			}
		} );
		panel.add( spinnerErrorMax, BorderLayout.EAST );
		box.add( panel );

		panel = new JPanel();
		panel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
		panel.add(
				new JLabel(
						getString( "read_parameters_device_first_start" ) ),
				BorderLayout.WEST );
		// Left unselected here; the constructor sets it from exchange.isFreeze after this method
		// returns.
		freezeCheckBox = new JCheckBox();
		panel.add( freezeCheckBox, BorderLayout.EAST );
		box.add( panel );

		// The empty 12-pixel border sits outside the titled border and pads it from the dialog
		// edges.
		box.setBorder( new CompoundBorder( new EmptyBorder( 12, 12, 12, 12 ), border ) );

		return box;
	}

	/**
	 * Handles the two buttons by action command; both hide the dialog, which releases the opener's
	 * blocked setVisible call.
	 */
	public void actionPerformed( ActionEvent e )
	{
		if ( "OK".equals( e.getActionCommand() ) )
		{
			// The checkbox is written only on OK, unlike the spinner values.
			exchange.setFreeze( freezeCheckBox.isSelected() );
			controller.setExchangeExtra( exchange );
			setVisible( false );
		}
		if ( "CANCEL".equals( e.getActionCommand() ) )
		{
			setVisible( false );
		}
	}

	/**
	 * Возвращает строку из файла языков по ключу key.
	 * 
	 * @param key
	 *            ключ строки.
	 * @return строка.
	 */
	private static String getString( String key )
	{
		return Language.getInstance().getMessages().getString( key );
	}
}
