package com.velrerix.lib.tools.converters;

import com.velrerix.lib.tools.converters.measuring.Dolny;
import com.velrerix.lib.tools.converters.measuring.Engineering;
import com.velrerix.lib.tools.converters.measuring.Non;

public class FabricPerfomance {
    
    /**
     * Примаозначение: возвращает объект форматирования данных в заданном стиле.
     * 
     * @param alg Тип стиля
     * @param source Объект форматирования данных
     * @return Объект форматирования данных в заданном стиле
     */
    public static MeasuringConverter getConverter(TypePerfomanceAlgorithm alg, MeasuringData source){
        MeasuringConverter result;
        
        // A missing style, such as the null that TypePerfomanceAlgorithm.fromString gives for an
        // unknown key, falls back to ENGINEERING.
        if(alg == null){
            alg = TypePerfomanceAlgorithm.ENGINEERING;
        }
        
        switch(alg){
            case DOLNY:
                result = new Dolny(source);
                break;
            case ENGINEERING:
                result = new Engineering(source);
                break;
            // NON and any other value use Non.
            default:
                result = new Non(source);
                break;
        }
        
        return result;
    }
}
