/*
 * Stores key=value settings in a UTF-8 properties file named app.properties, in a folder built
 * from user.home, TETRA and the application name taken from the Settings singleton. loadProperty()
 * opens the file through getStreamReader, which creates an empty file when none exists, and copies
 * every key from a PropertyResourceBundle into a HashMap. writeProperty rewrites the whole file:
 * it reads all lines, replaces those that set the key or appends the key with optional comment
 * lines, and then writes the list back. Nothing is cached, so every call rereads or rewrites the
 * file, and Settings must be initialised before any call.
 */
package com.velrerix.reporter.settings;

import com.velrerix.lib.io.Path;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;

public class Property {

	/**
	 * Считать настройки приложения
	 * 
	 * @return HashMap<String, String>
	 */
	public static Map<String, String> loadProperty(){
		// The map is returned even when reading fails, so callers get an empty map instead of an
		// exception.
		Map<String, String> prop = new HashMap<String, String>();
		InputStreamReader isr = getStreamReader();
		try {
			PropertyResourceBundle propBundle = new PropertyResourceBundle(isr);
			Enumeration<String> en = propBundle.getKeys();
		    while(en.hasMoreElements()){
		        String key = en.nextElement();
		        String value = propBundle.getString(key);
		        prop.put(key, value);
		    }	
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The reader can be closed here because PropertyResourceBundle has already read
				// every value while it was being constructed.
				if(isr != null) isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
	    return prop;
	}
	
	/**
	 * Открыть файл.
	 * 
	 * @return InputStreamReader
	 */
	private static InputStreamReader getStreamReader(){
		String appName = Settings.getInstance().getAppName();
		InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(new FileInputStream(Property.getPathFile(appName)), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (FileNotFoundException e1) {
				// A missing file is created empty, along with its folder, and then opened again,
				// so the first run yields an empty map; if that also fails, isr is returned as
				// null.
				File f = new File(Path.getPath(appName));
				if(!f.exists()){
					f.mkdirs();
				}
				try {
					new File(getPathFile(appName)).createNewFile();
					isr = new InputStreamReader(new FileInputStream(Property.getPathFile(appName)), "UTF-8");
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		return isr;
	}
	
	/**
	 * Считать значение настройки по ключу.
	 * 
	 * @return Значение настройки или пустая строка
	 */
	public static String loadProperty(String index){
		// Rereads the whole file on each lookup; a key that is not in the file yields "" rather
		// than null.
		Map<String, String> prop = loadProperty();
		for (Map.Entry<String, String> entry : prop.entrySet()){
			if (entry.getKey().equals(index)) {
				return entry.getValue();
			}
		}
		return "";
	}
	
	/**
	 * Записать настройку в файл.
	 * 
	 * @param index Ключ настройки
	 * @param val Значение настройки
	 * @param comment Комментарий, добавляемый перед новой настройкой
	 */
	public static void writeProperty(String index, String val, String comment) {
		String appName = Settings.getInstance().getAppName();
		
	    File file = new File(Path.getPath(appName));
		if (!file.exists()) file.mkdirs();
	    
	    // запись настроечного файла
	    FileOutputStream fos = null;

		BufferedReader br = null;
		List<String> data = new ArrayList<String>();
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(getPathFile(appName)), "UTF-8"));
			String sCurrentLine;
			boolean repeat = false; // присутствует ли строка в файле настроек для замены или придется добавить в конец файла 
			while ((sCurrentLine = br.readLine()) != null) {
				// A line is replaced when it holds no '#' at all and starts with the key and '='.
				// Every such line is replaced, and if none matched, the key is appended below.
				if((sCurrentLine.indexOf("#", 0) == -1) && sCurrentLine.startsWith(index + "=")){
					// Backslashes are doubled because the properties format reads a backslash as
					// an escape; for example C:\data is stored as C:\\data and loads back as
					// C:\data.
					data.add(index + "=" + val.replace("\\", "\\\\"));
					repeat = true;
				} else {
					data.add(sCurrentLine);
				}
			}
			if(!repeat){
				if(!comment.isEmpty()){
					// Each '#'-separated part of the comment becomes its own comment line, so
					// "a#b" gives the lines "#a" and "#b".
					String[] arr = comment.split("#");
					for (String str : arr) {
						data.add("#" + str);
					}
				}
				data.add(index + "=" + val.replace("\\", "\\\\"));
			}
		} catch (IOException e) {
			// An IOException while reading skips the append step above, so the rewrite below holds
			// only the lines read before the failure.
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			  // Passing false truncates the file, so data must already hold every line to keep,
			  // which the read loop above provides.
			  PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(getPathFile(appName), false), "UTF-8"));
			  for (String string : data) {
					out.println(string);
				}
			  out.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			// If the file cannot be opened for writing, only the folder and an empty file are
			// created, and the new value is not written.
			File f = new File(Path.getPath(appName));
			if(!f.exists()){
				f.mkdirs();
			}
			try{
				new File(getPathFile(appName)).createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Возвращает полный путь файла свойств приложения.<br>
	 * 
	 * @return Путь файла настроек.
	 */
	public static String getPathFile(String appName) {
		StringBuilder pathname = new StringBuilder();
		// For appName "Reporter" and a home of /home/u on Unix, this gives
		// /home/u/TETRA/Reporter/app.properties.
		pathname.append(Property.getPath(appName)).append(System.getProperty("file.separator")).append("app.properties");
		return pathname.toString();
	}
	
	private static String getPath(String appName) {
		StringBuilder pathname = new StringBuilder();
		pathname.append(System.getProperty("user.home")).append(System.getProperty("file.separator"));
		pathname.append("TETRA").append(System.getProperty("file.separator"));
		pathname.append(appName);
		return pathname.toString();
	}

}
