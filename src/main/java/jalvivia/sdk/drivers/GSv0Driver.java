/*
 * Prints everything as raster images. Text is rendered as an image, and raw ESC/POS bytes run
 * through an emulator that draws them into a bitmap, which is printed as an image. graphics()
 * sends pixel data in bands of GS v 0 commands, and after each band waitWhileDo() pauses until the
 * printer answers or the profile delay passes. receiveFromDevice() ends that wait through the
 * shared status field. injectVirtual() sets the code page and width handed to the emulator, and on
 * BLE initialize() cuts bands to one row.
 */
package jalvivia.sdk.drivers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.UUID;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.emulator.escpos.EscPosEmulator;
import jalvivia.sdk.emulator.escpos.PrinterCommand;
import jalvivia.sdk.transport.BLE;
import jalvivia.sdk.transport.BlePrinterInterface;
import jalvivia.sdk.utils.GraphLibrary;

public class GSv0Driver extends AbstractDriverWithTransport implements IVirtualEscPos, BlePrinterInterface {

	static final byte xFF = (byte) 0xFF;
	static final byte xFE = (byte) 0xFE;
	/**
	 * Rows sent per GS v 0 command: 48 by default, and 1 after initialize() on BLE.
	 */
	protected int bandleHeight = 24*2;
	final PrinterEntity printerProfile;
	/**
	 * Passed to the emulator in bytes() and replaced by injectVirtual().
	 */
	private String virtual_code_page = "";
	private int virtual_width = 384;
	/**
	 * Same handshake as in EscGeneral: negative while waiting, 0 once a reply arrives.
	 */
	int status = -1;

	public GSv0Driver(PrinterEntity printerProfile, Context context) {
		setContext(context);
		this.printerProfile = printerProfile;
	}

	static final byte ESC = 0x1B;

	@Override
	public void injectVirtual(String virtual_code_page, int virtual_width) {
		this.virtual_code_page = virtual_code_page;
		this.virtual_width = virtual_width;
	 }

	@Override
	public void text(String text, AttributesString a) {
		text_as_image(text, a);
	}

	/**
	 * Wraps one band in GS v 0 0 with the width in bytes and the height in rows, each as low byte
	 * then high byte. w = 48 and h = 48 give the header 29 118 48 0 48 0 48 0. Nothing is sent
	 * after an error, and each band waits in waitWhileDo().
	 */
	private void sendRow(byte[] buffer, int w, int h) {
		if(isError()) { return; }
		byte[] image;
		image = new byte[8+buffer.length];
		image[0] = 29;
		image[1] = (byte) (xFF&118);
		image[2] = (byte) (xFF&48);
		image[3] = (byte) (xFF&0);

		image[4] = (byte) (xFF&(w%256));
		image[5] = (byte) (xFF&(w/256));

		image[6] = (byte) (xFF&(h%256));
		image[7] = (byte) (xFF&(h/256));
		System.arraycopy(buffer, 0, image, 8, buffer.length);
		transport_write(image);
		waitWhileDo();
	}

	@Override
	public void scrollPaper(int n) {
		if(n>0) {
			Bitmap empty_dot = Bitmap.createBitmap(8, n * 32, Bitmap.Config.ARGB_8888);
			empty_dot.eraseColor(Color.WHITE);
			printImage(empty_dot, new AttributesImage(0).setDoScale(false));
		}
	}

	@Override
	public void graphics(byte[] data, int width, int height) {
		// data holds one byte per pixel, so a band copies bandleHeight * width entries. The
		// buffer, sized (bandleHeight/8, at least 1) * (width/8) * 256, is larger: width 384 with
		// 48 rows gives 73728 against the 18432 needed.
		int bytePerLine = width>>3;
		int bytesPerOneRow = bandleHeight >>3;
		if(bytesPerOneRow<1)
			bytesPerOneRow = 1;
		bytesPerOneRow*=bytePerLine*256;
		try {
			int k = 0, s = 0;
			byte[] buffer = new byte[bytesPerOneRow];
			if(height>bandleHeight) {
				// Full bands go out while the loop start stays below height - bandleHeight. Height
				// 100 sends bands at rows 0 and 48 and leaves 4 rows, while height 96 sends one
				// band and leaves 48.
				for (int y = 0, f = 0; y < height - bandleHeight; y += bandleHeight) {
					if (isCancelled()) return;
					for (int j = 0; j < bandleHeight; j++)
						for (int i = 0; i < width; i++)
							buffer[j * width + i] = data[(y + j) * width + i];
					sendRow(GraphLibrary.rasterFormat(buffer, width, bandleHeight), width / 8, bandleHeight);
					s++;
					// Progress is reported only when it grows by more than 5 points. With height
					// 960 the first report is 10, at y = 96.
					f = y * 100 / height;
					if (f > k + 5) {
						k = f;
						stepPercent(k);
					}
				}
			}
			// Stops when cancelled or when no rows remain. An image of bandleHeight rows or fewer
			// skips the loop and goes out whole here.
			if (isCancelled() || height - s * bandleHeight <= 0) return;
			// remaining rows that do not fill a whole band
			int len = height - bandleHeight * s;
			for (int j = 0; j < len; j++)
				for (int i = 0; i < width; i++)
					buffer[j * width + i] = data[s * bandleHeight * width + j * width + i];
			sendRow(GraphLibrary.rasterFormat(buffer, width, height - s * bandleHeight), width / 8, height - s * bandleHeight);
		}  catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	@Override
	public void bytes(byte[] data) {
		try {
			EscPosEmulator emulator = new EscPosEmulator(getContext(),data,virtual_code_page,virtual_width);
			while (!emulator.isEnd()){
				emulator.commandMessage = null;
				PrinterCommand command = emulator.getCommand();
				try {
					command.apply(emulator);
				} catch (Exception|Error ignored){}
				emulator.input_pointer+=command.get_length();
				// Stops interpreting once the drawing passes 32000 rows.
				if(emulator.output_height>32000)
					break;
			}
			if(emulator.output_height>0) {
				Bitmap bitmap = Bitmap.createBitmap(emulator.max_dots, emulator.output_height, Bitmap.Config.ARGB_8888);
				// Read file back into bitmap
				FileChannel channel = emulator.randomAccessFile.getChannel();
				// The emulator's file must already hold pixels in the bitmap's own row layout,
				// since they are copied in with no conversion.
				MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * bitmap.getHeight());
				bitmap.copyPixelsFromBuffer(byteBuffer);
				channel.close();
				printImage(bitmap, new AttributesImage(0));
			}
			// The backing file is closed and deleted even when nothing was drawn. Any exception is
			// printed and the bytes are dropped.
			emulator.randomAccessFile.close();
			emulator.file.delete();
		} catch (Exception ignored){
			ignored.printStackTrace();
		}
	}

	/**
	 * No cut command is sent by this driver.
	 */
	@Override
	public void cutPaper() {
	}

	@Override
	public void initialize() {
		if( transport instanceof BLE) {
			// Over BLE, a delay above 100 ms is replaced by 25 ms, because every one-row band
			// waits in waitWhileDo().
			if( printerProfile.get_lan_delay()>100)
				printerProfile.setLan_delayMS(25);
			// One row per packet, so the MTU is 11 bytes plus one dot line. 384 dots gives 59,
			// with 23 as the floor.
			int mtu = 3+8+(printerProfile.getDots_per_line()/8);
			bandleHeight = 1;
			if(mtu<23)
				mtu=23;
			((BLE) transport).setMtu(mtu);
		}
	}

	/**
	 * Resets status before an optional status request, so an earlier reply cannot end this wait.
	 * It then polls every millisecond until the profile delay passes or a reply sets status to 0.
	 */
	public void waitWhileDo() {
		setStatus(-1);
		if(printerProfile.get_abs_mode()==1) {
			setStatus(-2);
			transport.write(new byte[]{29,114,0}); // Send (Transmit) status
		}

		long mills = System.currentTimeMillis()+printerProfile.get_lan_delay();
		while (System.currentTimeMillis()<mills && getStatus()<0) try {Thread.sleep(1L); }  catch (InterruptedException ex){ex.printStackTrace();}
	}

	@Override
	public UUID[] getWriteUuid() {
		return new UUID[]{UUID.fromString(""), UUID.fromString("")};
	}
	@Override
	public UUID[] getNotifyUuid() {
		return new UUID[]{UUID.fromString(""), UUID.fromString("")};
	}

	@Override
	public void sentToDevice(byte[] d) {
		if( jobTask!=null)
			jobTask.sentToDevice(d);
	}

	@Override
	public void receiveFromDevice(byte[] d) {
		// Any reply ends a pending waitWhileDo early.
		setStatus(0);
		if( jobTask!=null)
			jobTask.receiveFromDevice(d);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * No finish bytes are sent.
	 */
	@Override
	public void finish() {}

	@Override
	public PrinterEntity getPrinterProfile() {
		return printerProfile;
	}
}
