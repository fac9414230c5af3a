/*
 * Stand-in for the measuring device, not the device itself. It answers the DIBUS requests that
 * TETRA_Reporter sends for the archive, over TCP on this machine only, one connection at a time,
 * and speaks only when asked. Its archive comes from a text file: the first line is the header,
 * each further line one record (fields separated by tabs).
 *
 * Run it with the program's classes on the classpath (after mvn package):
 *   java -cp target/classes stubs/DibusDevice.java <port> <records file> [options]
 * Port 0 takes a free port; the port is printed on the first line.
 * Options:
 *   --address a.b.c  device address (default 254.254.254)
 *   --name text      block name, variable 27 (default Block)
 *   --block n        block number, variable 28 (default 0)
 *   --no-archive     a device without archive: the archive variables answer "unsupported"
 */

import com.velrerix.lib.types.dibus.data.ConvertDataType;
import com.velrerix.lib.types.dibus.data.DibusTools;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class DibusDevice {

    private static final byte[] MASTER = {1, 1, 1};

    private static final int PING = 4, READ = 6, DATA = 7, WRITE = 8, ACK = 1, ERROR = 3;

    private static final int UNSUPPORTED = 1, BAD_CRC = 7;

    private final byte[] address = {(byte) 254, (byte) 254, (byte) 254};
    private String name = "Block";
    private int block = 0;
    private boolean archive = true;
    private String header = "";
    private final List<String> records = new ArrayList<>();
    private int selected = 0;

    public static void main(String[] args) throws IOException {
        DibusDevice device = new DibusDevice();
        List<String> lines = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
        if (!lines.isEmpty()) {
            device.header = lines.get(0);
            device.records.addAll(lines.subList(1, lines.size()));
        }
        for (int i = 2; i < args.length; i++) {
            switch (args[i]) {
                case "--address" -> {
                    String[] parts = args[++i].split("\\.");
                    for (int j = 0; j < 3; j++) {
                        device.address[j] = (byte) Integer.parseInt(parts[j]);
                    }
                }
                case "--name" -> device.name = args[++i];
                case "--block" -> device.block = Integer.parseInt(args[++i]);
                case "--no-archive" -> device.archive = false;
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress())) {
            System.out.println(server.getLocalPort());
            while (true) {
                try (Socket socket = server.accept()) {
                    device.serve(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
                } catch (IOException ex) {
                    // the line is gone: wait for the next connection
                }
            }
        }
    }

    /**
     * Reads one request at a time and answers it, until the line closes.
     */
    private void serve(DataInputStream in, OutputStream out) throws IOException {
        byte[] head = new byte[14];
        while (true) {
            in.readFully(head);
            if (!DibusTools.isCRC(head, 0, 10)) {
                continue;
            }
            int length = (head[8] & 0xff) | (head[9] & 0xff) << 8;
            byte[] frame = new byte[length + 4];
            if (length > 0) {
                in.readFully(frame);
            }
            if (!isForMe(head)) {
                continue;
            }
            byte[] answer;
            if (length > 0 && !DibusTools.isCRC(frame, 0, length)) {
                answer = error(BAD_CRC);
            } else {
                byte[] data = new byte[length];
                System.arraycopy(frame, 0, data, 0, length);
                answer = answer(head[6] & 0xff, data);
            }
            out.write(answer);
            out.flush();
        }
    }

    private boolean isForMe(byte[] head) {
        boolean mine = true;
        boolean broadcast = true;
        for (int i = 0; i < 3; i++) {
            mine &= head[i] == address[i];
            broadcast &= head[i] == (byte) 0xff;
        }
        return mine || broadcast;
    }

    private byte[] answer(int type, byte[] data) {
        if (type == PING) {
            return frame(PING, 0, null);
        }
        if (data.length == 0) {
            return error(UNSUPPORTED);
        }
        int index = data[0] & 0xff;
        if (type == WRITE && archive && index == 254 && data.length > 1) {
            selected = (data[1] & 0xff) | (data.length > 2 ? (data[2] & 0xff) << 8 : 0);
            return frame(ACK, 0, null);
        }
        if (type == WRITE && archive && index == 253 && data.length == 3 && data[1] == 0 && data[2] == 0) {
            records.clear();
            selected = 0;
            return frame(ACK, 0, null);
        }
        if (type != READ || (!archive && index >= 248)) {
            return error(UNSUPPORTED);
        }
        switch (index) {
            case 27:
                return text(index, name);
            case 28:
                return value(index, 0x01, new byte[] {(byte) block});
            case 248:
                // a record is always ready
                return value(index, 0x01, new byte[] {0});
            case 252:
                return text(index, header);
            case 253:
                return value(index, 0x05, ConvertDataType.toWord(records.size()));
            case 254:
                // the selection moves on after each read; past the end the record is empty
                String record = selected < records.size() ? records.get(selected++) : "";
                return text(index, record);
            default:
                return error(UNSUPPORTED);
        }
    }

    private byte[] text(int index, String value) {
        return value(index, 0x1d, (value + "\0").getBytes(StandardCharsets.UTF_16LE));
    }

    private byte[] value(int index, int dataType, byte[] value) {
        byte[] data = new byte[value.length + 1];
        data[0] = (byte) index;
        System.arraycopy(value, 0, data, 1, value.length);
        return frame(DATA, dataType, data);
    }

    private byte[] error(int code) {
        return frame(ERROR, 0, new byte[] {(byte) code});
    }

    private byte[] frame(int type, int dataType, byte[] data) {
        return DibusTools.buildPackage(MASTER, address, type, dataType, data == null ? 0 : data.length, data);
    }
}
