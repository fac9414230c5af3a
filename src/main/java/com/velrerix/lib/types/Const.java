/*
 * Shared constants and enums for the library: polling presets, interface and protocol kinds,
 * device read and connection states, status-bit levels and characters, address-check states,
 * package options and answer message names. TypeMessageAnswer pairs each constant with a text name
 * that equalsName compares against and toString returns.
 */
package com.velrerix.lib.types;

public class Const {
    public class PollSettings {
        public static final int ALL = 222;
        public static final int DEFAULT = 99;
    }

    /**
     * Тип интерфейса
     */
    public enum Interface {
        ETHERNET, SERIAL_PORT
    }

    public final static byte[] DEFAULT_ADDRESS = {(byte) 0xfe, (byte) 0xfe, (byte) 0xfe};

    /**
     * Состояние считывания прибора
     */
    public enum StatusReadDevice {
        ERROR, START, STOP
    }

    public enum StatusConnection {
        CONNECTING, CONNECTED, NO_CONNECTED, LINE_IS_BUSY
    }

    /**
     * Тип протокола
     */
    public enum TypeProtocol {
        DIBUS
    }

    public class TypeBitsStatus {
        public static final int NORMA = 0;
        public static final int ERROR = 1;
        public static final int ALARM = 2;
    }

    public static final char C_BIT_ON = '1';
    public static final char C_BIT_OFF = '0';

    /**
     * состояние проверки адреса прибора
     * WAITING - ожидание проверки
     * SHIPPING - идет проверка
     * OK - адрес прошел проверку
     * ERROR - адрес не прошел проверку
     */
    public enum StatusRecAddr {
        ERROR, OFF, OK, ON, SHIPPING, WAITING
    }

    public static final String DATE_TETRA_DEFAULT = "19.04.1995 00:00";

    public enum PackagesOptions {
        ADDRESS, ADDRESS_CHECK, FINISH, NULL, PING, QUERY, WRITE, REREAD, RESTART
    }

    public enum TypeMessageAnswer {
        OK("I_OPER_OK"),
        UNCRCDATA("S_UNCRCDATA"),
        UNDEFINED_VAR("S_UNDEFINED_VAR"),
        UNSUPORTED_COMMAND("S_UNSUPORTED_COMMAND");

        private final String name;

        TypeMessageAnswer(String s) {
            name = s;
        }

        /**
         * Compares against the stored text, not the constant name, and returns false for null
         * instead of throwing: OK.equalsName("I_OPER_OK") is true, while OK.equalsName("OK") is
         * false.
         */
        public boolean equalsName(String otherName) {
            return (otherName != null) && name.equals(otherName);
        }

        /**
         * Printing or concatenating a constant yields its stored text, so OK becomes "I_OPER_OK";
         * use name() to get "OK".
         */
        public String toString() {
            return this.name;
        }

    }

    public enum AcquisitionCycle {OFF, OFF_DEVICE, ON}
}
