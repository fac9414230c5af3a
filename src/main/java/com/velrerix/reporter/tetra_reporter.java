/*
 * Application entry point. It initializes settings, sets up logging from the command-line
 * arguments, loads locale resources and runs an optional checksum check. It then builds the Swing
 * window on the event thread and starts a 500 ms timer that refreshes the status, read and
 * interface panels from the controller's device. Because it implements ArgumentListener, the
 * ArgumentProcessor created in cmd calls back into debugMode, logLevel and distLogOut. The panels
 * are static fields assigned on the event thread and read by the timer thread, which skips any
 * that are still null.
 */
package com.velrerix.reporter;

import com.velrerix.lib.access.Md5Sum;
import com.velrerix.lib.io.Path;
import com.velrerix.lib.res.LanguageLib;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.MeasuringDevices;
import com.velrerix.lib.types.dibus.data.Dibus;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.reporter.cmd.ArgumentListener;
import com.velrerix.reporter.cmd.ArgumentProcessor;
import com.velrerix.reporter.controller.ControllerApp;
import com.velrerix.reporter.controller.IController;
import com.velrerix.reporter.res.FileChooserLocation;
import com.velrerix.reporter.res.lang.Language;
import com.velrerix.reporter.settings.Settings;
import com.velrerix.reporter.view.AddressPanel;
import com.velrerix.reporter.view.ButtonPanel;
import com.velrerix.reporter.view.MainFrame;
import com.velrerix.reporter.view.Read;
import com.velrerix.reporter.view.Status;
import com.velrerix.reporter.view.TypeInterfacePanel;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;

/**
 * Основной класс программы
 * Инициализация
 */
public class tetra_reporter implements ArgumentListener {

    /**
     * Passed to Settings.initInstance, which must run before cmd reads the application name from
     * Settings.
     */
    public final static String APP = "TETRA_Reporter";

    /** Interface User. Для субъекта GUI. */   
   private static IController      controller;
   /** Timer для периодического опроса. */
   private static Timer            timerMain        = new Timer(); 
   /** Кнопки управления. */
   private static TypeInterfacePanel pInterface     = null;
   private static AddressPanel      pAddress        = null;
   private static Status            pStatus         = null;
   private static Read              pRead           = null;
   
   /**
    * Set only by debugMode during argument parsing; when it is true, main skips checkSum.
    */
   private static boolean flagDebug = false;
   
   /**
   * Запуск программы
   */
   public static void main(String[] args) {
	   
	  // Installed first so exceptions on any thread during the rest of start-up reach the handler.
	  // The static field is already set because static initializers run before main.
	  Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
	  
	  //Инициализация первой.
	  Settings.initInstance(APP);
	  //Инициализация параметров
	  cmd(args);
	  //Инициализация настроек
	  Settings.getInstance().readProperty();
	  //установка локали
	  Locale locale = Settings.getInstance().getLocale();
	  // Language must be initialized before getString is used, which first happens in checkSum.
	  Language.initInstance(locale);
	  //Инициализация ресурсов
	  LanguageLib.initInstance(locale);
	
	  // flagDebug already reflects the arguments here, because cmd ran the argument callbacks
	  // earlier.
	  if(!flagDebug)
		  checkSum();
	  // Loads settings and device tables before the controller is created; readSettings runs again
	  // after the GUI is queued.
	  readSettings();
	  // With the stream redirection in place, this goes to the root logger at INFO. It appears
	  // only if an appender is attached and the level allows INFO.
	  System.out.println(getString("running_program"));
	  FileChooserLocation.ui();
	  controller = new ControllerApp();
	  controller.readSettings();
	  MeasuringDevices.getInstance().setFlagStartReadArhiveBlocks(1);    
      // The window and panels are built on the Swing event thread while main continues at once, so
      // the timer may fire before the panels exist.
      SwingUtilities.invokeLater
      (
    		new Runnable() 
    		{
    		
  	            public void run()
		           {
	  		          MainFrame jFrame = new MainFrame();
	  		          Box box = Box.createVerticalBox();
	 		        	  box.add(new ButtonPanel(controller));
	 		        	  pInterface = new TypeInterfacePanel(controller);
	  		          pAddress   = new AddressPanel(controller);
	  		          pStatus    = new Status(controller);
	  		          pRead      = new Read(controller);
	  		          
			          box.add(pInterface);
			          box.add(pAddress);
			          box.add(pStatus);
			          box.add(pRead);
			          jFrame.getContentPane().add(box);
			          jFrame.setVisible(true);
			          // initSwop gets the listener only after pRead is created, so archive
			          // callbacks always have a panel to forward to.
			          controller.initSwop(new LsArchive(pRead));
		           }
	          }
    );
	
    //инициализируем 
    readSettings();
    //Запускаем таймер опроса
    mainTimer();
  }

  /**
   * Инициализация настроек из таблиц 
   * и файла настроек
   */
  public static void readSettings(){
     //Загружаем настройки
     Settings.getInstance().readSettings();	  
	 //Считываем данные о приборах
     Settings.getInstance().initDevices();
     //Инициализация измерительных точек.
     Settings.getInstance().initControlDevices();
  }
  
  /**
   * Для проверки контрольной суммы
   */
  private static void checkSum(){
	  String pas = "CHECKSUM_PASSWORD_PLACEHOLDER";
	  if (Md5Sum.check("java_tetra_reporter", pas) == false) {
		  Object[] options = { getString("dialogs_ok") };
		  int n = JOptionPane.showOptionDialog(null,
				  								getString("checksum_error"),
					                            getString("dialog_error_title"),
					                            JOptionPane.YES_NO_OPTION,
					                            JOptionPane.ERROR_MESSAGE,
					                            null, options, options[0]);
		  // The dialog has one OK button whose index 0 equals YES_OPTION, and closing it returns
		  // CLOSED_OPTION, so a failed check always ends with exit status 0.
		  if ((n == JOptionPane.YES_OPTION)||(n == JOptionPane.CLOSED_OPTION)) {
			  System.exit(0);
		  }
	  }
  }
  
  /**
   * Only prints the stack trace to System.err; the failing thread still terminates.
   */
  private static Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			e.printStackTrace();
		}
	};
  
  
  /**
   * Created in cmd before ArgumentProcessor runs, because logLevel and distLogOut dereference it.
   */
  private static LogProcessor logProcessor;
  
  
  /**
  * Основной цикл. Таймер. Регулирует все периодические процессы.
  */
 private static void mainTimer() {
   // schedule with delay and period is fixed-delay: the first run comes after 500 ms and each
   // later one 500 ms after the previous run started. The Timer thread is not a daemon. An
   // exception escaping run cancels the Timer, and no panel is refreshed afterwards.
   timerMain.schedule
     (
       new TimerTask() 
       {   
    	   @Override
           public void run() 
           {
    		 //Обновляем панель статуса.
             if(pStatus != null)
             {
            	 // The device is fetched on every tick, so a device replaced in the controller is
            	 // shown on the next refresh.
            	 DeviceDibus device = controller.getDevice();
            	 Const.StatusReadDevice fRead  = device.getFlagRead();

            	 // Parameters arrive as strings and may hold an error answer's text instead of a
            	 // value, which is handled below.
            	 String recordCount = device.getParameter(Dibus.HimeraIndexes.get_record_count);            	 
            	 String blockNo     = device.getParameter(Dibus.HimeraIndexes.detect_block_no); 
            	 String blockName   = device.getParameter(Dibus.HimeraIndexes.detect_block_name);
            	 
            	 //Старт или стоп. чтение.
            	 Status.StatusKey statusKey = Status.StatusKey.START;
            	 // Read states other than ERROR, START and STOP keep the START key.
            	 switch( fRead )
            	 {
            	    case ERROR: statusKey = Status.StatusKey.ERROR; break;
                    case START: statusKey = Status.StatusKey.START; break;
            	    case STOP : statusKey = Status.StatusKey.STOP;  break;
            	    default : break;
            	 }
            	 
            	 //Ответ с ошибкой считаем нулевым количеством записей
            	 if(Const.TypeMessageAnswer.UNSUPORTED_COMMAND.toString().equals(recordCount)){
            		 // A recordCount matching the toString text of UNSUPORTED_COMMAND, UNCRCDATA
            		 // or UNDEFINED_VAR is shown as 0. Any other string, including null, passes
            		 // through unchanged.
            		 recordCount = "0";
            	 }else
            	 if(Const.TypeMessageAnswer.UNCRCDATA.toString().equals(recordCount)){
            		 recordCount = "0";
            	 }else
            	 if(Const.TypeMessageAnswer.UNDEFINED_VAR.toString().equals(recordCount)){
            		 recordCount = "0";
            	 }
            	 
            	 // A null or empty block number becomes "0"; blockName is passed as is, even when
            	 // null.
            	 if((blockNo==null)||(blockNo.isEmpty()))
            		 blockNo = "0";
            	 
            	 pStatus.update(statusKey, recordCount, blockNo, blockName);
             }
             
             //Обновляем панель чтения.
             if(pRead != null)
             {
            	 pRead.update();
             }

             //Обновляем панель интерфейса: она перечитывает список com портов.
             if(pInterface != null)
             {
            	 pInterface.update();
             }
           }
       },500, 500
     );
 }
 
 /**
  * Реализация методов необходимых для взаимодействия с 
  * пакетом распознавания параметров командной строки.
  */
 private static void cmd(String[] args) {
	 // Needs Settings.initInstance to have run, which main does first.
	 String appName = Settings.getInstance().getAppName();
	 logProcessor = new LogProcessor(Path.getPath(appName), "TETRA_Reporter");
	 // The processor calls back into this new instance, and the callbacks only touch static
	 // fields, so the instance itself is not kept.
	 new ArgumentProcessor(new tetra_reporter(), args);
 }

 @Override
	public void debugMode() {
	 flagDebug = true;
}
@Override
	public void logLevel(ArgumentProcessor.LogLevel level) {
	Level result;
	// ArgumentProcessor levels map one to one onto log4j levels; any unlisted value falls back to
	// INFO.
	switch (level) {
	case ALL:
		result = Level.ALL;
		break;
	case DEBUG:
		result = Level.DEBUG;
		break;
	case ERROR:
		result = Level.ERROR;
		break;
	case FATAL:
		result = Level.FATAL;
		break;
	case INFO:
		result = Level.INFO;
		break;
	case TRACE:
		result = Level.TRACE;
		break;
	case WARN:
		result = Level.WARN;
		break;
	default:
		result = Level.INFO;
		break;
}
	
	logProcessor.setLevel(result);
}

@Override
	public void distLogOut(ArgumentProcessor.DistLogOut type) {
	// ALL and any unlisted value attach both the console and file appenders; CONSOLE and FILE each
	// attach only one.
	switch (type) {
	case ALL:
		logProcessor.setAppenderConsole();
		logProcessor.setAppenderFile();
		break;
	case CONSOLE:
		logProcessor.setAppenderConsole();
		break;
	case FILE:
		logProcessor.setAppenderFile();
		break;
	default:
		logProcessor.setAppenderConsole();
		logProcessor.setAppenderFile();
		break;
	}
}

@Override
public String toString() {
	// Combines the class, the hash code and Object's class@hash form from super.toString().
	return "tetra_reporter [getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString()
			+ "]";
}
 
private static String getString(String val) {
	// Looks up a key in the current locale's message bundle; this works only after
	// Language.initInstance in main.
	return Language.getInstance().getMessages().getString(val);
}



}
