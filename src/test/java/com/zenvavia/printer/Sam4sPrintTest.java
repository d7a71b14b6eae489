/*
 * Drives Sam4sPrint against real transports: a FakePrinter TCP server for Ethernet, a temporary
 * file as the serial device, and Robolectric's shadowed Bluetooth socket. Each case opens the
 * printer, writes builder output or a reset, and compares the bytes the far side received. The
 * cases also check that failures surface as exceptions. Those failures are a refused connection,
 * writes after the peer hangs up, and a device path that no longer exists.
 */
package com.zenvavia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.example.sam4s.FakePrinter;
import com.zenvavia.io.serial.sap4k.SerialControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.UUID;

/** The library's calls that the app does not make, and its Bluetooth transport. */
@RunWith(RobolectricTestRunner.class)
public class Sam4sPrintTest {
	/**
	 * Bytes that resetPrinter is expected to send, as checked on both the Ethernet and serial
	 * paths.
	 */
	static final byte[] RESET = { 0x1d, 0x28, 0x4d, 2, 0, 3, (byte) 0xff };

	/**
	 * A one-command builder whose output is the four bytes 0x1d 0x56 0x31 0.
	 */
	private static Sam4sBuilder cut() throws Exception {
		Sam4sBuilder builder = new Sam4sBuilder(null, 0);
		builder.addCut(Sam4sBuilder.CUT_NO_FEED);
		return builder;
	}

	@Test
	public void ethernetOnAGivenPortResetsThePrinter() throws Exception {
		// Port 0 lets the server pick a free port, which port() then reports.
		try (FakePrinter printer = new FakePrinter("127.0.0.1", 0)) {
			Sam4sPrint print = new Sam4sPrint();
			print.openPrinter(Sam4sPrint.DEVTYPE_ETHERNET, "127.0.0.1", printer.port());
			// Waits for the accept before sending, so take reads the reset itself.
			printer.awaitConnected();
			print.resetPrinter();
			assertArrayEquals(RESET, printer.take(RESET.length));
			print.closePrinter();
			// awaitEnd is expected to report the connection closed once closePrinter returns.
			assertTrue(printer.awaitEnd());
		}
	}

	@Test
	public void ethernetWritesAtOnceInOrderToItsOwnPrinterAndReportsFailures() throws Exception {
		int refusing;
		// Binds a free port and closes it at once, so nothing listens there and the connect is
		// refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			refusing = closed.getLocalPort();
		}
		try {
			new Sam4sPrint().openPrinter(Sam4sPrint.DEVTYPE_ETHERNET, "127.0.0.1", refusing);
			fail("a refused connection opened");
		} catch (ConnectException expected) {
		}
		// Each Sam4sPrint gets its own server, so bytes that reach the wrong connection would show
		// up in second.
		try (FakePrinter first = new FakePrinter("127.0.0.1", 0); FakePrinter second = new FakePrinter("127.0.0.1", 0)) {
			Sam4sPrint one = new Sam4sPrint();
			Sam4sPrint two = new Sam4sPrint();
			one.openPrinter(Sam4sPrint.DEVTYPE_ETHERNET, "127.0.0.1", first.port());
			two.openPrinter(Sam4sPrint.DEVTYPE_ETHERNET, "127.0.0.1", second.port());
			ByteArrayOutputStream sent = new ByteArrayOutputStream();
			// Twenty separate sends of one byte each must arrive at first in this exact order.
			for (int i = 0; i < 20; i++) {
				Sam4sBuilder builder = new Sam4sBuilder(null, 0);
				builder.addCommand(new byte[] { (byte) i });
				sent.write(builder.mCommandData.toByteArray());
				one.sendData(builder);
			}
			assertArrayEquals(sent.toByteArray(), first.take(sent.size()));
			// take(0) returns empty, which only shows that nothing is queued for second.
			assertEquals(0, second.take(0).length);
			// a write may still go out after the printer hangs up; a later one fails
			second.close();
			try {
				// Up to 50 tries, 20 ms apart, give the closed connection time to be noticed
				// before failing the test.
				for (int i = 0; i < 50; i++) {
					two.sendData(cut());
					Thread.sleep(20);
				}
				fail("writes to a closed printer succeeded");
			} catch (IOException expected) {
			}
			one.closePrinter();
			two.closePrinter();
		}
	}

	@Test
	public void serialByDevicePathWritesToTheDevice() throws Exception {
		// A plain temporary file serves as the device path, so everything written can be read back
		// afterwards.
		File device = File.createTempFile("tty", null);
		Sam4sPrint print = new Sam4sPrint();
		print.openPrinter(Sam4sPrint.DEVTYPE_SERIAL_SAP4K, device.getPath(), SerialControl.BAUD.B_9600,
				SerialControl.DATABITS.D_8, SerialControl.STOPBITS.S_1, SerialControl.FLOW_CONTROL.NO_FLOW_CONTROL,
				SerialControl.PARITY_CHECK.NONE);
		// sendData returns 1 after a successful write.
		assertEquals(1, print.sendData(cut()));
		print.resetPrinter();
		print.closePrinter();
		byte[] written = Files.readAllBytes(device.toPath());
		// The cut and then the reset are both in the file, in call order.
		assertArrayEquals(new byte[] { 0x1d, 0x56, 0x31, 0, 0x1d, 0x28, 0x4d, 2, 0, 3, (byte) 0xff }, written);
		device.delete();

		// The file was deleted just above, so opening the same path must throw IOException.
		try {
			print.openPrinter(Sam4sPrint.DEVTYPE_SERIAL_SAP4K, device.getPath(), SerialControl.BAUD.B_9600,
					SerialControl.DATABITS.D_8, SerialControl.STOPBITS.S_1,
					SerialControl.FLOW_CONTROL.NO_FLOW_CONTROL, SerialControl.PARITY_CHECK.NONE);
			fail("a missing device opened");
		} catch (java.io.IOException expected) {
		}
	}

	@Test
	public void bluetoothRoundTrip() throws Exception {
		String address = "00:11:22:33:44:55";
		Sam4sPrint print = new Sam4sPrint();
		print.openPrinter(Sam4sPrint.DEVTYPE_BLUETOOTH, address);
		// The printer's side is reached through the shadow of a socket to the same address.
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.createRfcommSocketToServiceRecord(UUID.randomUUID());
		ShadowBluetoothSocket printer = shadowOf(socket);
		InputStream sent = printer.getOutputStreamSink();
		byte[] received = new byte[7];
		// the printer's side: reads the name query, answers it, then reads what is printed
		Thread printerSide = new Thread(() -> {
			try {
				// Reads until all 7 expected bytes arrive, however the stream splits them.
				for (int n = 0; n < received.length;) {
					n += sent.read(received, n, received.length - n);
					// The reply is fed only if a read ends exactly after the 3-byte name query
					// 0x1d 0x49 0x43.
					if (n == 3) {
						printer.getInputStreamFeeder().write("SAM4S".getBytes());
						printer.getInputStreamFeeder().flush();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		printerSide.start();
		assertEquals("SAM4S", print.getPrinterName());
		assertEquals(1, print.sendData(cut()));
		// The 5-second bound keeps a stuck printer thread from hanging the test.
		printerSide.join(5000);
		assertArrayEquals(new byte[] { 0x1d, 0x49, 0x43, 0x1d, 0x56, 0x31, 0 }, received);
		print.closePrinter();
		assertFalse(socket.isConnected());
	}
}
