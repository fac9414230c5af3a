package com.velrerix.reporter.res.lang.icon;

import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;

public class IconLang {

    /**
     * Иконки для языка
     */
    public enum Icons{
		BRITISH ("british_icon.png"),
		BRITISH_SELECT ("british_select_icon.png"),
		RUSSIAN ("russian_icon.png"),
		RUSSIAN_SELECT ("russian_select_icon.png"),
		UKRAINIAN ("ukrainian_icon.png"),
		UKRAINIAN_SELECT ("ukrainian_select_icon.png");
	
		private String fileName;

		private Icons(String fileName) {
			this.fileName = fileName;
		}

		public String getString() {
			return fileName;
		}

		@Override
		public String toString() {
			return getString();
		}
	}
    
    /**
     * Создаёт иконку
     * @param path путь к иконке
     * @return иконка
     */
    public static ImageIcon createIcon(String path)
    {
            // Resolves relative to com/velrerix/reporter/res/lang/icon and returns null when the flag
            // file is missing.
            URL imgURL = IconLang.class.getResource(path);

            if (imgURL != null)
            {

                return new ImageIcon(imgURL);

            } else
            {
                return null;
            }
    }
    
	
	/**
	 * Определяет иконку флага для меню языков
	 * @param locale локализация
	 * @return путь к иконке для флага
	 */
	public static String getLangIcon(Locale locale)
	{
		String icon = Icons.RUSSIAN.getString(); // значение по умолчанию
		
		// Locale.equals also compares country and variant, so only bare language locales match:
		// "en_US" falls through to the Russian icon. A null locale throws NullPointerException.
		if (locale.equals(new Locale("ru")))
		{
			icon = Icons.RUSSIAN.getString();

		} else if (locale.equals(new Locale("en")))
		{

			icon = Icons.BRITISH.getString();
			
		} else if (locale.equals(new Locale("ua")))
		{
			
			// Reached only for a locale built with the language "ua"; every other language ends in
			// the Russian default.
			icon = Icons.UKRAINIAN.getString();
			
		} else
		{

			icon = Icons.RUSSIAN.getString();
			
		}
		
		return icon;
	}
	
	
	/**
	 * Определяет выделенную иконку флага для меню языков
	 * @param locale локализация
	 * @return путь к иконке для флага
	 */
	public static String getLangSelectIcon(Locale locale)
	{
		String icon = Icons.RUSSIAN_SELECT.getString(); // значение по умолчанию
		
		// Same matching rules as getLangIcon, so both methods must be changed together when a
		// language is added.
		if (locale.equals(new Locale("ru")))
		{
			icon = Icons.RUSSIAN_SELECT.getString();

		} else if (locale.equals(new Locale("en")))
		{

			icon = Icons.BRITISH_SELECT.getString();
			
		} else if (locale.equals(new Locale("ua")))
		{
			
			icon = Icons.UKRAINIAN_SELECT.getString();
			
		} else
		{

			icon = Icons.RUSSIAN_SELECT.getString();
			
		}
		
		return icon;
	}

    @Override
    public String toString() {
        return "IconLang [getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString()
                + "]";
    }
    
    
}
