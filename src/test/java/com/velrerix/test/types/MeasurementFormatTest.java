/*
 * Checks MeasurementFormat against a table. Each sourceValue entry is parsed to a double and
 * formatted with 3 as the first constructor argument. The concatenated value and order text must
 * equal the trueResult entry at the same index, and the first mismatch fails the test.
 */
package com.velrerix.test.types;

import com.velrerix.lib.tools.converters.measuring.MeasurementFormat;

import org.junit.Assert;
import org.junit.Test;

public class MeasurementFormatTest {
    /**
     * Index-aligned with trueResult; "2.3666738E+2f" still parses because Double.parseDouble
     * accepts a trailing float suffix.
     */
    String sourceValue[] = { "-2", "-3", "2200", "900.34", "-1200", "13.3666738E+8", "2.3666738E+9", "-2.3666738E+8","2.3666738E+7","2.3666738E+6","2.3666738E+5","2.3666738E+4","2.3666738E+3","2.3666738E+2f","2.3666738E+1","1.2600187","0","2.3666738E-1","2.3666738E-2","2.3666738E-3","2.3666738E-4", "-2.3666738E-5","2.3666738E-6", "2.3666738E-7","2.3666738E-8","2.3666738E-9"};
    /**
     * Uses a comma as decimal mark and exponents in steps of three, e.g. 2.3666738E+5 gives
     * 236,667E3 and 2200 gives 2,200E3.
     */
    String trueResult[] = { "-2", "-3", "2,200E3", "900,340", "-1,200E3", "1,337E9", "2,367E9", "-236,667E6","23,667E6","2,367E6","236,667E3","23,667E3","2,367E3","236,667","23,667","1,260","0","0,237","0,024","2,367E-3","0,237E-3","-0,024E-3","2,367E-6","0,237E-6","0,024E-6","2,367E-9" };
    
    @Test
    public void test() {
        MeasurementFormat format; 
        for (int i=0;i<sourceValue.length;i++)
        {
            format = new MeasurementFormat(3, Double.parseDouble(sourceValue[i]));
            if (!((format.getValue()+format.getOrder())+"").equals(trueResult[i]) ) Assert.fail("Error. "+format.getValue()+format.getOrder()+"!="+trueResult[i]);
            System.out.println(i+") "+sourceValue[i]+" = "+format.getValue()+format.getOrder());
        }
        
    }
    
}
