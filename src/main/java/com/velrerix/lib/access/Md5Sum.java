package com.velrerix.lib.access;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks that the MD5 of the application's file matches the key decrypted from md5.m in the
 * working directory.
 */
public class Md5Sum {

    /**
     * <p>
     * Получаем сумму Jar файла, пробуем сравнить с той что считали из приложения
     * и вычисляем можно ли ложить приложению его работать.
     *
     * @param name - имя jar.
     * @param pas - пароль для чтения ключа
     * @return true, если сумма файла совпала с ключом.
     */
    public static boolean check(String name, String pas) {
        boolean res = false;
        // Empty when md5.m is missing, has no first line or fails to decrypt.
        String key = getMD5Key(pas).trim();
        String sum = Md5Sum.getMD5Jar(name + ".jar");
        // An empty sum means the .jar could not be read, so the .exe of the same name is hashed
        // instead.
        if (sum.length() == 0) {
            sum = Md5Sum.getMD5Jar(name + ".exe");
        }
        // Both sides must be non-empty so that two failed reads ("" and "") never count as a
        // match; hex letter case is ignored.
        if (key.length() > 0 && sum.length() > 0 && key.compareToIgnoreCase(sum) == 0) {
            res = true;
        }
        return res;
    }

    /**
     * <p>
     * Получаем сумму файла Jar.
     * @param path - путь о файла.
     * @return сумма файла в виде строки.
     */
    public static String getMD5Jar(String path) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            // Resolved against the working directory, not the location of the running program.
            FileInputStream fis = new FileInputStream("." + File.separator + path);

            byte[] dataBytes = new byte[1024];

            int nread = 0;

            while ((nread = fis.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, nread);
            }

            byte[] mdbytes = md.digest();

            //convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mdbytes.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the first, so every
                // byte gives two: 0x0A -> "10a" -> "0a". The result is 32 lowercase characters.
                sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            fis.close();
            return sb.toString();

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException e) {
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * <p>
     * Получаем ключ, записанный в файле.
     * @param pas - пароль для чтения ключа. Ключ записан зашифрованный паролем.
     *
     * @return - результат, ключ.
     */
    public static String getMD5Key(String pas) {
        File file = new File("." + File.separator + "md5.m");
        AesCrypt aes = new AesCrypt(pas);
        try {
            BufferedReader in = new BufferedReader(new FileReader(file.getAbsoluteFile()));
            try {
                String str = null;
                // Only the first line holds the key; an empty file gives "".
                if ((str = in.readLine()) != null) {
                    return aes.decrypt(str);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
        } catch (AesCrypt.AesException e) {
            e.printStackTrace();
        }
        return "";
    }
}
