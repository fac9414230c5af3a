package com.velrerix.lib.tools.converters;

/**
 * Примаозначение: базовый класс по форматированию величин измерений.
 * 
 */
public class MeasuringConverter {
    /**
     * Dolny, Engineering and Non format this object in place and return it, so the caller's data
     * is changed.
     */
    private MeasuringData sourceData;
    private MeasuringData resultData;
    
    /**
     * Конструктор.
     * 
     * @param dt Объект величины измерений
     */
    public MeasuringConverter(MeasuringData dt){
        this.sourceData = dt;
    }
    
    /**
     * Возвращает значение объекта величины измерений.
     * 
     * @return Объект величины измерений
     */
    public MeasuringData getSourceData(){
        return this.sourceData;
    } 
    
    /**
     * Назначает значение объекта для форматирования.
     * 
     * @param value Объект величины измерений
     */
    public void setSourceData(MeasuringData value){
        sourceData = value;  
    } 
    
    /**
     * Примаозначение: форматированное значение величины измерений.
     * 
     * @return Форматированное значение
     */
    public MeasuringData getFormatedData(){
        // Dolny, Engineering and Non override this and return the source object instead of
        // resultData.
        return resultData;
    }
}
