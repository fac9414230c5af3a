/*
 * Keeps one process-wide message ResourceBundle, loaded for the locale passed to the first
 * initInstance call. Later calls are ignored, and getInstance returns null before that first call.
 */
package com.velrerix.reporter.res.lang;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Язык локализации
 */
public class Language
{
    private static Language instance;
    private static ResourceBundle messages;
	
    public static void initInstance(Locale locale) {
        if (instance == null) {
			instance = new Language(locale);
		}
    }

    public static Language getInstance(){
        return instance;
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
