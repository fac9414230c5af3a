/*
 * Rewrites a measured value with a metric prefix: MeasurementFormat rescales the number in steps
 * of 1000, and the prefix name goes in front of the unit, so 1500 with accuracy 3 becomes 1.500
 * with the kilo prefix before the unit.
 */
package com.velrerix.lib.tools.converters.measuring;

import com.velrerix.lib.tools.converters.MeasuringConverter;
import com.velrerix.lib.tools.converters.MeasuringData;

/**
 * Класс реализует стиль отображения данных на дисплее по Долны.
 *
 */
public class Dolny extends MeasuringConverter {

    public Dolny(MeasuringData sourceData) {
        super(sourceData);
    }

    @Override
    public MeasuringData getFormatedData() {
        // This is the source object itself, so the source is changed in place and returned.
        MeasuringData result = getSourceData();

        try {
            if (result.getValue() == null || result.getValue().isEmpty()) {
                return result;
            }
            double value = Double.parseDouble(result.getValue());
            MeasurementFormat format = new MeasurementFormat(result.getAccuracy(), value);
            result.setValue(format.getValue());
            result.setUnit(format.getUnits() + result.getUnit());
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
