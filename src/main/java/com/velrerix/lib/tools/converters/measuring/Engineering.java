/*
 * Rewrites a measured value in engineering notation: MeasurementFormat rescales it in steps of
 * 1000 and its exponent is appended, so 1500 with accuracy 3 becomes 1.500E3 while the unit is
 * left as it is.
 */
package com.velrerix.lib.tools.converters.measuring;

import com.velrerix.lib.tools.converters.MeasuringConverter;
import com.velrerix.lib.tools.converters.MeasuringData;

/**
 * Класс реализует стиль отображения данных на дисплее по Инженерной методике.
 *
 */
public class Engineering extends MeasuringConverter {

    public Engineering(MeasuringData sourceData) {
        super(sourceData);
    }

    @Override
    public MeasuringData getFormatedData() {
        // This is the source object itself, changed in place.
        MeasuringData result = getSourceData();

        try {
            if (result.getValue() == null || result.getValue().isEmpty()) {
                return result;
            }
            
            double value = Double.parseDouble(result.getValue());
            MeasurementFormat format = new MeasurementFormat(result.getAccuracy(), value);
            result.setValue(format.getValue() + format.getOrder());
        } catch (NumberFormatException ex) {
            // Нечисловое значение остаётся без изменений.
        }

        return result;
    }
}
