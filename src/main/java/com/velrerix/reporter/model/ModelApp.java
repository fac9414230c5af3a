/*
 * ModelApp is the application model: it sits between the view and the Settings singleton and the
 * first device of MeasuringDevices. It converts ExchangeData objects to and from exchange 0 of the
 * settings. Every settings change goes through saveSettings, which persists the settings, rebuilds
 * the exchanges, adds the archive listener again and then notifies ListenerSettings. Reading the
 * archive starts in startRead, which picks the target CSV path and asks the device for rows. Rows
 * then come back through writeFile and are buffered, then handed in batches to a single writer
 * thread; createFile sets the header and target file, and exitFile flushes the rows that remain.
 */
package com.velrerix.reporter.model;

import com.velrerix.lib.io.Path;
import com.velrerix.lib.lib.ver;
import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.settings.items.ExchangeSettings;
import com.velrerix.lib.swop.event.IListenerArchive;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.MeasuringDevices;
import com.velrerix.lib.types.dibus.data.Dibus;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.reporter.res.lang.Language;
import com.velrerix.reporter.settings.Property;
import com.velrerix.reporter.settings.Settings;
import com.velrerix.reporter.view.Status;
import com.velrerix.reporter.view.builder.ExchangeData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModelApp implements IModel
{

	/**
	 * Set by initSwop and added again at slot 0 by reInit after every save, so the archive
	 * listener is present both at start-up and after each rebuild.
	 */
	private IListenerArchive	listenerArchive;

	@Override
	public void initSwop(IListenerArchive listener)
	{
		// Stored before the Settings calls so that reInit can register the same listener later.
		listenerArchive = listener;
		Settings.getInstance().initSwop();
		Settings.getInstance().addListenerArchive(0, listenerArchive);
	}

	@Override
	public void saveSettings()
	{
		System.out.println(Settings.getInstance().getSettings().getDevices().getDevice().get(0));
		// Order matters: persist first, then rebuild and add the listener again in reInit, and
		// only then notify the ListenerSettings so that they see the rebuilt state.
		Settings.getInstance().saveSettings();
		reInit();
		settingsChanged();

	}

	private void reInit()
	{
		// Settings are rebuilt from their own current exchange list, and the listener is then
		// added again at slot 0.
		Settings.getInstance().reInit(Settings.getInstance().getSettings().getExchanges());

		Settings.getInstance().addListenerArchive(0, listenerArchive);
	}

	@Override
	public boolean setAddress(boolean fastReading, boolean broadcast, int[] address)
	{
		byte[] addr = null;
		Settings.getInstance().setModeFastReading(fastReading);
		// Broadcast uses the three-byte address FF FF FF; otherwise only the low 8 bits of
		// address[0..2] are kept, so 300 becomes (byte) 300 = 44, and address must hold at least
		// three elements.
		if (broadcast) {
			addr = new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
			Settings.getInstance().broadcastAddressOn();
			Property.writeProperty("BROADCAST_ADDRESS", String.valueOf(true), "");
		}
		else {
			addr = new byte[] {(byte) address[0], (byte) address[1], (byte) address[2] };
			Settings.getInstance().broadcastAddressOff();
			Property.writeProperty("BROADCAST_ADDRESS", String.valueOf(false), "");
		}
		// Id, exchange id, name and status are read back from getDevice().getSettings() and set
		// again, so of these fields only the address gets a new value.
		DeviceSettings device = getDevice().getSettings();
		device.setId(getDevice().getSettings().getId());
		device.setExchangeId(getDevice().getSettings().getExchangeId());
		device.setAddress(addr);
		device.setName(getDevice().getSettings().getName());
		device.setStatus(getDevice().getSettings().getStatus());
		// The settings are saved before the device is flagged to reread, and the method returns
		// true on every path.
		saveSettings();
		getDevice().setReRead(true);
		return true;
	}

	@Override
	public boolean isBroadcastAddress()
	{
		return Settings.getInstance().isBroadcastAddress();
	}

	@Override
	public boolean isModeFastReading()
	{
		return Settings.getInstance().isModeFastReading();
	}

	@Override
	public ExchangeData getExchangeExtra()
	{
		// Only the timing and error fields of exchange 0 are copied; any interface type other than
		// ETHERNET is reported as SERIAL_PORT.
		ExchangeSettings exchange = Settings.getInstance().getSettings().getExchanges().get(0);
		ExchangeData exchangeData = new ExchangeData();
		exchangeData.setErrorMax(exchange.getMaxError());
		exchangeData.setFreeze(exchange.isFreeze());
		exchangeData.setFullCycle(exchange.getFullTime());
		exchangeData.setShortCycle(exchange.getShortTime());
		exchangeData.setTimeout(exchange.getAnswer());
		if (exchange.getType() == Const.Interface.ETHERNET) {
			exchangeData.setType(ExchangeData.InterfaceExchange.ETHERNET);
		}
		else {
			exchangeData.setType(ExchangeData.InterfaceExchange.SERIAL_PORT);
		}

		return exchangeData;
	}

	@Override
	public void setExchangeExtra(ExchangeData data)
	{
		ExchangeSettings exchange = Settings.getInstance().getSettings().getExchanges().get(0);
		DeviceDibus device = getDevice();
		exchange.setMaxError(data.getErrorMax());
		exchange.setFreeze(data.isFreeze());
		exchange.setFullTime(data.getFullCycle());
		exchange.setShortTime(data.getShortCycle());
		exchange.setAnswer(data.getTimeout());
		if (data.getType() == ExchangeData.InterfaceExchange.ETHERNET) {
			exchange.setType(Const.Interface.ETHERNET);
		}
		else {
			exchange.setType(Const.Interface.SERIAL_PORT);
		}
		// The device is restarted after the exchange fields are set, so that it restarts with the
		// new values.
		device.restart();

		// In broadcast mode the address is set to FF FF FF again after the restart and before
		// saving, so the saved settings keep the broadcast address.
		if (Settings.getInstance().isBroadcastAddress()) {
			byte[] addr = new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
			device.getSettings().setAddress(addr);
		}
		saveSettings();
	}

	@Override
	public void readSettings()
	{
		// The two init calls follow readSettings so that they work on the freshly loaded settings.
		Settings.getInstance().readSettings();
		Settings.getInstance().initDevices();
		Settings.getInstance().initControlDevices();
	}

	@Override
	public int[] getAddress()
	{
		return getDevice().getSettings().getAddressInt();

	}

	@Override
	public ExchangeData getExchange()
	{
		// Only arg1, arg2 and the type are carried here; the timing fields go through
		// getExchangeExtra and setExchangeExtra.
		ExchangeSettings exchange = Settings.getInstance().getSettings().getExchanges().get(0);
		ExchangeData exchangeData = new ExchangeData();

		exchangeData.setArg1(exchange.getArg1());
		exchangeData.setArg2(exchange.getArg2());
		if (exchange.getType() == Const.Interface.ETHERNET) {
			exchangeData.setType(ExchangeData.InterfaceExchange.ETHERNET);
		}
		else {
			exchangeData.setType(ExchangeData.InterfaceExchange.SERIAL_PORT);
		}

		return exchangeData;
	}

	@Override
	public void setExchange(ExchangeData data)
	{
		ExchangeSettings exchange = Settings.getInstance().getSettings().getExchanges().get(0);
		exchange.setArg1(data.getArg1());
		exchange.setArg2(data.getArg2());
		if (data.getType() == ExchangeData.InterfaceExchange.ETHERNET) {
			exchange.setType(Const.Interface.ETHERNET);
		}
		else {
			exchange.setType(Const.Interface.SERIAL_PORT);
		}
		saveSettings();
	}

	@Override
	public DeviceDibus getDevice()
	{
		// The first measuring device is cast to DeviceDibus; a device of another type would throw
		// ClassCastException.
		return (DeviceDibus) MeasuringDevices.getInstance().get(0);
	}

	@Override
	public void clear()
	{
		DeviceDibus device = getDevice();
		device.getArchiveDevice().clear(true);
	}

	@Override
	public boolean isReadArchive()
	{
		DeviceDibus device = getDevice();
		return device.getArchiveDevice().isReadArchive();
	}

	@Override
	public void setPath(String path)
	{
		Settings.getInstance().setPath(path);
		// The path is also written to the "PATH" property, just as startRead does.
		Property.writeProperty("PATH", path, "");
	}

	@Override
	public String startRead(String fieldAddress, long start, long stop)
	{
		DeviceDibus device = getDevice();
		Settings.getInstance().setPath(fieldAddress);
		Property.writeProperty("PATH", fieldAddress, "");
		// The result is either the .csv path itself or a directory named by today's date
		// (yyyy.MM.dd) under fieldAddress.
		String pathFile = path(fieldAddress);
		String name = device.getParameter(Dibus.HimeraIndexes.detect_block_name);
		// strip characters that are not allowed in file names
		String[] symb = new String[] {"\\/", ":", "\\*", "\\?", "\"", "\\<", "\\>", "\'", "\\|" };
		for (String item : symb) {
			name = name.replaceAll(item, "");
		}
		// getFileName returns an empty string for a .csv target, so the reporter path is then the
		// .csv path unchanged; otherwise it is the dated directory plus a "/HH_mm_ss_name.csv"
		// file name.
		Settings.setPathReporter(pathFile + getFileName(pathFile, name));
		// a record answered after a stop belongs to no file
		list.clear();
		// Progress is reset, and the caller's row numbers are reduced by one, so rows 1 to 10 are
		// requested as 0 to 9.
		device.getArchiveDevice().setProgress(0L);
		device.getArchiveDevice().readRows(start - 1, stop - 1);
		return pathFile;
	}

	private static String path(String basePath)
	{
		File dir = new File(basePath);
		try {
			String fileName = dir.getCanonicalPath();
			// The canonical form is tested for the .csv suffix; for a file target only its parent
			// directories are created.
			if (fileName.endsWith(".csv")) {
				File file = new File(basePath);
				file.getParentFile().mkdirs();
				return basePath;
			}
			else {
				Date time = new Date();
				String path = new StringBuilder().append(new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(time))
						.toString();
				File fil = new File(basePath + File.separator + path);
				fil.mkdirs();
				return basePath + File.separator + path;
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
			// If getCanonicalPath fails, the stack trace is printed and null is returned.
			return null;
		}
	}

	/** Returns the part appended to the directory: a timed file name, or nothing if it is already a .csv file. */
	private static String getFileName(final String basePath, final String blockName)
	{
		StringBuilder path = new StringBuilder();
		path.append(basePath);
		Date time = new Date();
		File dir = new File(path.toString());
		path = new StringBuilder();
		try {
			String fileName = dir.getCanonicalPath();
			if (!fileName.endsWith(".csv")) {
				path.append(File.separator);
				// Locale.US keeps the digits ASCII; a block named Block1 read at 14:05:09 gives
				// "14_05_09_Block1.csv".
				path.append(new SimpleDateFormat("HH_mm_ss", Locale.US).format(time));
				path.append('_');
				path.append(blockName);
				path.append(".csv");
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		return path.toString();
	}

	@Override
	public void stopRead()
	{
		DeviceDibus device = getDevice();
		device.getArchiveDevice().stopRead();
	}

	@Override
	public void preview(long id)
	{
		DeviceDibus device = getDevice();
		device.getArchiveDevice().addIdLookRow(id);
	}

	@Override
	public String getVersion()
	{
		// The library version map is queried with four keys from NODE, giving text such as "label
		// 1.2.3 (4)"; a missing key is appended as "null".
		Map<String, String> version = ver.main(new String[0]);
		StringBuilder buf = new StringBuilder();
		buf.append(getString("dialog_settings_version_lib"));
		buf.append(' ');
		buf.append(version.get(com.velrerix.reporter.app.ver.NODE[0]));
		buf.append('.');
		buf.append(version.get(com.velrerix.reporter.app.ver.NODE[1]));
		buf.append('.');
		buf.append(version.get(com.velrerix.reporter.app.ver.NODE[2]));
		buf.append(" (");
		buf.append(version.get(com.velrerix.reporter.app.ver.NODE[3]));
		buf.append(')');

		return buf.toString();
	}

	@Override
	public long recordCount()
	{
		DeviceDibus device = getDevice();
		String count = device.getParameter(Dibus.HimeraIndexes.get_record_count);
		// A null or empty answer, or one of the three error markers, counts as zero records; any
		// other non-numeric text makes parseLong throw NumberFormatException.
		if (count == null) {
			return 0;
		}
		if (count.isEmpty()) {
			return 0;
		}
		if (Const.TypeMessageAnswer.UNSUPORTED_COMMAND.toString().equals(count)) {
			count = "0";
		}
		else if (Const.TypeMessageAnswer.UNCRCDATA.toString().equals(count)) {
			count = "0";
		}
		else if (Const.TypeMessageAnswer.UNDEFINED_VAR.toString().equals(count)) {
			count = "0";
		}
		return Long.parseLong(count);
	}

	private static String getString(final String val)
	{
		return Language.getInstance().getMessages().getString(val);
	}

	@Override
	public String getPath()
	{
		String appName = Settings.getInstance().getAppName();
		return Path.getPath(appName);

	}

	/**
	 * Read by the writer thread when each batch runs, not when it is queued, so a later createFile
	 * also redirects batches that are still waiting.
	 */
	private String fileName = "";

	private String header = "";

	@Override
	public void createFile(String header)
	{
		this.header = header;
		// The target is the reporter path set by startRead; rows buffered before this call are
		// written to that file, with the header first if the file is new.
		fileName = Settings.getPathReporter();
		if (!fileName.isEmpty()) {
			write(list.toArray(new String[list.size()]));
			list.clear();
		}
	}

	/**
	 * Row buffer shared by writeFile, createFile, exitFile and startRead; none of these
	 * synchronise on it.
	 */
	private List<String> list = new ArrayList<String>();

	@Override
	public void writeFile(String row)
	{
		list.add(row);
		// Rows are flushed every 10; for 25 rows, two batches of 10 are queued and 5 wait for
		// exitFile or createFile.
		if (list.size() >= 10) {
			write(list.toArray(new String[list.size()]));
			list.clear();
		}
	}

	@Override
	public void exitFile()
	{

		// The rest is flushed even when the list is empty; for a file that does not exist yet,
		// that still writes the header line.
		write(list.toArray(new String[list.size()]));
		list.clear();

	}

	/** Writes the batches one after another, in the order they are handed over. */
	private final ExecutorService writer = Executors.newSingleThreadExecutor();

	/**
	 * Each call queues its batch for the writer thread. The array is a copy made by toArray before
	 * the caller clears the list, so clearing does not touch the rows being written. An empty
	 * fileName writes nothing. The header goes out only when the file does not exist yet;
	 * otherwise rows are appended.
	 */
	private void write(final String[] arr)
	{
		// The single thread runs the batches one at a time, so the file-exists check and the
		// header write of one batch finish before the next batch starts.
		writer.execute(new Runnable() {

			@Override
			public void run()
			{
				File file = new File(fileName);
				if (fileName.isEmpty()) {
					return;
				}
				try {
					if (!file.exists()) {
						// Both branches open the file with append set to true; they differ only in
						// whether the header line comes first.
						BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName,
								true), "UTF-8"));
						out.write(header + System.getProperty("line.separator"));
						for (String line : arr) {

							out.write(line + System.getProperty("line.separator"));
						}
						out.flush();
						out.close();
					}
					else {
						BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName,
								true), "UTF-8"));
						for (String line : arr) {

							out.write(line + System.getProperty("line.separator"));
						}
						out.flush();
						out.close();
					}
				}
				catch (UnsupportedEncodingException ex) {
					// Any write error is only printed, and the rows of that batch are lost.
					ex.printStackTrace();
				}
				catch (FileNotFoundException ex) {
					ex.printStackTrace();
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	@Override
	public Status.StatusKey getStatus()
	{
		DeviceDibus device = getDevice();
		Const.StatusReadDevice fRead = device.getFlagRead();
		// START is the default, so any device flag other than ERROR, START or STOP is reported as
		// START.
		Status.StatusKey statusKey = Status.StatusKey.START;
		switch (fRead) {
		case ERROR:
			statusKey = Status.StatusKey.ERROR;
			break;
		case START:
			statusKey = Status.StatusKey.START;
			break;
		case STOP:
			statusKey = Status.StatusKey.STOP;
			break;
		default:
			break;
		}
		return statusKey;
	}

	/**
	 * Notified in the order they were added, by settingsChanged at the end of each saveSettings.
	 */
	private List<ListenerSettings>	listeners	= new ArrayList<ListenerSettings>();

	@Override
	public void addListenerSettings(ListenerSettings listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeListenerSettings(ListenerSettings listener)
	{
		listeners.remove(listener);
	}

	private void settingsChanged()
	{
		for (ListenerSettings item : listeners) {
			item.update();
		}
	}

	@Override
	public String toString()
	{
		// Each getter here reads live settings or device state, so this string reflects the moment
		// of the call.
		return "ControllerApp [isBroadcastAddress()=" + isBroadcastAddress() + ", getExchangeExtra()="
				+ getExchangeExtra() + ", getAddress()=" + Arrays.toString(getAddress()) + ", getExchange()="
				+ getExchange() + ", getDevice()=" + getDevice() + ", isReadArchive()=" + isReadArchive()
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString()
				+ "]";
	}

}
