/*
 * Builds a row of clickable icon labels that switch the interface language, open the connection
 * settings and about dialogs, start a version check, open the user guide and plot data from a
 * tab-separated file. Each label swaps to a highlighted icon when the mouse enters and back when
 * it leaves, and acts on mouse press rather than on click. The language label reads and writes the
 * shared Settings singleton and stores the choice through Property. The chart label goes through
 * read, which parses the chosen file into string rows, and then dataProcess, which turns the
 * numeric cells into RowChart points shown in a new window. All texts come from the Language
 * message bundle through getString.
 */
package com.velrerix.reporter.view;

import com.velrerix.reporter.app.CheckVersionAppThread;
import com.velrerix.reporter.controller.IController;
import com.velrerix.reporter.res.img.Icon;
import com.velrerix.reporter.res.lang.Language;
import com.velrerix.reporter.res.lang.icon.IconLang;
import com.velrerix.reporter.settings.Property;
import com.velrerix.reporter.settings.Settings;
import com.velrerix.reporter.view.chart.ChartsPanel;
import com.velrerix.reporter.view.chart.RowChart;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Содержит кнопки:
 * <ul>
 * <li>язык</li>
 * <li>настройки связи</li>
 * <li>проверка версии</li>
 * <li>руководство пользователя</li>
 * <li>версия</li>
 * </ul>
 * 
 */
public class ButtonPanel extends JPanel
{

	private static final long serialVersionUID = 5368887670325529660L;

	/**
	 * Application logic handed to the settings dialog; the about dialog's listener also reads it
	 * from this field.
	 */
	private IController controller;

	/**
	 * Конструктор.
	 * 
	 * @param controller
	 *            - носитель логики приложения.
	 */
	public ButtonPanel( IController controller )
	{
		super();

		this.controller = controller;

		setLayout( new FlowLayout() );

		// FlowLayout ignores the BorderLayout.EAST constraint, so only the order of these add
		// calls decides the button order: language, settings, update, manual, about, chart.
		add( language(), BorderLayout.EAST );
		add( settings( controller ), BorderLayout.EAST );
		add( update(), BorderLayout.EAST );
		add( manual(), BorderLayout.EAST );
		add( about(), BorderLayout.EAST );
		add( chart(), BorderLayout.EAST );
	}

	/**
	 * Builds the language label, whose icon and tooltip follow the current Settings locale; each
	 * press moves to the next entry of Settings.LANG and wraps to the first after the last.
	 */
	private JLabel language()
	{
		final JLabel lang = new JLabel();

		lang.setIcon( IconLang.createIcon( IconLang.getLangIcon( Settings
				.getInstance().getLocale() ) ) );
		lang.setToolTipText( Settings.getInstance().getLocale()
				.getDisplayLanguage() );

		lang.addMouseListener( new MouseAdapter()
		{
			public void mouseEntered( MouseEvent e )
			{
				final Locale locale = Settings.getInstance().getLocale();
				lang.setIcon( IconLang.createIcon( IconLang
						.getLangSelectIcon( locale ) ) );
			}

			public void mouseExited( MouseEvent e )
			{
				final Locale locale = Settings.getInstance().getLocale();
				lang.setIcon( IconLang.createIcon( IconLang
						.getLangIcon( locale ) ) );
			}

			// Finds the index of the current locale in Settings.LANG and takes the one after it.
			// With three entries and the current one at index 2, iter becomes 3, which exceeds
			// length - 1 and wraps to 0. A locale absent from LANG leaves iter at length after the
			// loop, so it also wraps to the first entry.
			public void mousePressed( MouseEvent e )
			{
				Locale locale = Settings.getInstance().getLocale();

				int iter = 0;

				for ( Locale item : Settings.LANG )
				{
					if ( locale.equals( item ) )
					{
						break;
					}

					iter++;
				}

				iter++;

				if ( iter > Settings.LANG.length - 1 )
				{
					iter = 0;
				}

				locale = Settings.LANG[iter];

				// The new locale is set in memory first, then written under the LANGUAGE key
				// through Property, and only then are the icon and tooltip redrawn to match it.
				Settings.getInstance().setLocale( locale );

				Property.writeProperty( "LANGUAGE", locale.getLanguage(), "" );
				lang.setIcon( IconLang.createIcon( IconLang.getLangIcon( locale ) ) );

				lang.setToolTipText( locale.getDisplayLanguage() );
				// The notice uses message keys suffixed with the new language code, e.g.
				// redact_language_en when English is chosen.
				dialogLangInform( locale.getLanguage() );
			}
		} );

		return lang;
	}

	/**
	 * Создает кнопку для настроек связи с внешним устройством.
	 * 
	 * @param controller
	 *            - носитель логики приложения.
	 * @return settings - {@link JLabel}.
	 */
	private JLabel settings( final IController controller )
	{
		final JLabel settings = new JLabel();

		settings.setIcon( Icon.createIcon( "settings_icon.png" ) );

		settings.setToolTipText( getString( "settings" ) );

		settings.addMouseListener( new MouseAdapter()
		{
			public void mouseEntered( MouseEvent e )
			{
				settings.setIcon( Icon.createIcon( "settings_select_icon.png" ) );
			}

			public void mouseExited( MouseEvent e )
			{
				settings.setIcon( Icon.createIcon( "settings_icon.png" ) );
			}

			// DialogSettingsExtra is application-modal, so setVisible blocks here until that
			// dialog is hidden; any exception while building it is only printed.
			public void mousePressed( MouseEvent e )
			{
				try
				{
					DialogSettingsExtra dialog = new DialogSettingsExtra( controller );

					dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
					dialog.setVisible( true );
				}
				catch ( Exception ex )
				{
					ex.printStackTrace();
				}
			}
		} );

		return settings;
	}

	/**
	 * Создает кнопку для проверки актуальности используемой версии программы.
	 * 
	 * @return update - {@link JLabel}.
	 */
	private JLabel update()
	{
		final JLabel update = new JLabel();

		update.setIcon( Icon.createIcon( "update_icon.png" ) );
		update.setToolTipText( getString( "check_update" ) );

		update.addMouseListener( new MouseAdapter()
		{
			public void mouseEntered( MouseEvent e )
			{
				update.setIcon( Icon.createIcon( "update_select_icon.png" ) );
			}

			public void mouseExited( MouseEvent e )
			{
				update.setIcon( Icon.createIcon( "update_icon.png" ) );
			}

			// Each press starts a new CheckVersionAppThread, so the check runs off the event
			// thread and repeated presses run several checks at once.
			public void mousePressed( MouseEvent e )
			{
				CheckVersionAppThread checkThread = new CheckVersionAppThread(
						"http://updates.example/soft/app/app.xml" );
				checkThread.start();
			}
		} );

		return update;
	}

	/**
	 * Создает кнопку для показа руководства пользователя.
	 * 
	 * @return manual - {@link JLabel}.
	 */
	private JLabel manual()
	{
		final JLabel manual = new JLabel();

		manual.setIcon( Icon.createIcon( "manual_icon.png" ) );
		manual.setToolTipText( getString( "manual" ) );

		manual.addMouseListener( new MouseAdapter()
		{
			public void mouseEntered( MouseEvent e )
			{
				manual.setIcon( Icon.createIcon( "manual_select_icon.png" ) );
			}

			public void mouseExited( MouseEvent e )
			{
				manual.setIcon( Icon.createIcon( "manual_icon.png" ) );
			}

			// Opens the user guide with the system's default application. The working directory is
			// URL-decoded as UTF-8 and joined directly with the localized path_to_guide message,
			// so that message has to begin with a separator. When Desktop is not supported nothing
			// happens; open and decoding errors are only printed.
			public void mousePressed( MouseEvent e )
			{
				String path = new File( "" ).getAbsolutePath();
				String encoding = "UTF-8";
				String decodedPath = null;
				try
				{
					decodedPath = URLDecoder.decode( path, encoding );
					path = decodedPath + getString( "path_to_guide" );
					if ( Desktop.isDesktopSupported() )
					{
						try
						{
							File myFile = new File( path );
							Desktop.getDesktop().open( myFile );
						}
						catch ( IOException ex )
						{
							ex.printStackTrace();
						}
					}
				}
				catch ( UnsupportedEncodingException ex )
				{
					ex.printStackTrace();
				}
			}
		} );

		return manual;
	}

	/**
	 * Создает кнопку с логотипом для показа версии программы.
	 * 
	 * @return about - {@link JLabel}.
	 */
	private JLabel about()
	{
		final JLabel about = new JLabel();

		about.setIcon( Icon.createIcon( "logo_icon.png" ) );

		about.setToolTipText( getString( "about" ) );

		about.addMouseListener( new MouseAdapter()
		{
			public void mouseEntered( MouseEvent e )
			{
				about.setIcon( Icon.createIcon( "logo_select_icon.png" ) );
			}

			public void mouseExited( MouseEvent e )
			{
				about.setIcon( Icon.createIcon( "logo_icon.png" ) );
			}

			// Shows the application-modal DialogAbout, which blocks here until it is hidden or
			// closed.
			public void mousePressed( MouseEvent e )
			{
				try
				{
					DialogAbout dialog = new DialogAbout( controller );

					dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
					dialog.setVisible( true );
				}
				catch ( Exception ex )
				{
					ex.printStackTrace();
				}
			}
		} );

		return about;
	}

	/**
	 * Builds the chart label; a press opens a file chooser in the directory taken from Settings
	 * and plots the chosen file.
	 */
	private JLabel chart()
	{
		final JLabel chart = new JLabel();

		chart.setIcon( Icon.createIcon( "chart.png" ) );
		chart.setToolTipText( "График" );

		chart.addMouseListener( new MouseAdapter()
		{
			public void mouseEntered( MouseEvent e )
			{
				chart.setIcon( Icon.createIcon( "chart_select.png" ) );
			}

			public void mouseExited( MouseEvent e )
			{
				chart.setIcon( Icon.createIcon( "chart.png" ) );
			}

			public void mousePressed( MouseEvent e )
			{
				try
				{
					String path = Settings.getInstance().getPath();

					// Tab is the column separator even though the chooser lists .csv files.
					// Exceptions not handled inside read, such as the index error from an empty
					// file, land in the catch below.
					read( null, path, "\t" );
				}
				catch ( Exception ex )
				{
					ex.printStackTrace();
				}
			}
		} );

		return chart;
	}

	/**
	 * Reader of the file being plotted, kept as a field and closed in read's finally block; each
	 * call to read replaces it.
	 */
	private BufferedReader reader;

	/**
	 * Lets the user pick a file, splits every line by the sign regex into columns and plots the
	 * numeric cells in a new frame. Row 0 is a header whose length sets the column count, column 0
	 * of every row is skipped, and the last row is not plotted: its first cell becomes the
	 * parameter name passed to ChartsPanel. A new Frame carrying the main icon owns the chooser.
	 */
	private void read( Frame parent, String path, String sign )
	{
		final JFileChooser fileload = new JFileChooser();
		fileload.setAcceptAllFileFilterUsed( false );
		fileload.addChoosableFileFilter( new FileFilter() );
		fileload.setCurrentDirectory( new File( path ) );
		final Frame window = new Frame();
		window.setIconImage( Icon.createIcon( "main.png" ).getImage() );
		if ( fileload.showOpenDialog( window ) == JFileChooser.APPROVE_OPTION )
		{
			Reader fileReader = null;
			try
			{
				File file = fileload.getSelectedFile();
				fileReader = new InputStreamReader( new FileInputStream( file ) );
				reader = new BufferedReader( fileReader );
				String line = null;
				List<String[]> data = new ArrayList<String[]>();
				while ( ( line = reader.readLine() ) != null )
				{
					String[] col = line.split( sign );
					data.add( col );
				}

				final ChartsPanel tabbedPane = new ChartsPanel();
				// the first column of the last row names the parameter
				String typeParameter = data.get( data.size() - 1 )[0];

				List<RowChart> result = dataProcess( data, 1, 1, data.size() - 1,
						data.get( 0 ).length );
				tabbedPane.update( result, typeParameter );
				// Only the frame is built on the event dispatch thread, since parsing has already
				// run in the mouse handler. If the frame icon fails to load, the error is printed
				// and the frame is still shown.
				SwingUtilities.invokeLater( new Runnable()
				{
					public void run()
					{
						JFrame frame = new JFrame();
						frame.setLocationRelativeTo( null );
						frame.setPreferredSize( new Dimension( 510, 500 ) );
						frame.pack();
						frame.setLocationRelativeTo( null );
						frame.setLayout( new BorderLayout() );
						try
						{
							Image im = ImageIO.read( Icon.class
									.getResourceAsStream( "chart.png" ) );
							frame.setIconImage( im );
						}
						catch ( IOException ex )
						{
							ex.printStackTrace();
						}
						frame.getContentPane().add( tabbedPane );
						frame.setVisible( true );
					}
				} );
			}
			catch ( IOException e )
			{
				// Read failures and non-numeric cells both end in the same error dialog; the
				// ExceptionMessage is thrown and caught at once only to call showDialog.
				try
				{
					throw new ExceptionMessage( ExceptionMessage.TypeException.ERROR,
							"Ошибка в данных" );
				}
				catch ( ExceptionMessage me )
				{
					me.showDialog();
				}
			}
			catch ( NumberFormatException e )
			{
				try
				{
					throw new ExceptionMessage( ExceptionMessage.TypeException.ERROR,
							"Ошибка в данных" );
				}
				catch ( ExceptionMessage me )
				{
					me.showDialog();
				}
			}
			finally
			{
				// Closing reader also closes the InputStreamReader it wraps, and fileReader is
				// then closed separately; a failure there is only printed.
				try
				{
					if ( reader != null )
					{
						reader.close();
					}
					if ( fileReader != null )
					{
						fileReader.close();
					}
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns the data rows from xStart up to but not including xEnd, and within each row the
	 * columns from yStart up to but not including yEnd, into RowChart points. Y is the parsed cell
	 * and X is a counter running across all rows, so the points of row 2 continue after those of
	 * row 1 on one axis. A non-numeric cell throws NumberFormatException, which read handles; a
	 * row shorter than yEnd throws ArrayIndexOutOfBoundsException.
	 */
	private List<RowChart> dataProcess( List<String[]> data, int xStart, int yStart, int xEnd,
			int yEnd ) throws NumberFormatException
	{
		List<RowChart> result = new ArrayList<RowChart>();

		int valueX = 0;
		for ( int iTer = xStart; iTer < xEnd; iTer++ )
		{
			String[] col = data.get( iTer );
			for ( int x = yStart; x < yEnd; x++ )
			{
				Double valueY = Double.parseDouble( col[x] );

				RowChart it = new RowChart();
				it.setX( valueX );
				it.setY( valueY );

				result.add( it );

				valueX++;
			}
		}
		return result;
	}

	/**
	 * Chooser filter that lists directories, so the user can navigate, and files whose names end
	 * in .csv; the check is case-sensitive, so a name ending in .CSV is hidden.
	 */
	public class FileFilter extends javax.swing.filechooser.FileFilter
	{
		public boolean accept( File file )
		{
			if ( !file.isDirectory() )
			{
				String filename = file.getName();

				return filename.endsWith( ".csv" );
			}

			return true;
		}

		public String getDescription()
		{
			return "*.csv";
		}
	}

	/**
	 * Shows an information box whose title and text keys both carry the language code as a suffix.
	 */
	private static void dialogLangInform( String lang )
	{
		JOptionPane.showMessageDialog( null, getString( "redact_language_"
				+ lang ), getString( "redact_language_title_" + lang ),
				JOptionPane.INFORMATION_MESSAGE );
	}

	/**
	 * Shared message lookup for the labels and dialogs here, using the bundle of the current
	 * language.
	 */
	private static String getString( String val )
	{
		return Language.getInstance().getMessages().getString( val );
	}

}
