/*
 * Acts as the answering side of a Dibus serial line: it opens a port, rebuilds packets from
 * incoming byte chunks, checks their CRCs and replies for devices listed in MeasuringDevices.
 * Bytes flow from SerialPortReader to query (framing), then to answer (device lookup and pack-type
 * dispatch), then to ping, dataFromSlave or transmitDataToSlave, and finally to buildAnswer. Read
 * requests are served from device parameters. Write requests go to IListenerQueryUp and are
 * acknowledged only when it returns true. Expected call order is addListenerConnect, init, start,
 * and onDestroy to close.
 */
package com.velrerix.lib.swop.up;

import com.velrerix.lib.res.LanguageLib;
import com.velrerix.lib.settings.items.MeasurementSettings;
import com.velrerix.lib.swop.event.IListenerConnect;
import com.velrerix.lib.swop.event.IListenerQueryUp;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.LevelUPDibus;
import com.velrerix.lib.types.dibus.MeasuringDevices;
import com.velrerix.lib.types.dibus.data.ConvertDataType;
import com.velrerix.lib.types.dibus.data.Dibus;
import com.velrerix.lib.types.dibus.data.DibusTools;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.main.device.Device;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

public class LineUp {
	
	private String instanceName = "";
	
	private SerialPort serialPort;
	
	/**
	 * Set by init and passed to connectLost when opening the port fails.
	 */
	private int idSwop = 0;

	/**
	 * Bytes of the packet being assembled across serial events; appended on the port's event
	 * thread and cleared by start and onDestroy from the caller's thread. As a
	 * CopyOnWriteArrayList, each added byte copies the backing array.
	 */
	private List<Byte> bufferData = new CopyOnWriteArrayList<>();

	private IListenerConnect listenerConnect;

	private IListenerQueryUp listenerQueryUp;
	
	/**
	 * Chooses the branch in start; only SERIAL_PORT opens anything.
	 */
	private Const.Interface type = Const.Interface.SERIAL_PORT;
	
	/**
	 * True after the port opens; false once a reply finds no port or a closed one.
	 */
	private boolean status = false;

	public LineUp() {
	}

	public LineUp(final String value) {
		this.instanceName = value;
	}

	public void connect() {
		status = true;
	}
	
	public boolean isConnect() {
		return status;
	}
	
	public void setConnect(boolean value) {
		this.status = value;
	}
	
	public void addListenerConnect(final IListenerConnect value) {
		this.listenerConnect = value;
	}

	public void addListenerQueryUp(final IListenerQueryUp value) {
		this.listenerQueryUp = value;
	}

	/**
	 * Dispatches a complete, CRC-checked packet. Its first three bytes must equal a device's
	 * configured address exactly, in both length and content. An unknown address gets no reply and
	 * no listener call. The listener sees every packet for a known device, even one left
	 * unanswered because the device's read flag is not STOP.
	 */
	private void answer(byte[] query) {
		byte[] address = new byte[3];
		System.arraycopy(query, 0, address, 0, 3);		
		// A matched device that is not a DeviceDibus throws ClassCastException here, which
		// serialEvent catches and prints.
		final DeviceDibus device = (DeviceDibus) getDevice(address);

		if (device == null) {
			return;
		}
		if (listenerQueryUp != null) {
			listenerQueryUp.query(query);
		}

		int packType = query[Dibus.StructurePackage.POSITION_PACK_TYPE] & 0xFF;

		if (device.getFlagRead() != Const.StatusReadDevice.STOP) {
			return;
		}

		// 4 - ping, 6 - data from slave, 8 - transmit data to slave
		switch (packType) {
		case Dibus.PackageTypes.PING:
			ping(query);
			break;
		case Dibus.PackageTypes.REQUEST_DATA_FROM_SLAVE:
			dataFromSlave(device, query);
			break;
		case Dibus.PackageTypes.TRANSMIT_DATA_TO_SLAVE:
			if (listenerQueryUp != null) {
				transmitDataToSlave(listenerQueryUp, device, query);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * With no port or a closed one, the reply is dropped and only the connect flag is cleared; no
	 * reconnect is triggered from here. NullPointerException and SerialPortException are printed,
	 * not rethrown.
	 */
	private void answerSerialPortInterface(byte[] query) {
		try {
			if (serialPort == null) {
				this.setConnect(false);				
				return;
			}
			if (serialPort.isOpened()) {
				serialPort.writeBytes(query);
			} else {
				this.setConnect(false);
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (SerialPortException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Single exit for every reply: the listener gets the built package before the port write, so
	 * it also sees replies the write step then drops.
	 */
	private void buildAnswer(byte[] wide, byte[] master, int packType,
			int dataType, int dataSize, byte[] data) {
		byte[] answer = DibusTools.buildPackage(master, wide, packType, dataType,
				dataSize, data);
		if (listenerQueryUp != null) {
			listenerQueryUp.answer(answer);
		}
		this.answerSerialPortInterface(answer);
	}

	/**
	 * Answers a read request for the parameter at the packet's himera index, read unsigned as
	 * 0..255. The value comes from the device, or from measuring for indexes 32..111. Sentinel
	 * strings become one-byte error replies, and a few indexes build their payload specially. Any
	 * missing payload becomes an UNSUPORTED_COMMAND error reply. Exceptions are printed with the
	 * index, and nothing is sent.
	 */
	private void dataFromSlave(final DeviceDibus device, byte[] query) {
		int indexHimera = query[Dibus.StructurePackage.POSITION_HIMERA_INDEX];
		indexHimera &= 0xFF;
		try {
			// wide holds the same three address bytes answer() matched; master holds the next
			// three.
			byte[] wide = { query[0], query[1], query[2] };
			byte[] master = { query[3], query[4], query[5] };

			int packTypeAnswer = Dibus.PackageTypes.ANSWER_DATA_FROM_SLAVE;
			int dataTypeAnswer = 0x00;
			int dataSizeAnswer = 0x00;
			byte[] dataAnswer = null;

			String value = device.getParameter(indexHimera);

			dataTypeAnswer = device.getParameterType(indexHimera);

			// 32..111 is 80 indexes, i.e. 16 blocks of five measurement slots, resolved by
			// measuring.
			if (indexHimera >= 32 && indexHimera <= 111) {
				final Build build = measuring(device, indexHimera);
				value = build.getValue();
				dataTypeAnswer = build.getDataType();
			}

			// A null value sends no reply at all, and this check runs before the special indexes
			// below, so they also need a non-null parameter value.
			if (value == null) {				
				return;
			}

			if (value.equals(Const.TypeMessageAnswer.UNSUPORTED_COMMAND.toString())) {
				unsuportedCommand(wide, master);
				return;
			} else if (value.equals(Const.TypeMessageAnswer.UNDEFINED_VAR.toString())) {
				undefinedVar(wide, master);
				return;
			} else if (value.equals(Const.TypeMessageAnswer.UNCRCDATA.toString())) {
				uncorrectCRC(wide, master);
				return;
			}
			// Both status-bit indexes use the bit number stored in the device's system record: one
			// answers the bit's name as a string, the other its bit value as a byte.
			if (indexHimera == Dibus.HimeraIndexes.get_curr_status_bit_name) {
				int index = device.getSystem().getCurrStatusBitNo();
				int himera = Dibus.HimeraIndexes.get_curr_status_bit_name;
				String statusVal = device.getStatus().getName(index);
				dataTypeAnswer = Dibus.DataTypes.UNICODE_STRING_BY_ID;
				dataAnswer = LevelUPDibus.getAnswerData(dataTypeAnswer, himera, statusVal);
			} else if (indexHimera == Dibus.HimeraIndexes.get_curr_status_bit_type) {
				int index = device.getSystem().getCurrStatusBitNo();
				int himera = Dibus.HimeraIndexes.get_curr_status_bit_type;
				String statusVal = device.getStatus().getBit(index) + "";
				dataTypeAnswer = Dibus.DataTypes.BYTE_BY_ID;
				dataAnswer = LevelUPDibus.getAnswerData(dataTypeAnswer, himera, statusVal);
			} else if (indexHimera == Dibus.HimeraIndexes.curr_locale) {
				dataAnswer = LevelUPDibus.currLocale(device);
			} else if (indexHimera == Dibus.HimeraIndexes.all_locales) {
				dataTypeAnswer = Dibus.DataTypes.BYTE_BY_ID;
				dataAnswer = LevelUPDibus.allLocales(device);
			} else if (indexHimera == Dibus.HimeraIndexes.measured_status_val_cur_alg) {
				dataTypeAnswer = Dibus.DataTypes.BYTE_BY_ID;				
				dataAnswer = LevelUPDibus.measuredStatusValCurAlg(device);
			} else if (indexHimera == Dibus.HimeraIndexes.r_status) {
				dataAnswer = LevelUPDibus.status(device);
			} else if (indexHimera == Dibus.HimeraIndexes.no_cur_alg) {
				dataAnswer = LevelUPDibus.noCurAlg(device);
			} else if (indexHimera == Dibus.HimeraIndexes.get_changed_params_indexes) {				
				dataAnswer = null;
			} else {								
				dataAnswer = LevelUPDibus.getAnswerData(dataTypeAnswer, indexHimera, value);
			}
			// Any branch that produced no payload, including getAnswerData if it returns null,
			// ends here as a one-byte UNSUPORTED_COMMAND error.
			if (dataAnswer == null) {
				packTypeAnswer = Dibus.PackageTypes.ERROR_FROM_SLAVE;
				dataTypeAnswer = Dibus.DataTypes.BYTE_BY_ID;
				dataAnswer = new byte[1];
				dataAnswer[0] = Dibus.Errors.UNSUPORTED_COMMAND;
				dataSizeAnswer = dataAnswer.length;
				buildAnswer(wide, master, packTypeAnswer, dataTypeAnswer,
						dataSizeAnswer, dataAnswer);
				return;
			}
			dataSizeAnswer = dataAnswer.length;
			buildAnswer(wide, master, packTypeAnswer, dataTypeAnswer,
					dataSizeAnswer, dataAnswer);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.err.println("indexHimera " + indexHimera);
		}
	}

	/**
	 * Copying starts at offset 15, and the length is the packet length minus LENGHT_HEADER_CRC and
	 * LENGHT_CRC. A packet shorter than those two lengths makes size negative and throws
	 * NegativeArraySizeException, which serialEvent catches.
	 */
	private byte[] getData(byte[] query) {
		byte[] data = null;
		int size = query.length - Dibus.StructurePackage.LENGHT_HEADER_CRC - Dibus.StructurePackage.LENGHT_CRC;
		data = new byte[size];
		System.arraycopy(query, 15, data, 0, size);
		return data;
	}

	/**
	 * Linear search of the shared device list; the first device whose address array equals the
	 * given one wins, and null means no match.
	 */
	private Device getDevice(byte[] address) {
		final List<Device> devices = MeasuringDevices.getInstance().get();
		final Iterator<Device> dev = devices.iterator();		
		while (dev.hasNext()) {
			final Device item = dev.next();
			final byte[] devAddr = item.getSettings().getAddress();
			if (Arrays.equals(devAddr, address)) {
				return item;
			}
		}
		return null;
	}

	public int getIdSwop() {
		return idSwop;
	}
	
	public String getInstanceName() {
		return this.instanceName;
	}
	
	/**
	 * Must run before start: it sets the interface type start switches on and the id later given
	 * to connectLost.
	 */
	public void init(final Const.Interface interface_type, int item) {
		type = interface_type;
		idSwop = item;
	}

	/**
	 * Reopens from scratch: an open previous port is detached, purged and closed first. The new
	 * port runs at the given speed with 8 data bits, 1 stop bit and no parity, and only RXCHAR
	 * events reach SerialPortReader. Any failure calls connectLost synchronously, so a listener
	 * that sleeps, as InitSwopUp's does, blocks this call. With no connect listener set, the catch
	 * itself throws NullPointerException, which start catches.
	 */
	private void initSerialPortInterface(final String port, final int speed) {
		try {
			if (serialPort != null) {
				if (serialPort.isOpened()) {
					serialPort.removeEventListener();
					serialPort.purgePort(SerialPort.PURGE_TXABORT);
					serialPort.purgePort(SerialPort.PURGE_RXABORT);
					serialPort.closePort();					
				}
			}
			serialPort = new SerialPort(port);
			serialPort.openPort();
			serialPort.setParams(speed, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			serialPort.setEventsMask(SerialPort.MASK_RXCHAR);
			serialPort.addEventListener(new SerialPortReader());
			this.connect();
		} catch (Exception ex) {
			listenerConnect.connectLost(getIdSwop());
			ex.printStackTrace();
		}
	}

	/**
	 * Drops any partial packet left over from an earlier connection.
	 */
	private void initTaskSwop() {
		if (bufferData != null) {
			bufferData.clear();
		}
	}

	/**
	 * Resolves value and data type for measurement indexes 32..111, grouped in blocks of five from
	 * base = 32 + 5*(id-1). Offset 2 is the value. Offset 3 becomes "-" when the matching setting
	 * has time off, and offset 4 does the same for uncertainty. A setting with index ALL returns
	 * the raw parameter before any of this. A block with no setting at its base answers "0" for
	 * offset 2 and "-" for offsets 3 and 4. Other cases return the raw parameter.
	 */
	private Build measuring(final DeviceDibus device, int indexHimera) {
		final Build build = new Build();
		// A null num_of_algs or no_cur_alg parameter throws NullPointerException on trim;
		// dataFromSlave catches it and sends nothing.
		final String numOfAlgs       = device.getParameter(Dibus.HimeraIndexes.num_of_algs).trim();
		final String noCurAlg        = device.getParameter(Dibus.HimeraIndexes.no_cur_alg).trim();
		if (numOfAlgs.length() == 0) {
			build.setValue("");
		}
		final List<MeasurementSettings> meas = device.getSettings().getMeasurements();
		
		int id = -1;
		// Any int modulo 1 is 0, so this first branch sets id = (indexHimera - 32) / 5 + 1; e.g.
		// 45 gives 13 / 5 = 2, so id 3 and block base 42.
		if ((((indexHimera - 32) / 5) + 1) % 1 == 0) {
			id = ((indexHimera - 32) / 5) + 1;
		} else if ((((indexHimera - 33) / 5) + 1) % 1 == 0) {
			id = ((indexHimera - 33) / 5) + 1;
		} else if ((((indexHimera - 34) / 5) + 1) % 1 == 0) {
			id = ((indexHimera - 34) / 5) + 1;
		} else if ((((indexHimera - 35) / 5) + 1) % 1 == 0) {
			id = ((indexHimera - 35) / 5) + 1;
		} else if ((((indexHimera - 36) / 5) + 1) % 1 == 0) {
			id = ((indexHimera - 36) / 5) + 1;
		}
		boolean flag = false;
		for (MeasurementSettings item : meas) {
			if (Const.PollSettings.ALL == item.getIndex()) {
				build.setValue(device.getParameter(indexHimera));
				build.setDataType(device.getParameterType(indexHimera));
				return build;
			} else if (Const.PollSettings.DEFAULT == item.getIndex() && Dibus.HimeraIndexes.no_cur_alg == indexHimera) {
				if (!noCurAlg.isEmpty()) {
					// A non-numeric no_cur_alg value throws NumberFormatException, caught in
					// dataFromSlave, so no reply is sent.
					int index = Integer.parseInt(noCurAlg);
					build.setValue(device.getParameter(index));
					build.setDataType(device.getParameterType(index));
				}
			}
		}
		// Worked case: index 45 has id 3 and base 42; a setting indexed 42 with isTime false
		// answers "-", since 45 = 35 + 5*2.
		for (MeasurementSettings item : meas) {
			int him = 32 + (5 * (id - 1));
			int indexHim = item.getIndex();			
			if (indexHim != him) {
				continue;
			}
			flag = true;
			if (34 + (5 * (id - 1)) == indexHimera) {
				build.setValue(device.getParameter(indexHimera));
				build.setDataType(device.getParameterType(indexHimera));
				return build;
			} else if ((35 + (5 * (id - 1))) == indexHimera) {
				if (item.isTime() == false) {
					build.setValue("-");
					build.setDataType(Dibus.DataTypes.UNICODE_STRING_BY_ID);
					return build;
				}
			} else if ((36 + (5 * (id - 1))) == indexHimera) {
				if (item.isUncertainty() == false) {
					build.setValue("-");
					build.setDataType(Dibus.DataTypes.UNICODE_STRING_BY_ID);
					return build;
				}
			}
		}
		// No setting sits at this block's base, so placeholder strings replace the device values
		// for offsets 2 to 4.
		if (flag == false) {
			if (34 + (5 * (id - 1)) == indexHimera) {
				build.setValue("0");
				build.setDataType(Dibus.DataTypes.UNICODE_STRING_BY_ID);
				return build;
			} else if ((35 + (5 * (id - 1))) == indexHimera) {
				build.setValue("-");
				build.setDataType(Dibus.DataTypes.UNICODE_STRING_BY_ID);
				return build;
			} else if ((36 + (5 * (id - 1))) == indexHimera) {
				build.setValue("-");
				build.setDataType(Dibus.DataTypes.UNICODE_STRING_BY_ID);
				return build;
			}
		}
		build.setValue(device.getParameter(indexHimera));
		build.setDataType(device.getParameterType(indexHimera));
		return build;
	}

	/**
	 * Empty acknowledgement (SUBMIT_RECEIVE_FROM_SLAVE, no data) sent once a write is accepted; it
	 * matches the ping reply.
	 */
	private void ok(byte[] wide, byte[] master) {
		int packTypeAnswer = Dibus.PackageTypes.SUBMIT_RECEIVE_FROM_SLAVE;
		int dataTypeAnswer = 0;
		int dataSizeAnswer = 0;
		byte[] dataAnswer = null;
		buildAnswer(wide, master, packTypeAnswer, dataTypeAnswer,
				dataSizeAnswer, dataAnswer);
	}

	/**
	 * Clears the partial packet, then purges and closes the port if it is open; errors are
	 * printed. The serialPort reference is kept, so a later start skips the close and opens a
	 * fresh port.
	 */
	public void onDestroy() {
		try {
			if (bufferData != null) {
				bufferData.clear();
			}
			if (serialPort != null) {
				if (serialPort.isOpened()) {
					serialPort.purgePort(SerialPort.PURGE_TXABORT);
					serialPort.purgePort(SerialPort.PURGE_RXABORT);
					serialPort.closePort();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Answers a ping with an empty acknowledgement.
	 */
	private void ping(byte[] query) {
		byte[] wide = { query[0], query[1], query[2] };
		byte[] master = { query[3], query[4], query[5] };
		int packTypeAnswer = Dibus.PackageTypes.SUBMIT_RECEIVE_FROM_SLAVE;
		int dataTypeAnswer = 0;
		int dataSizeAnswer = 0;
		byte[] dataAnswer = null;
		buildAnswer(wide, master, packTypeAnswer, dataTypeAnswer,
				dataSizeAnswer, dataAnswer);
	}

	/**
	 * Frames the byte stream, appending chunks until a header with its CRC is buffered, then
	 * checking the whole buffer as one packet from offset 0. On a header CRC failure it waits,
	 * clearing the buffer only once it reaches the length the header announces. With a valid
	 * header, bytes 8 and 9 give the data size. Zero means a header-only packet, and an exact
	 * total length triggers the data CRC check and dispatch. A longer buffer is discarded, and a
	 * shorter one waits.
	 */
	private void query(List<Byte> bufferData, byte[] answer) {
		for (int iTer = 0; iTer < answer.length; iTer++) {
			bufferData.add(answer[iTer]);
		}
		int size = bufferData.size();
		// Not yet enough bytes for the header and its CRC; keep buffering.
		if (size < Dibus.StructurePackage.LENGHT_HEADER_CRC) {
			return;
		}
		byte[] packet = new byte[size];
		for (int iTer = 0; iTer < size; iTer++) {
			if (size > iTer) {
				packet[iTer] = bufferData.get(iTer);
			}
		}
		if (!DibusTools.isCRC(packet, 0, Dibus.StructurePackage.LENGHT_HEADER)) {
			int sizeDataPack = ConvertDataType.decodeWord(new byte[] {
					packet[8], packet[9], 0, 0 });
			if (size >= (sizeDataPack + Dibus.StructurePackage.LENGHT_DATA)) {
				bufferData.clear();
				System.err.println("LineUp CRC error "
						+ ConvertDataType.asHex(packet, packet.length));
			}
			return;
		}
		int sizeDataPack = ConvertDataType.decodeWord(new byte[] {
				packet[8], packet[9], 0, 0 });
		// Header-only packet: the buffer is dispatched as it stands, trailing extra bytes
		// included.
		if (sizeDataPack == 0) {
			bufferData.clear();
			answer(packet);
			return;
		}
		// Expected total length is sizeDataPack + LENGHT_DATA bytes.
		if (size == (sizeDataPack + Dibus.StructurePackage.LENGHT_DATA)) {
			if (true != DibusTools.isCRC(packet, Dibus.StructurePackage.LENGHT_HEADER_CRC, (size - Dibus.StructurePackage.LENGHT_CRC))) {
				bufferData.clear();
				System.err.println("LineUp "
						+ getString("crc_data_correctly"));
				return;
			}
			bufferData.clear();
			answer(packet);
		} else if (size >= sizeDataPack + Dibus.StructurePackage.LENGHT_DATA) {
			bufferData.clear();
		}
	}

    /**
     * Opens the interface chosen by init, then clears the receive buffer; for types other than
     * SERIAL_PORT only the buffer is cleared. Exceptions are printed.
     */
    public void start(final String port, final int speed) {
    	try {
    		System.out.println("LineUp start " + port + ";" + speed);
    		switch (type) {
    			case SERIAL_PORT:
    				this.initSerialPortInterface(port, speed);
    			break;
    			default:
    			break;
    		}
    		this.initTaskSwop();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

	/**
	 * Known himera indexes go to the matching IListenerQueryUp method and are acknowledged only if
	 * it returns true. A false result or an unknown index sends no reply at all. Single-byte
	 * values are read unsigned from data[0], so an empty payload throws
	 * ArrayIndexOutOfBoundsException, caught in serialEvent.
	 */
	private void transmitDataToSlave(IListenerQueryUp queryUp,
			final DeviceDibus device, byte[] query) {
		if (device.getFlagRead() != Const.StatusReadDevice.STOP) {
			return;
		}
		byte[] wide = { query[0], query[1], query[2] };
		byte[] master = { query[3], query[4], query[5] };
		int indexHimera = query[Dibus.StructurePackage.POSITION_HIMERA_INDEX] & 0xFF;
		byte[] data = this.getData(query);
		switch (indexHimera) {
		case Dibus.HimeraIndexes.technological_parameter:
			if (queryUp.technologicalParameter(data)) {
				ok(wide, master);
			}
			break;
		case Dibus.HimeraIndexes.curr_locale:
			if (queryUp.currLocale(device, data[0])) {
				ok(wide, master);
			}
			break;
		case Dibus.HimeraIndexes.date_check:
			if (queryUp.dateCheck()) {
				ok(wide, master);
			}
			break;
		case Dibus.HimeraIndexes.sound_level:
			if (queryUp.soundLevel(device, data[0] & 0xFF)) {
				ok(wide, master);
			}
			break;
		case Dibus.HimeraIndexes.no_cur_alg:
			if (queryUp.noCurAlg(device, data[0] & 0xFF)) {
				ok(wide, master);
			}
			break;
		case Dibus.HimeraIndexes.restart_meas:
			if (queryUp.restartMeas(device, data[0] & 0xFF)) {
				ok(wide, master);
			}
			break;
		case Dibus.HimeraIndexes.dev_date_time:
			if (queryUp.devDateTime(device, data)) {
				ok(wide, master);
			}
			break;
		case Dibus.HimeraIndexes.set_curr_status_bit_no:
			// This handler receives the whole packet, not just the payload.
			if (queryUp.setCurrStatusBitNo(device, query)) {
				ok(wide, master);
			}
			break;
		default:
			break;
		}
		// The dynamic-parameter check below runs for every index, whether the switch matched it or
		// not; an empty num_of_params parameter ends here.
		final String numOfParam = device.getParameter(Dibus.HimeraIndexes.num_of_params).trim();
		if (numOfParam.length() == 0) {
			return;
		}
		int size = Integer.parseInt(numOfParam);
		// Two indexes per parameter from 112: num_of_params 3 gives 112..117, while 0 gives
		// 112..111, an empty range. A non-numeric count throws NumberFormatException, caught in
		// serialEvent.
		if (indexHimera >= 112
				&& indexHimera <= (113 + ((size - 1) * 2))) {
			int dataType = query[Dibus.StructurePackage.POSITION_DATA_TYPE] & 0xFF;
			if (queryUp.dinamic(device, data, dataType, indexHimera)) {
				ok(wide, master);
			}
		}
	}
	
	/**
	 * Runs on jSSC's event thread, so framing, dispatch and the reply write all happen there. Only
	 * RXCHAR events with an open port and a non-empty read are passed on.
	 */
	private class SerialPortReader implements SerialPortEventListener {
		
		@Override
		public void serialEvent(SerialPortEvent event) {
			try {				
                if (!event.isRXCHAR()) {
                	return;
                }
                if (!serialPort.isOpened()) {
                	return;
                }
				byte[] buffer = serialPort.readBytes();				
				if (buffer == null) {
					return;
				}
				if (buffer.length == 0) {
					return;
				}
				query(bufferData, buffer);
			} catch (SerialPortException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The three error replies use pack type ERROR_FROM_SLAVE and differ only in their single error
	 * byte.
	 */
	private void uncorrectCRC(byte[] wide, byte[] master) {
		int packTypeAnswer = Dibus.PackageTypes.ERROR_FROM_SLAVE;
		int dataTypeAnswer = Dibus.DataTypes.BYTE_BY_ID;
		byte[] dataAnswer = { Dibus.Errors.UNCORRECT_CRC };
		int dataSizeAnswer = dataAnswer.length;
		buildAnswer(wide, master, packTypeAnswer, dataTypeAnswer,
				dataSizeAnswer, dataAnswer);
	}

	private void undefinedVar(byte[] wide, byte[] master) {
		int packTypeAnswer = Dibus.PackageTypes.ERROR_FROM_SLAVE;
		int dataTypeAnswer = Dibus.DataTypes.BYTE_BY_ID;
		byte[] dataAnswer = { Dibus.Errors.UNDEFINED_VAR };
		int dataSizeAnswer = dataAnswer.length;
		buildAnswer(wide, master, packTypeAnswer, dataTypeAnswer,
				dataSizeAnswer, dataAnswer);
	}

	private void unsuportedCommand(byte[] wide, byte[] master) {
		int packTypeAnswer = Dibus.PackageTypes.ERROR_FROM_SLAVE;
		int dataTypeAnswer = Dibus.DataTypes.BYTE_BY_ID;
		byte[] dataAnswer = { Dibus.Errors.UNSUPORTED_COMMAND };
		int dataSizeAnswer = dataAnswer.length;
		buildAnswer(wide, master, packTypeAnswer, dataTypeAnswer,
				dataSizeAnswer, dataAnswer);
	}
	/**
	 * Value and data type pair returned by measuring; value starts as "" and dataType as 0.
	 */
	private class Build {
		private int dataType;
		
		private String value = "";

		public int getDataType() {
			return dataType;
		}

		public String getValue() {
			return value;
		}

		public void setDataType(int value) {
			this.dataType = value;
		}
		
		public void setValue(String val) {
			this.value = val;
		}
	}
	/**
	 * Looks up a localized message by key through LanguageLib.
	 */
	private static String getString(final String value) {
		return LanguageLib.getInstance().getString(value);		
	}
}
