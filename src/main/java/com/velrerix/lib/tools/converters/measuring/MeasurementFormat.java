/*
 * Splits a number into a mantissa rounded to a given count of decimals and a power-of-ten exponent
 * that is a multiple of 3, from -12 to 12. The constructor fills two lookup maps keyed by that
 * exponent and then calls parse, so getValue, getOrder and getUnits are ready as soon as the
 * object exists. getOrder gives the exponent as E-notation text and getUnits the localized prefix
 * name.
 */
package com.velrerix.lib.tools.converters.measuring;

import com.velrerix.lib.res.LanguageLib;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

public class MeasurementFormat {

    /**
     * Exponent to its text; exponent 0 maps to an empty string so no suffix is shown.
     */
    private Map<Integer, String> orders = new HashMap<>();
    /**
     * Exponent to one of the step constants below, used to pick the prefix name.
     */
    private Map<Integer, Integer> prefixes = new HashMap<>();

    /**
     * Нет множителя.
     */
    public static final int NONE = 0;
    /**
     * Шаг степени по диапазону Киллo.
     */
    public static final int KILLO = 1;
    /**
     * Шаг степени по диапазону Мега.
     */
    public static final int MEGA = 2;
    /**
     * Шаг степени по диапазону Гига.
     */
    public static final int GIGA = 3;
    /**
     * Шаг степени по диапазону Тера.
     */
    public static final int TERA = 4;
    /**
     * Шаг степени по диапазону Милли.
     */
    public static final int MILLI = -1;
    /**
     * Шаг степени по диапазону Микро.
     */
    public static final int MICRO = -2;
    /**
     * Шаг степени по диапазону Нано.
     */
    public static final int NANO = -3;
    /**
     * Шаг степени по диапазону Пико.
     */
    public static final int PICO = -4;

    private String order = "";
    private int scale = 3;
    private int units = NONE;
    private String value = "";

    /**
     * parse reads both maps, so it must run after they are filled.
     */
    public MeasurementFormat(int scale, double value) {
        this.scale = scale;
        orders.put(0, "");
        orders.put(3, "3");
        orders.put(6, "6");
        orders.put(9, "9");
        orders.put(12, "12");
        orders.put(-3, "-3");
        orders.put(-6, "-6");
        orders.put(-9, "-9");
        orders.put(-12, "-12");
        
        prefixes.put(0, NONE);
        prefixes.put(3, KILLO);
        prefixes.put(6, MEGA);
        prefixes.put(9, GIGA);
        prefixes.put(12, TERA);
        prefixes.put(-3, MILLI);
        prefixes.put(-6, MICRO);
        prefixes.put(-9, NANO);
        prefixes.put(-12, PICO);
        
        parse(value);
    }
    
    /**
     * Возвращет степень множителя величины.
     * 
     * @return Степень множителя
     */
    public String getOrder(){
        // An empty order means exponent 0, so no E part is added; exponent -6 gives E-6.
        if(order.length() > 0){
            return "E"+order;
        }else{
            return order;
        }
    }
    
    /**
     * Возвращает текстоый спецификатор размерности величины.
     * 
     * @return Сецифиактор множителя размерности
     */
    public String getUnits(){
        return getPrefixName(units);
    } 
    
    /**
     * Возвращает строковое значение величины измерений.
     * 
     * @return Величина измерений
     */
    public String getValue(){        
        return value;
    }
    
    
    /**
     * NONE and any id without a case give an empty string.
     */
    private static final String getPrefixName(int id){
        String prefixName = "";
        switch(id){
            case PICO:
                prefixName = getString("k_pico");
                break;
            case NANO:
                prefixName = getString("k_nano");
                break;
            case MICRO:
                prefixName = getString("k_micro");
                break;
            case MILLI:
                prefixName = getString("k_milli");
                break;
            case NONE:
                prefixName = "";
                break;
            case MEGA:
                prefixName = getString("k_mega");
                break;
            case GIGA:
                prefixName = getString("k_giga");
                break;
            case TERA:
                prefixName = getString("k_tera");
                break;
            case KILLO:
                prefixName = getString("k_killo");
                break;
            default: 
                break;
        }
        return prefixName;
    }
    
    /**
     * On any exception the stack trace is printed and the fields keep what they had, so value may
     * stay empty; infinity stays infinite when divided, and NaN fails in BigDecimal.
     */
    private void parse(double val) {
        String pref;
        int ord = 0; 
        Formatter fmt = new Formatter();
        boolean sign = true;
        BigDecimal decimal;
        double tval = val;
        double value;

        try {
            StringBuilder zeros = new StringBuilder();
            for (int i = 0; i < this.scale; i++) {
                zeros.append('0');
            }

            DecimalFormat df = new DecimalFormat("0." + zeros.toString());

            decimal = null;
            // Zero would never leave the second loop below, as 0 times 1000 stays under 0.01, so
            // it returns at once as 0 with no exponent or prefix.
            if (tval == 0) {
                decimal = new BigDecimal(String.valueOf(tval));
                this.value = "0";
                order = orders.get(ord);
                units = prefixes.get(ord);
                fmt.close();
                return;
            }

            // The loops work on the magnitude; the sign is put back when the text is built.
            if (tval < 0) {
                tval *= -1;
                sign = false;
            }

            // Приводим величину к диапазону множителя, шаг степени 3.
            while (tval > 1000) {
                // Exactly 1000 is not above the limit, so it stays 1000 with exponent 0; 1500
                // becomes 1.5 with exponent 3.
                tval = (tval / 1000);
                ord += 3;
                if (tval == Double.NEGATIVE_INFINITY) {
                    throw new NumberFormatException();
                }
                
                if (tval == Double.POSITIVE_INFINITY) {
                    throw new NumberFormatException();
                }
            }

            // 0.005 becomes 5 with exponent -3; 0.01 itself stays and shows as 0.010 at scale 3.
            while (tval < 0.01) {
                tval = (tval * 1000);
                ord -= 3;
                if (tval == Double.NEGATIVE_INFINITY) {
                    throw new NumberFormatException();
                }
                
                if (tval == Double.POSITIVE_INFINITY) {
                    throw new NumberFormatException();
                }
            }

            String strValue = String.valueOf(tval);
            if (!sign) {
                strValue = String.valueOf(tval * (-1));
            }

            decimal = new BigDecimal(strValue);
            df.setRoundingMode(RoundingMode.HALF_UP);
            // DecimalFormat writes the default locale's separator, so a comma becomes a point
            // before parsing.
            value = Double.parseDouble(df.format(decimal).replace(",", "."));

            // A value that rounds to a whole number drops its decimals, so 2.0004 at scale 3
            // becomes 2.
            if (value % 1 == 0) {
                if (Math.abs(value) == 0) {
                    this.value = String.valueOf(0);
                } else {
                    this.value = (int) value + "";
                }
            } else {
                // Otherwise the rounded number is printed with exactly scale decimals, such as
                // 1.500 in a locale that uses a point.
                this.value = fmt.format("%3." + this.scale + "f", Double.parseDouble(df.format(decimal).replace(",", "."))).toString();
            }
            // An exponent beyond 12 either way, such as 15 for 1e16, has no entry, so the value
            // shows as 0 with no exponent and no prefix.
            if (orders.get(ord) == null) {
                pref = orders.get(0);
                this.value = "0";
            } else {
                pref = orders.get(ord);
            }
            if (prefixes.get(ord) == null) {
                units = prefixes.get(0);
                this.value = "0";
            } else {
                units = prefixes.get(ord);
            }
            // order stays empty for exponent 0, which getOrder reads as no exponent.
            if (pref != null && pref.length() > 0) {
                order = pref;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fmt != null) {
                fmt.close();
            }
        }
    }

    /**
     * Обрабатывает запрос к ключу библиотеки локал.
     *
     * @param key Key
     * @return Текст оответсвенного ключу
     */
    private static String getString(String key) {
        return LanguageLib.getInstance().getString(key);
    }
}
