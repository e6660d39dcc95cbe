/*
 * Paperang P1 thermal printers (Bluetooth). Everything sent is a packet: 02, command, packet
 * number, data length (2 bytes, little endian), data, CRC-32 of the data (4 bytes, little endian),
 * 03. The CRC is zlib's CRC-32 started from the key CRC_KEY, which registerCrcKey tells the
 * printer first. The printer answers with packets of the same form; parseResponse reads them.
 * Text is printed as an image, images go out as PRINT_DATA packets of whole rows, 1 bit per dot.
 */
package jalvivia.sdk.drivers;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.drivers.responses.BatteryResponse;
import jalvivia.sdk.drivers.responses.IResponse;
import jalvivia.sdk.drivers.responses.ModelResponse;
import jalvivia.sdk.drivers.responses.ModelVersionResponse;
import jalvivia.sdk.drivers.responses.SerialNumberResponse;
import jalvivia.sdk.utils.GraphLibrary;

public class PaperangP1Driver extends AbstractDriverWithTransport {

    /**
     * initialize sends this key before anything else, and crc32 seeds every packet's checksum with
     * it, so both sides compute the same CRC.
     */
    static final long CRC_KEY = 0x35769521L;
    // command codes of the Paperang protocol
    static final int PRINT_DATA = 0;
    static final int GET_VERSION = 4;
    static final int SENT_VERSION = 5;
    static final int GET_MODEL = 6;
    static final int SENT_MODEL = 7;
    static final int GET_SN = 11;
    static final int SENT_SN = 12;
    static final int GET_BAT_STATUS = 17;
    static final int SENT_BAT_STATUS = 18;
    static final int SET_CRC_KEY = 25;
    static final int FEED_LINE = 27;
    static final int PRINT_TEST_PAGE = 28;
    // largest data part of a PRINT_DATA packet
    static final int MAX_DATA = 1008;

    final PrinterEntity printerProfile;

    public PaperangP1Driver(PrinterEntity printerProfile, Context context) {
        setContext(context);
        this.printerProfile = printerProfile;
    }

    /**
     * For data {1} the packet is 11 bytes: 02, command, 00, 01, 00, 01, four CRC bytes, 03; the
     * packet-number byte stays 0 because a new array is zeroed.
     */
    static byte[] packet(int command, byte[] data) {
        byte[] p = new byte[data.length + 10];
        p[0] = 2;
        p[1] = (byte) command;
        p[3] = (byte) data.length;
        p[4] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, p, 5, data.length);
        long crc = crc32(data);
        for (int i = 0; i < 4; i++) p[5 + data.length + i] = (byte) (crc >> (8 * i));
        p[p.length - 1] = 3;
        return p;
    }

    // zlib's crc32(data, CRC_KEY)
    static long crc32(byte[] data) {
        // Inverting the key on entry and the register on exit continues a standard reflected
        // CRC-32 from the key, as zlib's crc32 does with a starting value.
        int crc = ~(int) CRC_KEY;
        for (byte b : data) {
            crc ^= b & 0xFF;
            // -(crc & 1) is all ones when the low bit is set and zero otherwise, so the polynomial
            // is XORed only when a 1 is shifted out.
            for (int k = 0; k < 8; k++) crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
        }
        // Masking to 32 bits gives an unsigned value, so it compares equal to the CRC that
        // parseResponse assembles from four bytes.
        return ~crc & 0xFFFFFFFFL;
    }

    private void send(int command, byte[] data) {
        transport_write(packet(command, data));
    }

    public void registerCrcKey() {
        // The key goes out low byte first, the same little-endian order as the length and CRC
        // fields.
        send(SET_CRC_KEY, new byte[]{(byte) CRC_KEY, (byte) (CRC_KEY >> 8), (byte) (CRC_KEY >> 16), (byte) (CRC_KEY >> 24)});
    }

    public void getHardwareModel() {
        // Each query sends a one-byte payload of 1; the reply is not read here, and parseResponse
        // decodes it from the received bytes.
        send(GET_MODEL, new byte[]{1});
    }

    public void getHardwareVersion() {
        send(GET_VERSION, new byte[]{1});
    }

    public void getBattery() {
        send(GET_BAT_STATUS, new byte[]{1});
    }

    public void getSerialNumber() {
        send(GET_SN, new byte[]{1});
    }

    public void testPage() {
        send(PRINT_TEST_PAGE, new byte[]{1});
    }

    /**
     * The replies found in the received bytes; incomplete packets, packets with a wrong CRC and
     * replies of other commands are skipped.
     */
    public static ArrayList<IResponse> parseResponse(byte[] data) {
        ArrayList<IResponse> responses = new ArrayList<>();
        int i = 0;
        // Ten bytes is the smallest packet: seven header and trailer bytes around empty data.
        while (i + 10 <= data.length) {
            int len = (data[i + 3] & 0xFF) | (data[i + 4] & 0xFF) << 8;
            int end = i + 9 + len;
            // With len 1 at i = 0 the trailer sits at index 10, so at least 11 bytes are needed;
            // on any mismatch the scan moves on one byte to resynchronise.
            if (data[i] != 2 || end >= data.length || data[end] != 3) {
                i++;
                continue;
            }
            byte[] payload = Arrays.copyOfRange(data, i + 5, i + 5 + len);
            long crc = 0;
            // Rebuilds the little-endian CRC by shifting in the highest byte first.
            for (int k = 3; k >= 0; k--) crc = crc << 8 | (data[i + 5 + len + k] & 0xFF);
            if (crc != crc32(payload)) {
                i++;
                continue;
            }
            switch (data[i + 1]) {
                case SENT_VERSION: {
                    StringBuilder v = new StringBuilder();
                    // Version bytes are joined with dots as unsigned numbers: {1, 2, 3} becomes
                    // "1.2.3".
                    for (byte b : payload) v.append(v.length() > 0 ? "." : "").append(b & 0xFF);
                    responses.add(new ModelVersionResponse(v.toString()));
                    break;
                }
                case SENT_MODEL:
                    responses.add(new ModelResponse(new String(payload, StandardCharsets.US_ASCII).trim()));
                    break;
                case SENT_SN:
                    responses.add(new SerialNumberResponse(new String(payload, StandardCharsets.US_ASCII).trim()));
                    break;
                case SENT_BAT_STATUS:
                    // The first data byte is the battery level, 0 to 255; an empty payload adds
                    // nothing.
                    if (len > 0) responses.add(new BatteryResponse(payload[0] & 0xFF));
                    break;
            }
            // Continues after the trailer of the packet just read.
            i = end + 1;
        }
        return responses;
    }

    @Override
    public void initialize() {
        registerCrcKey();
    }

    @Override
    public void finish() {
    }

    @Override
    public void text(String text, AttributesString attributes) {
        text_as_image(text, attributes);
    }

    @Override
    protected void graphics(byte[] raster, int width, int height) {
        byte[] rows = GraphLibrary.rasterFormat(raster, width, height);
        int bytesPerRow = width / 8;
        // Width 384 gives 48 bytes per row and 1008 / 48 = 21 rows per packet; height 100 then
        // goes out as 21, 21, 21, 21 and 16 rows.
        int rowsPerPacket = Math.max(1, MAX_DATA / bytesPerRow);
        // Stops between packets once the job reports an error or is cancelled.
        for (int y = 0; y < height && !isError() && !isCancelled(); y += rowsPerPacket) {
            int n = Math.min(rowsPerPacket, height - y);
            send(PRINT_DATA, Arrays.copyOfRange(rows, y * bytesPerRow, (y + n) * bytesPerRow));
            stepPercent(y * 100 / height);
        }
    }

    /**
     * Feeds 32 dot rows per line.
     */
    @Override
    public void scrollPaper(int lines) {
        // Three lines send 96, as bytes {96, 0}; a count above 65535 dots loses its upper bits.
        int dots = lines * 32;
        send(FEED_LINE, new byte[]{(byte) dots, (byte) (dots >> 8)});
    }

    @Override
    public void cutPaper() {
    }

    @Override
    public PrinterEntity getPrinterProfile() {
        return printerProfile;
    }

    @Override
    public void sentToDevice(byte[] d) {
        // Traffic is passed on only while a job is attached; otherwise it is dropped.
        if (jobTask != null) jobTask.sentToDevice(d);
    }

    @Override
    public void receiveFromDevice(byte[] d) {
        if (jobTask != null) jobTask.receiveFromDevice(d);
    }
}
