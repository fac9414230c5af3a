/*
 * Names the image files the application shows and loads them as Swing icons. The String constants
 * and the DeviceIcon enum hold only file names. createIcon turns such a name into an ImageIcon by
 * resolving it against this class's package on the classpath. A name with no matching resource
 * gives null rather than an exception, so callers have to check the result. DeviceIcon constants
 * return their file name from both getString and toString.
 */
package com.velrerix.reporter.res.img;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Список иконок приложения. 
 */
public class Icon {

    /**
     * File names of icon resources, meant to be passed to createIcon. A bare name is looked up in
     * this class's package, com/velrerix/reporter/res/img.
     */
    public final static String ICON_FILEOPEN = "fileopen.png";
    public final static String ICON_DOWN = "down.png";
    public final static String ICON_ERROR = "error.png";
    public final static String ICON_STOP = "stop.png";
    public final static String ICON_DELETE = "delete.png";
    
    /**
     * Иконки устройств и статусов блоков
     */
    public enum DeviceIcon{
		DKS_UIC_05 ("DKS_UIC_05.png"),
		DKS_UIC_06 ("DKS_UIC_06.png"),
		DKS_UIC_07 ("DKS_UIC_07.png"),
		DKS_UIC_09 ("DKS_UIC_09.png"),
		ERROR ("BLOCK_ERROR.png"),
		KV ("kv.png"),
		MKS_03D ("MKS_03D.png"),	
		NO_DETECT ("BLOCK_NO_DETECT.png"),
		READ ("read.png"), // иконка статуса "считывание информации"
		USR_04 ("USR_04.png");
	
		/**
		 * Set once by the constructor; getString and toString both return it unchanged.
		 */
		private String fileName;

		private DeviceIcon(String fileName) {
			this.fileName = fileName;
		}

		public String getString() {
			return fileName;
		}

		/**
		 * Returns the file name, not the constant name, so String.valueOf(DeviceIcon.ERROR) yields
		 * "BLOCK_ERROR.png" and can go straight to createIcon.
		 */
		@Override
		public String toString() {
			return getString();
		}
	}


    /**
     * From here on most names come in pairs, a plain file and a _SELECT file. Each file in a pair
     * is a separate resource that must exist on its own.
     */
    public final static String ICON_ARCHIVE_CLEAR = "archive_clear_icon.png";
    public final static String ICON_ARCHIVE_CLEAR_SELECT = "archive_clear_select_icon.png";
    
    public final static String ICON_ARCHIVE_UPLOAD = "upload_archive_icon.png";
    public final static String ICON_ARCHIVE_UPLOAD_SELECT = "upload_archive_select_icon.png";

	public final static String ICON_AUTOSTART = "upload_autostart_icon.png";
	public final static String ICON_AUTOSTART_SELECT = "upload_autostart_select_icon.png";

	public final static String ICON_AUTOSTART_STOP = "upload_autostart_stop_icon.png";
	public final static String ICON_AUTOSTART_STOP_SELECT = "upload_autostart_stop_select_icon.png";

	public final static String ICON_ARCHIVE_UPLOAD_STOP = "upload_archive_stop_icon.png";
	public final static String ICON_ARCHIVE_UPLOAD_STOP_SELECT = "upload_archive_stop_select_icon.png";

    public final static String ICON_SETTINGS = "settings_icon.png";
    public final static String ICON_SETTINGS_SELECT = "settings_select_icon.png";
    
    public final static String ICON_BROWSE = "browse_icon.png";
    public final static String ICON_BROWSE_SELECT = "browse_select_icon.png";
    
    public final static String ICON_UPDATE = "update_icon.png";
    public final static String ICON_UPDATE_SELECT = "update_select_icon.png";
    
    public final static String ICON_OPEN = "open_icon.png";
    public final static String ICON_OPEN_SELECT = "open_select_icon.png";
    
    public final static String ICON_APPLY = "apply_icon.png";
    public final static String ICON_APPLY_SELECT = "apply_select_icon.png";
    
    public final static String ICON_ABOUT = "logo_icon.png";
    public final static String ICON_ABOUT_SELECT = "logo_select_icon.png";
    
    public final static String ICON_MANUAL = "manual_icon.png";
    public final static String ICON_MANUAL_SELECT = "manual_select_icon.png";
    
    public final static String ICON_APP = "main.png";
    
    public final static String TETRA_LOGO = "tetra_logo.png";
    
    public final static String ICON_CHART = "chart.png";
    public final static String ICON_CHART_SELECT = "chart_select.png";

    /**
     * Создаёт иконку
     * @param path путь к иконке
     * @return иконка
     */
    public static ImageIcon createIcon(String path)
    {
            // A name without a leading slash resolves under com/velrerix/reporter/res/img; a name
            // starting with a slash resolves from the classpath root instead.
            URL imgURL = Icon.class.getResource(path);

            if (imgURL != null)
            {

                return new ImageIcon(imgURL);

            } else
            {
                // No resource was found, so the caller receives null and has to handle it.
                return null;
            }
    }

    /**
     * Prints only the class and identity hash, since the class has no instance fields to show.
     */
    @Override
    public String toString() {
        return "Icon [getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString()
                + "]";
    }
    
    
}
