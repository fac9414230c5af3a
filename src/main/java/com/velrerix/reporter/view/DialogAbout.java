/*
 * Shows an application-modal box with a clickable site link, the program logo and title, the
 * program version and the version reported by the controller. Clicking the link calls openPage,
 * which tries the standard Desktop browse call and falls back to platform-specific launchers, and
 * then hides the dialog. Texts are localized through getString.
 */
package com.velrerix.reporter.view;

import com.velrerix.reporter.app.ver;
import com.velrerix.reporter.controller.IController;
import com.velrerix.reporter.res.img.Icon;
import com.velrerix.reporter.res.lang.Language;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Диалоговое окно "О программе".
 * 
 */
public class DialogAbout extends JDialog implements ActionListener
{

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed dialog size, also used to centre the dialog on the screen.
	 */
	private static final int WIDTH = 480, HEIGHT = 300;

	/**
	 * Конструктор.
	 * 
	 * @param controller
	 *            - носитель логики приложения.
	 */
	public DialogAbout( IController controller )
	{
		super();

		// Centres the dialog: on a 1920x1080 screen, x = 960 - 240 = 720 and y = 540 - 150 = 390.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		int x = screen.width / 2 - WIDTH / 2;
		int y = screen.height / 2 - HEIGHT / 2;

		setBounds( x, y, WIDTH, HEIGHT );
		setResizable( false );
		setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
		getContentPane().setLayout( new FlowLayout() );

		final JLabel url = new JLabel( "<html><a href=\"www.company.example\">www.company.example</a></html>", SwingConstants.LEFT );
		url.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
		url.addMouseListener( new MouseAdapter()
		{

			@Override
			public void mouseClicked( MouseEvent e )
			{
				// Hiding the modal dialog lets the caller's blocked setVisible(true) call return.
				openPage( "http://www.company.example" );
				setVisible( false );
			}

		} );
		url.setFont( new Font( "Arial", Font.BOLD, 14 ) );
		getContentPane().add( url );

		JLabel imgLabel = new JLabel( getString( "title_dialog_help" ), Icon
				.createIcon( "tetra_logo.png" ), SwingConstants.LEFT );
		imgLabel.setFont( new Font( "Arial", Font.BOLD, 14 ) );
		getContentPane().add( imgLabel );

		// The version line joins the first three NODE entries of the returned map with dots and
		// puts the fourth in parentheses; values 2, 1, 0 and 15 give the label followed by 2.1.0
		// (15).
		Map<String, String> version = ver.main( new String[] {} );

		StringBuilder buf = new StringBuilder();

		buf.append( getString( "dialog_settings_version_app" ) ).append( ' ' );
		buf.append( version.get( ver.NODE[0] ) ).append( '.' );
		buf.append( version.get( ver.NODE[1] ) ).append( '.' );
		buf.append( version.get( ver.NODE[2] ) ).append( " (" );
		buf.append( version.get( ver.NODE[3] ) ).append( ')' );

		JLabel label = new JLabel( buf.toString() );
		label.setFont( new Font( "Arial", Font.BOLD, 14 ) );
		getContentPane().add( label );

		final JLabel libraryVersion = new JLabel( controller.getVersion() );
		libraryVersion.setFont( new Font( "Arial", Font.BOLD, 14 ) );
		getContentPane().add( libraryVersion );
	}

	/**
	 * Hides the dialog only for an action command of exactly ok; other commands are ignored.
	 */
	public void actionPerformed( ActionEvent e )
	{
		try
		{
			if ( "ok".equals( e.getActionCommand() ) )
			{
				setVisible( false );
			}
		}
		catch ( NumberFormatException ex )
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Browser commands tried in this order on systems that are neither Windows nor Mac OS.
	 */
	private static final String[] BROWSERS = { "google-chrome", "firefox",
			"opera", "epiphany", "konqueror", "conkeror", "midori", "kazehakase",
			"mozilla" };

	/**
	 * Opens url in a browser. Desktop.browse is looked up and called by reflection; any failure
	 * there, including a missing class or an unsupported action, leads to a fallback chosen by
	 * os.name. Errors in the fallback, including finding no browser, are only printed.
	 */
	public static void openPage( String url )
	{
		try
		{
			Class<?> desktop = Class.forName( "java.awt.Desktop" );
			Method browse = desktop.getDeclaredMethod( "browse", URI.class );
			Method getDesktop = desktop.getDeclaredMethod( "getDesktop" );
			browse.invoke( getDesktop.invoke( null ), URI.create( url ) );
		}
		catch ( Exception ignore )
		{
			String osName = System.getProperty( "os.name" );
			try
			{
				if ( osName.startsWith( "Mac OS" ) )
				{
					Class.forName( "com.apple.eio.FileManager" ).getDeclaredMethod(
							"openURL",
							new Class[] { String.class } ).invoke( null, url );
				}
				else if ( osName.startsWith( "Windows" ) )
				{
					Runtime.getRuntime().exec(
							"rundll32 url.dll,FileProtocolHandler " + url );
				}
				else
				{
					String browser = null;
					for ( String b : BROWSERS )
					{
						// Only the first browser that which reports, by producing any output, is
						// launched; once browser is set, the condition stays false for the rest of
						// the list.
						if ( browser == null
								&& Runtime.getRuntime().exec(
										new String[] { "which", b } ).getInputStream().read() != -1 )
						{
							Runtime.getRuntime().exec( new String[] { browser = b, url } );
						}
					}

					if ( browser == null )
						throw new Exception( Arrays.toString( BROWSERS ) );
				}
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	}

	private static String getString( String val )
	{
		return Language.getInstance().getMessages().getString( val );
	}

}
