package com.example.sam4s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.zenvavia.io.ethernet.Sam4sEthernet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;

/**
 * The search screen: this machine's loopback stands in for the Wi-Fi network, and a test socket on
 * 127.0.0.2 answers the search as a printer would.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPrinterTest {
	/**
	 * The controller is kept so that tearDown can destroy the screen. Tests that destroy it
	 * themselves set it to null.
	 */
	private ActivityController<cl_SearchPrinter> screen;

	@Before
	public void setUp() {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f; // 127.0.0.1, lowest byte first
		dhcp.netmask = 0x000000ff; // 255.0.0.0
		// The shadow WifiManager returns this DhcpInfo to any code in the app that asks for it.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	@After
	public void tearDown() {
		// Destroys the screen only if the test has not already done so. The static shared printer
		// is then closed in every case.
		if (screen != null)
			screen.pause().stop().destroy();
		cl_Menu.mPrinter.closePrinter();
	}

	private cl_SearchPrinter openSearch() throws Exception {
		Activity start = AppJobsTest.launcher();
		AppJobsTest.click(start, R.id.btnAuto);
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(cl_SearchPrinter.class.getName(), intent.getComponent().getClassName());
		// Built from the launcher's intent, but the controller is stored so that the lifecycle can
		// be driven later.
		screen = Robolectric.buildActivity(cl_SearchPrinter.class, intent).setup();
		return screen.get();
	}

	/** Idles the main thread while the screen polls, until the list shows one entry (or 10 s). */
	private static ListView awaitList(Activity search, Runnable each) throws Exception {
		ListView list = (ListView) search.findViewById(R.id.listView1);
		// Up to 100 rounds of 100 ms, about 10 s. Each round runs each, sleeps, and then idles the
		// main looper so posted list updates are applied. The list is returned even if it is still
		// empty, and the caller's assertions report that case.
		for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			each.run();
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	private static ListView awaitAnswer(Activity search) throws Exception {
		try (DatagramSocket printer = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
			byte[] reply = new byte[35];
			// The datagram is sent again every round, so a reply sent before the screen is
			// listening does not leave the list empty.
			return awaitList(search, () -> {
				try {
					printer.send(new DatagramPacket(reply, reply.length, InetAddress.getByName("127.0.0.1"), 2918));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		}
	}

	private void tapFirst(ListView list) {
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void searchNetworkAndOpen() throws Exception {
		// The fake is closed when the try block ends, after the app's connection has been
		// accepted.
		try (FakePrinter printer = new FakePrinter("127.0.0.2", 6001)) {
			cl_SearchPrinter search = openSearch();
			ListView list = awaitAnswer(search);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("127.0.0.2", list.getAdapter().getItem(0));
			tapFirst(list);
			AppJobsTest.next(search, cl_Menu.class);
			printer.awaitConnected();
		}
	}

	@Test
	public void networkSearchListsAndOpensPrinter() throws Exception {
		searchNetworkAndOpen();
	}

	@Test
	public void networkSearchWorksAgainFromANewScreen() throws Exception {
		searchNetworkAndOpen();
		// The first screen is destroyed and the shared printer is closed before a second screen
		// and a new fake on the same address repeat the whole search.
		screen.pause().stop().destroy();
		cl_Menu.mPrinter.closePrinter();
		searchNetworkAndOpen();
	}

	@Test
	public void networkSearchStopsAtOnceAndSaysWhenThePrinterRefuses() throws Exception {
		// stopping before any search is a no-op
		new Sam4sEthernet(RuntimeEnvironment.getApplication()).stopSearching();
		cl_SearchPrinter search = openSearch();
		// No FakePrinter is created here, so the listed address has nothing listening on port
		// 6001.
		ListView list = awaitAnswer(search);
		// nothing listens on 127.0.0.2:6001
		tapFirst(list);
		assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
		// After a refusal, only the message appears and the menu is not started.
		assertNull(shadowOf(search).getNextStartedActivity());
		// the receiver waits up to 3 s for replies; leaving does not wait for that
		long start = System.nanoTime();
		screen.pause().stop().destroy();
		screen = null;
		// Destroying the screen must take less than 1.5 s, well under the receiver's 3 s wait.
		assertTrue(System.nanoTime() - start < 1_500_000_000L);
	}

	@Test
	public void bluetoothSearchListsPrintersAndOpensOne() throws Exception {
		cl_SearchPrinter search = openSearch();
		// The first radio button selects the Bluetooth search.
		AppJobsTest.click(search, R.id.radio0);
		// switching away takes the receiver off, and switching back puts it on again
		AppJobsTest.click(search, R.id.radio1);
		AppJobsTest.click(search, R.id.radio0);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(headset).setName("Headset");
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("SAM4S GIANT-100");
		// Both devices are reported, but only the printer is expected in the list, and it appears
		// by address rather than by name.
		for (BluetoothDevice device : new BluetoothDevice[] { headset, printer }) {
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		ListView list = awaitList(search, () -> {});
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("00:11:22:33:44:55", list.getAdapter().getItem(0));
		tapFirst(list);
		AppJobsTest.next(search, cl_Menu.class);
		// Checks that the printer device's RFCOMM socket reports connected once the menu is open.
		assertTrue(printer.createRfcommSocketToServiceRecord(UUID.randomUUID()).isConnected());
		screen.pause().stop().destroy();
		screen = null;
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
		// After the screen is destroyed, no receiver may still be registered for ACTION_FOUND.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(found).isEmpty());
	}

	@Test
	public void switchingTypeClearsListAndRestartsSearch() throws Exception {
		cl_SearchPrinter search = openSearch();
		ListView list = awaitAnswer(search);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// A click without idling shows that the switch takes effect at once: the list's adapter is
		// removed and Bluetooth discovery starts.
		search.findViewById(R.id.radio0).performClick();
		assertNull(list.getAdapter());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		AppJobsTest.click(search, R.id.radio1);
		assertEquals("127.0.0.2", awaitAnswer(search).getAdapter().getItem(0));
	}
}
