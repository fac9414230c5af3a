/*
 * Rounds a measured value to its accuracy as plain text with no prefix or exponent; the source
 * object is changed in place and returned.
 */
package com.velrerix.lib.tools.converters.measuring;

import com.velrerix.lib.tools.converters.MeasuringConverter;
import com.velrerix.lib.tools.converters.MeasuringData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Formatter;

/**
 * Класс реализует стиль отображения данных на дисплее без форматирования по множителям размерности.
 * 
 */
public class Non extends MeasuringConverter{

    public Non(MeasuringData sourceData) {
        super(sourceData);
    }

    
    @Override
    public MeasuringData getFormatedData() {
        MeasuringData result = getSourceData(); 
        result.setValue(scaleValue(result.getAccuracy(), result.getValue()));
        return result;
    }
    
    /**
     * Scale 0 keeps the text as given; text that is not a number comes back unchanged from the
     * catch.
     */
    private String scaleValue(int scale, String value){
        if(scale == 0){
            return value;
        }
        
        StringBuilder zeros = new StringBuilder();
        for (int i = 0; i < scale; i++) {
            zeros.append('0');
        }
        Formatter fmt = new Formatter();
        DecimalFormat df = new DecimalFormat("0." + zeros.toString());
        float vl = 0f;
        try{
            vl = Float.parseFloat(value);
            // Whole numbers lose their decimals, so 3.0 becomes 3, and -0.0 becomes 0.
            if(vl % 1 == 0){
                if(Math.abs(vl)== 0){
                    value = String.valueOf(0);
                }else{
                    value = (long)vl + "";
                }
            }else{               
                // Rounding starts from the original text rather than the float, so 2.456 at scale
                // 2 gives 2.46 under DecimalFormat's default half-even mode.
                BigDecimal decimal = new BigDecimal(value);
                value = fmt.format("%3." + scale + "f", Double.parseDouble(df.format(decimal).replace(",", "."))).toString();
            }
        }catch(NumberFormatException ex){
            return value;
        }finally{
            fmt.close();
        }
        
        return value;
    }
}
