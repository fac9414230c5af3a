package com.velrerix.lib.types.main.device.parameters;

/**
 * Данные о счетчике.
 */
public class Measurement {
	/** 
	 * Номер счетчика
	 */
	private int     index        = 0;  
	/** 
	 * Значения времени.
	 */
	private boolean time         = false;
	/**
	 * 	Значения среднеквадратичной оценки неопределенности измерений прибора.
	 */
	private boolean uncertainty  = false; 

	/**
	 * The index is stored without a range check; both flags can be changed later with the On/Off
	 * methods.
	 */
	public Measurement(int index, boolean time, boolean uncertainty){
		this.index       = index;
		this.time        = time;
		this.uncertainty = uncertainty;
	}
	/**
	 * Номер счетчика
	 * @return int
	 */
	public  int     getIndex(){
		return index;
	}
	/**
	 * Значения времени.
	 * @return boolean 
	 */
	public boolean isTime(){
		return time;
	}
	/**
	 * 	Значения среднеквадратичной оценки неопределенности измерений прибора.
	 * @return boolean
	 */
	public boolean isUncertainty(){
		return uncertainty;
	}
	/**
	 * Значения среднеквадратичной оценки неопределенности измерений прибора.
	 * выкл.
	 */
	public void uncertaintyOff(){
		uncertainty = false;
	}
	/**
	 * Значения среднеквадратичной оценки неопределенности измерений прибора.
	 * вкл.
	 */
	public void uncertaintyOn(){
		uncertainty = true;
	}	
	/**
	 * Номер счетчика
	 * @param index
	 */
	public void     setIndex(int index){
		this.index =  index;
	}	
	/**
	 * Значения времени выкл.
	 */
	public void     timeOff(){
         time       =  false;
    }
	/**
	 * Значения времени вкл.
	 */
	public void  timeOn(){
         time    =  true;
    }
	
	@Override
	public String toString(){
		// For index 3 with only time enabled this gives "3 [time = true, uncertainty = false]".
		StringBuilder str = new StringBuilder();
		  str.append(index);
		  str.append(" [time = ");
		  str.append(time);
		  str.append(", uncertainty = ");
		  str.append(uncertainty);
		  str.append(']');
		return str.toString();
	}
}
