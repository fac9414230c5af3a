package com.velrerix.reporter.res.lang;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Язык локализации
 */
public class Language
{
    private static Language Instance;
    private static ResourceBundle messages;
	
    /**
     * Only the first call takes effect; later calls, even with another locale, keep the original
     * bundle.
     */
    public static void initInstance(Locale locale) {
        if (Instance == null) {
			Instance = new Language(locale);
		}
    }

    /**
     * Null until initInstance has run.
     */
    public static Language getInstance(){
        return Instance;
    }

	/**
	 * Конструктор
	 */
	Language(Locale locale)
	{
		
      messages = ResourceBundle.getBundle("com.velrerix.reporter.res.lang.language", locale);
		
	}

	/**
	 * Возвращает словарь
	 * @return словарь
	 */
	public ResourceBundle getMessages()
	{ return messages; }
}
