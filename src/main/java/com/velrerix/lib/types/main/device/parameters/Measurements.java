package com.velrerix.lib.types.main.device.parameters;

/**
 * Измерения.
 */
public class Measurements {
	  /**
	   * Номер счетчика.
	   */
	  private int defaultMesuredIndex  = -1; 
	  /**
	   * Значение счетчика, при рестарте.
	   */
	  private int restartMesuredIndex  = -1;
	  /**
	   * Читать значение момент. 
	   */
	  private boolean fMeasuringInformValue    = true;
	  /**
	   * Номер счетчика.
	   * @return int
	   */
	  public  int  getDefaultMesuredIndex(){
		  // Stays -1 until setDefaultMesuredIndex is called; no setter here rejects negative
		  // values.
		  return defaultMesuredIndex;
	  }
	  /**
	   * Значение счетчика, при рестарте.
	   * @return int
	   */
	  public  int  getRestartMesuredIndex(){
		  // Also -1 until set, with no range check.
		  return restartMesuredIndex;
	  }
	  /**
	   *  Читать значение момент.
	   * @return boolean
	   */
	  public boolean isReadMeasuringInformValue(){
		  // Starts true; only readMeasuringInformValueOff clears it.
		  return fMeasuringInformValue;
	  }
	  /**
	   *  Читать значение момент. выкл.
	   */
	  public void readMeasuringInformValueOff(){
		   fMeasuringInformValue = false;
	  }
	  /**
	   * Читать значение момент. вкл.
	   */
	  public void readMeasuringInformValueOn(){
		  fMeasuringInformValue = true;
	  }
	  /**
	   * Номер счетчика.
	   * @param index 
	   */
	  public void setDefaultMesuredIndex(int index){
		  defaultMesuredIndex = index;
	  }
	  /**
	   * Значение счетчика, при рестарте.
	   */
	  public void setRestartMesuredIndex(int index){
		  restartMesuredIndex = index;
	  }	
}
