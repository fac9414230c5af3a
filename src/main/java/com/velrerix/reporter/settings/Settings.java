/*
 * Application-wide settings singleton that extends SettingsApplication with UI colour and
 * port-speed constants, a report path, a font and a locale. initInstance creates the single
 * instance from the application name, and getInstance returns it afterwards; Property reads the
 * app name through getInstance, so initInstance must run first. readSettings loads settings.json
 * through Gson, or seeds one serial connection and one device and saves them when the file is
 * empty, while saveSettings writes the same file. readProperty pulls the broadcast flag, archive
 * path and language from app.properties through Property, and writes a default path back when none
 * is stored.
 */
package com.velrerix.reporter.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velrerix.lib.io.Path;
import com.velrerix.lib.io.file.FileUse;
import com.velrerix.lib.settings.MainSettings;
import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.settings.items.ExchangeSettings;
import com.velrerix.lib.settings.items.ExchangesSettings;
import com.velrerix.lib.types.Const;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Settings extends SettingsApplication {
	
	public static final Color BLACK = Color.BLACK;
	public static final Color YELLOW = Color.decode("#FFF716");
	public static final Color WHITE = Color.WHITE;
	
	public static final Color GREY = Color.decode("#C0C0C0");
	public static final Color RED = Color.decode("#ff3600");
	public static final Color BLUE = Color.decode("#1E29B9");	
	public static final Color GREEN = Color.decode("#4AC245");
	
	/**
	 * The fourth argument is an alpha of 90 out of 255, so this green is drawn partly transparent.
	 */
	public static final Color GREEN_SELECT = new Color(65, 206, 0, 90);
		
	private static String pathReporter = "";
		
	public static final Integer[] SPEED_SERIAL_PORT = { 9600, 19200, 38400, 57600, 115200 };
	
	public static final Locale[] LANG = { new Locale("ru"), new Locale("en"), new Locale("ua") };
	
	public static final String URL_SITE = "www.vendor.example";
	
	public static final String URL_UPDATE = "http://vendor.example/soft/app_reporter.php";
	
	public static final String HREF = "<html><a href=\"www.vendor.example\">www.vendor.example</a></html>";
	
	private static String font = "Arial";
	
	public Settings() {}
	
	public Settings(String company) {
		super(company);
	}
	
	public static synchronized Settings getInstance() {
		// Returns null until initInstance has run, and the cast expects the inherited instance to
		// have been set by this class.
		return (Settings) instance;
	}
	
	public static synchronized Settings initInstance(String appName) {
		// Only the first call creates the instance. Later calls ignore appName and return the
		// existing one.
		if (instance == null) {
            // The method is static synchronized, so it already holds the Settings.class lock, and
            // this inner block re-enters that same lock.
            synchronized (Settings.class) {
                if (instance == null) {
                	instance = new Settings(appName);
                }
            }
        }
        return (Settings) instance;
    }
	
	/*
	 * Параметры шрифта приложения.
	 */
	public static final String getFont() {
		return font;
	}
	
	/*
	 * Параметры пути файла хранения отчета
	 */
	public static String getPathReporter() {
		return pathReporter;
	}
	
	/*
	 * Параметры шрифта приложения.
	 */
	public static final void setFont(String val) {
		font = val;
	}
	
	/*
	 * Параметры пути файла хранения отчета
	 */
	public static void setPathReporter(String val) {
		pathReporter = val;
	}
	
	private Locale locale = new Locale("ru");
	private String path;
	
	public Locale getLocale() {
		return locale;
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	/*
	 * Сохранение настроек в файл.
	 */
	public void saveSettings(){
		FileUse file = new FileUse(Path.getPath(getAppName()), "settings.json");
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Only fields marked with Gson's @Expose are serialised; readSettings builds Gson with the
		// same options, so reading and writing cover the same fields.
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		gsonBuilder.setPrettyPrinting();
		Gson gson = gsonBuilder.create();
		file.write(gson.toJson(getSettings()));
	}
	
	/**
	 * Чтение настроек из файла.
	 */
	public void readSettings() {
		FileUse file = new FileUse(Path.getPath(getAppName()), "settings.json");
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		gsonBuilder.setPrettyPrinting();
		Gson gson = gsonBuilder.create();
    
		String src = file.read();
		// An empty read is treated as having no saved settings: defaults are filled in only for
		// the parts that are still empty, then written out so the next start finds a file.
		if (src.isEmpty()) {
			if (getSettings().getExchanges().get().isEmpty()) {
				ExchangesSettings es = new ExchangesSettings();
				ExchangeSettings e = new ExchangeSettings();
				e.setName("Connection");				
				e.setArg1("Com 1");
				e.setArg2(9600);
				e.setType(Const.Interface.SERIAL_PORT);				
				es.add(e);				
	      
				getSettings().setExchanges(es);
			}
      
			if (getSettings().getDevices().getDevice().isEmpty()){
				DeviceSettings device = new DeviceSettings();
				device.setId(0);
				device.setAddrA(255); device.setAddrB(255); device.setAddrC(255);
				device.setName("Device");      
				List<DeviceSettings> devices = new ArrayList<DeviceSettings>();
				devices.add(device);
	      
				getSettings().getDevices().setDevice(devices);
			}
      saveSettings();
    } else {
      // The parsed model replaces the current settings entirely, so values set in memory before
      // this call are discarded.
      MainSettings model = gson.fromJson(src, MainSettings.class);
      setSettings(model);
    }
	}
	  
	public static final String KEY_LANGUAGE = "LANGUAGE"; // интерфейс
	public static final String KEY_BROADCAST_ADDRESS = "BROADCAST_ADDRESS"; // широковещательный адрес
	public static final String KEY_PATH = "PATH"; // путь сохранения файлов
	
	/**
	 * Чтение настроек из файла.
	 */
	public void readProperty() {
		Map<String, String> prop = Property.loadProperty();
		if(prop.get(KEY_BROADCAST_ADDRESS) != null){
			// Any value other than "true" (in any letter case) turns the broadcast address off; an
			// absent key leaves the current mode unchanged.
			if(Boolean.parseBoolean(prop.get(KEY_BROADCAST_ADDRESS))) { broadcastAddressOn(); }
			else broadcastAddressOff();
		}

		if(prop.get(KEY_PATH) != null) {
			setPath(prop.get(KEY_PATH));
		} else {
			// With no stored path, a default archive folder under the home directory is used and
			// saved to app.properties, so later runs read it back from there.
			setPath(System.getProperty("user.home") + File.separator + "TETRA_Reporter" + File.separator + "Archive");
			Property.writeProperty(KEY_PATH, getPath(), "");
		}
		// When LANGUAGE is absent, the locale keeps its current value, which starts as "ru".
		if(prop.get(KEY_LANGUAGE) != null) {
			String decodedLanguage = prop.get(KEY_LANGUAGE);
			Locale decodedLocale;
			// An empty LANGUAGE value falls back to the JVM default locale, while a value such as
			// "en" gives new Locale("en").
			if (decodedLanguage != null && !decodedLanguage.isEmpty()) {
				try {				
					decodedLocale = new Locale(decodedLanguage);
				}
				catch (NullPointerException npe) {
					decodedLocale = Locale.getDefault();
				}    
			} else
				decodedLocale = Locale.getDefault();
			setLocale(decodedLocale);
		}
	}		
}
