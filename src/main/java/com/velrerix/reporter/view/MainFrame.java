package com.velrerix.reporter.view;

import com.velrerix.reporter.app.ver;
import com.velrerix.reporter.res.img.Icon;
import com.velrerix.reporter.settings.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

/**
 * Главное окно приложения
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = -6960400647464992752L;

	private static final int WIDTH = 600; // ширина окна
	private static final int HEIGHT = 550; // высота окна

	public MainFrame() {
		// сделано для жесткого задания ширины и высоты окна с помощью setPrefferedSize
		// окно не будет растягиваться за счёт вложенных панелей
		setResizable(false);
		// This first call runs before pack, while the frame has no size yet; the call after pack
		// centres the real 600 x 550 window.
		setLocationRelativeTo(null);
		setPreferredSize(new Dimension(WIDTH, HEIGHT));
		pack();
		// относительно экрана
		setLocationRelativeTo(null);
		// бордер-лейаут
		setLayout(new BorderLayout());
		try {
			Image im = ImageIO.read(Icon.class.getResourceAsStream("main.png"));
			setIconImage(im);
		} catch (IOException ex) {
			// If the icon cannot be read, the trace is printed and the frame keeps its default
			// icon.
			ex.printStackTrace();
		}
		setTitle(getVersion());
		setFocusable(true);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
	}

	/**
	 * @return наименование приложения с номером версии
	 */
	private String getVersion() {
		// The title is the app name, a space, then the two version entries joined by a dot, so
		// entries 2 and 5 give "name 2.5".
		Map<String, String> version = ver.main(new String[] {});
		StringBuilder buf = new StringBuilder();
		buf.append(Settings.getInstance().getAppName());
		buf.append(' ');
		buf.append(version.get(ver.NODE[0]));
		buf.append('.');
		buf.append(version.get(ver.NODE[1]));
		return buf.toString();
	}

}
