/*
 * Decides whether a reading should be saved at the moment held by the calendar from
 * SettingsApplication.getDate(), using a seconds interval picked by device status.
 * LanguageLib.initInstance must run before this class loads, since the static labels are fetched
 * through it.
 */
package com.velrerix.lib.io;

import com.velrerix.lib.res.LanguageLib;
import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.types.Const;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class Period {

    private static final int SS = 1;
    private static final int MM = 2;
    /**
     * Each label sits at the same index as its seconds value in INTERVAL_SEC.
     */
    public static final String[] INTERVAL = {getString("1s"), getString("5s"), getString("10s"), getString("15s"),
        getString("30s"), getString("1min"), getString("5min"), getString("10min"),
        getString("30min"), getString("60min")};

    public static final int[] INTERVAL_SEC = {1, 5, 10, 15, 30, 60, 300, 600, 1800, 3600};

    /**
     * Returns {unit, count} with unit SS or MM; computed from val alone, 30 gives {SS, 30} and 300
     * gives {MM, 5} since 300 / 60 = 5.
     */
    public static int[] getTypeSaveIntrval(int val) {
        int res[] = new int[2];
        for (int i = 0; i < INTERVAL_SEC.length; i++) {
            if (INTERVAL_SEC[i] == val) {
                // A matching label is read as number-unit pairs; the unit token is compared with
                // "c" and with the localized "min".
                StringTokenizer st = new StringTokenizer(INTERVAL[i], " ", false);
                while (st.hasMoreTokens()) {
                    res[1] = Integer.parseInt(st.nextToken());
                    String unit = st.nextToken();
                    if (unit.equals("c")) {
                        res[0] = SS;
                    } else if (unit.equals(getString("min"))) {
                        res[0] = MM;
                    }
                }
            } else {
                int minutes = val / 60;
                if (minutes < 1) {
                    res[0] = SS;
                    res[1] = val;
                } else {
                    res[0] = MM;
                    res[1] = minutes;
                }
            }
        }
        return res;
    }

    public static boolean write(int status, int intervalNorma, int intervalAlarm) {
        Calendar date = SettingsApplication.getDate();

        int interval = 0;
        // ERROR and ALARM use the alarm interval; NORMA and any other status use the normal one.
        switch (status) {
            case Const.TypeBitsStatus.NORMA:
                interval = intervalNorma;
                break;
            case Const.TypeBitsStatus.ERROR:
                interval = intervalAlarm;
                break;
            case Const.TypeBitsStatus.ALARM:
                interval = intervalAlarm;
                break;
            default:
                interval = intervalNorma;
        }

        int[] saveInterval = getTypeSaveIntrval(interval);
        String ss = new SimpleDateFormat("ss", Locale.US).format(date.getTime());
        String mm = new SimpleDateFormat("mm", Locale.US).format(date.getTime());
        // Seconds mode fires when the second is a multiple of the count; minutes mode fires only
        // at second 0 of a minute divisible by the count, so 300 s fires at 12:15:00 but not at
        // 12:15:01. A count of 0 makes the modulo throw ArithmeticException.
        switch (saveInterval[0]) {
            case SS:
                if (Integer.parseInt(ss) % saveInterval[1] == 0) {
                    return true;
                }
                break;
            case MM:
                if (Integer.parseInt(mm) % saveInterval[1] == 0 && Integer.parseInt(ss) == 0) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * <p>
     * Получение локализованной строки.
     *
     * @param key - ключ строки.
     * @return локализованная строка.
     */
    private static String getString(String key) {
        return LanguageLib.getInstance().getString(key);
    }
}
