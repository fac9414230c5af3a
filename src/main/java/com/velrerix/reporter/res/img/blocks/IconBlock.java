package com.velrerix.reporter.res.img.blocks;

import com.velrerix.reporter.res.img.Icon;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Коды моделей блоков и определение иконки блока
 */
public class IconBlock {

    /**
     * Коды устройств
     */
    public enum DeviceCode{
		/**
		 * Model codes matched by getBlockIcon. KV is written in decimal: 69 equals 0x45, so it
		 * differs from every hex code below.
		 */
		KV (69),
		MKS_03D (0x19),
		UIC_05 (0x33),
		UIC_06 (0x34),
		UIC_07 (0x35),
		UIC_09 (0x74),
		USR_04 (0x58);	
		
        private int value;
        
        private DeviceCode(int value) {
        	this.value = value;
		}
        
        public int getValue(){
        	return value;
        }
    }
	
	
    /**
     * Создаёт иконку
     * @param path путь к иконке
     * @return иконка
     */
    public static ImageIcon createIcon(String path)
    {
            // Resolves relative to com/velrerix/reporter/res/img/blocks, not to the package of Icon,
            // and returns null when nothing is found.
            URL imgURL = IconBlock.class.getResource(path);

            if (imgURL != null)
            {

                return new ImageIcon(imgURL);

            } else
            {
                return null;
            }
    }

    /**
     * Возвращает иконку блока
     * @param blockCode код блока
     * @return иконка блока
     */
    public static String getBlockIcon(int blockCode)
    {
            // Returns a file name, not an icon. Any code without a branch below, such as an unknown
            // value, gets the NO_DETECT file name.
            String result;

            if (blockCode == DeviceCode.USR_04.getValue())
            {

                    result = Icon.DeviceIcon.USR_04.getString(); // USR-04

            } else if (blockCode == DeviceCode.UIC_07.getValue())
            {

                    result = Icon.DeviceIcon.DKS_UIC_07.getString(); // UIC-07

            } else if (blockCode == DeviceCode.UIC_09.getValue())
            {

                    result = Icon.DeviceIcon.DKS_UIC_09.getString(); // UIC-09

            } else if (blockCode == DeviceCode.UIC_05.getValue())
            {

                    result = Icon.DeviceIcon.DKS_UIC_05.getString(); // UIC-05

            } else if (blockCode == DeviceCode.UIC_06.getValue())
            {

                    result = Icon.DeviceIcon.DKS_UIC_06.getString(); // UIC-06

            } else if (blockCode == DeviceCode.KV.getValue())
            {

                    result = Icon.DeviceIcon.KV.getString(); // KV

            }else if (blockCode == DeviceCode.MKS_03D.getValue())
            {

                    result = Icon.DeviceIcon.MKS_03D.getString(); // MKS-03D

            } else
            {

                result = Icon.DeviceIcon.NO_DETECT.getString(); // NO_DETECT

            }

            return result;
    }

    @Override
    public String toString() {
        return "IconBlock [getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString()
                + "]";
    }
    
    
    
}
