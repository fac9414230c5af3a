package com.velrerix.reporter.view;

import com.velrerix.reporter.res.lang.Language;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * собсвенное исключение для вывода сообщения на экран
 */
public class ExceptionMessage extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * возможные типы ошибок
	 */
	public enum TypeException {
		ERROR, // ошибки
		WARNING, // предупреждения
		INFORM
	} // информационные сообщения

	private String message = null; // сообщение ошибки
	private Throwable cause = null; // причина исключения
	/**
	 * Used by constructors that take no type.
	 */
	private TypeException type = TypeException.WARNING; // тип исключения
	private static final int DEFAULT_TIMEOUT = 3; // timeout по умолчанию
	private static final int SECOND = 1000; // milisecond

	public ExceptionMessage() {
		super();
	}

	public ExceptionMessage(TypeException type, String message) {
		super(message);
		this.message = message;
		this.type = type;
	}

	public ExceptionMessage(Throwable cause) {
		super(cause);
		this.cause = cause;
	}

	public ExceptionMessage(TypeException type, Throwable cause) {
		super(cause);
		this.cause = cause;
		this.type = type;
	}

	@Override
	/**
	 * @return сообщение ошибки
	 */
	public String toString() {
		return message;
	}

	@Override
	/**
	 * @return сообщение ошибки
	 */
	public String getMessage() {
		// Returns only a message given to a constructor; cause constructors leave it null here and
		// in toString.
		return message;
	}

	/**
	 * Метод выводит диалоговое окно в зависимости от типа ошибки DEFAULT_TIMEOUT
	 * секунд
	 */
	public void showDialog() {
		String mes = "";
		// Constructors taking a cause leave message null, so the text then comes from the cause;
		// the no-argument constructor sets neither.
		if (message != null)
			mes = message;
		else
			mes = cause.getMessage();
		switch (type) {
		case ERROR:
			dialogError(DEFAULT_TIMEOUT, mes);
			break;
		case WARNING:
			dialogWarning(DEFAULT_TIMEOUT, mes);
			break;
		case INFORM:
			dialogInform(DEFAULT_TIMEOUT, mes);
			break;
		}
	}

	/**
	 * Метод выводит диалоговое окно в зависимости от типа ошибки (timeout секунд)
	 * 
	 * @param timeout время в сек
	 */
	public void showDialog(int timeout) {
		String mes = "";
		if (this.message != null)
			mes = message;
		else
			mes = this.cause.getMessage();
		switch (type) {
		case ERROR:
			dialogError(timeout, mes);
			break;
		case WARNING:
			dialogWarning(timeout, mes);
			break;
		case INFORM:
			dialogInform(timeout, mes);
			break;
		}
	}

	/**
	 * показывает диалог ошибки
	 * 
	 * @param message
	 * @param timeout
	 */
	private void dialogError(int timeout, String message) {
		exceptionMessage(timeout, getString("error"), message, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * показывает диалог предупреждения
	 * 
	 * @param message
	 * @param timeout
	 */
	private void dialogWarning(int timeout, String message) {
		exceptionMessage(timeout, getString("warning"), message, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * показывает диалог информирования
	 * 
	 * @param message
	 * @param timeout
	 */
	private void dialogInform(int timeout, String message) {
		exceptionMessage(timeout, "", message, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * кастомный showMessageDialog с timeout
	 * 
	 * @param timeout     задержка в сек., после которой диалог самоликвидируется
	 * @param title       заголовок сообщения
	 * @param message     сообщение
	 * @param messageType тип сообщения
	 */
	public void exceptionMessage(final int timeout, final String title, final String message, int messageType) {
		final JLabel mes = new JLabel(message);
		// The empty options array gives the pane no buttons, so the dialog closes only through the
		// timer or the window frame.
		final JOptionPane pane = new JOptionPane(mes, messageType, JOptionPane.DEFAULT_OPTION, null, new Object[] {},
				null);
		final JDialog dialog = pane.createDialog(null, title);
		ActionListener taskPerformer = new ActionListener() {
			// Counts down once per tick. With the zero initial delay the first tick fires at once,
			// so for timeout 3 the ticks at 0, 1 and 2 seconds bring the counter to 0 and the tick
			// at 3 seconds closes the dialog. A timeout below 0 never reaches 0.
			private int counter = timeout;

			@Override
			public void actionPerformed(ActionEvent evt) {
				if (counter == 0) {
					dialog.setVisible(false);
					dialog.dispose();
					((Timer) evt.getSource()).stop();
				} else
					counter--;
			}
		};
		Timer timer = new Timer(SECOND, taskPerformer);
		timer.setInitialDelay(0);
		// Started before setVisible, because the modal dialog blocks this call until it is closed
		// while the timer keeps firing on the event thread.
		timer.start();
		dialog.setAlwaysOnTop(true);
		/** блокируем окно до закрытия диалога */
		dialog.setVisible(true);
	}

	/**
	 * этот метод является аналогом стандартного ResourceBundle
	 * 
	 * @param key
	 * @return значение для ключа
	 */
	private static String getString(String key) {
		// The key is looked up in the messages of the current language.
		return Language.getInstance().getMessages().getString(key);
	}

}
