package com.example.sam4s;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvavia.printer.BuilderBytes;
import com.zenvavia.printer.Sam4sBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The app's jobs, from the launcher in the manifest through a manual connection and the menu. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	/**
	 * A new fake is created for each test, bound to the same loopback address and port.
	 */
	private FakePrinter printer;

	@Before
	public void setUp() throws Exception {
		printer = new FakePrinter("127.0.0.1", 6001);
	}

	@After
	public void tearDown() throws Exception {
		// cl_Menu.mPrinter is static and lives across tests in the same process, so each test
		// closes it before the fake's server socket.
		cl_Menu.mPrinter.closePrinter();
		printer.close();
	}

	/**
	 * Takes the last intent that from started, asserts it names the expected screen, and builds
	 * that screen through onCreate, onStart and onResume with the intent's extras.
	 */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Follows whichever activity the manifest marks as the launcher, looked up through the package
	 * manager, instead of naming a class.
	 */
	static Activity launcher() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.sam4s");
		Class<?> screen = Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(screen.asSubclass(Activity.class), launch).setup().get();
	}

	/**
	 * Idling the main looper lets posted work, such as toasts and started activities, run before
	 * the test asserts.
	 */
	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idling delivers onItemSelected, which cl_Barcode uses to replace the data field and
	 * cl_Barcode2D uses to refill the level spinner.
	 */
	static void select(Activity screen, int id, int position) {
		((Spinner) screen.findViewById(id)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object item(Activity screen, int id, int position) {
		return ((Spinner) screen.findViewById(id)).getItemAtPosition(position);
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * Goes from the launcher to Manual, types only the address, presses Connect, and waits until
	 * the fake has accepted the app's socket.
	 */
	private cl_Menu openMenu() throws Exception {
		Activity start = launcher();
		click(start, R.id.btnManual);
		cl_Manual manual = next(start, cl_Manual.class);
		type(manual, R.id.txtIpAddress, "127.0.0.1");
		click(manual, R.id.btnConnect);
		cl_Menu menu = next(manual, cl_Menu.class);
		printer.awaitConnected();
		return menu;
	}

	@Test
	public void launcherOffersManualAndSearch() throws Exception {
		Activity start = launcher();
		assertTrue(start instanceof cl_ConnectMode);
		click(start, R.id.btnManual);
		assertEquals(cl_Manual.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		click(start, R.id.btnAuto);
		assertEquals(cl_SearchPrinter.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void manualEthernetNeedsAnAddress() throws Exception {
		Activity start = launcher();
		click(start, R.id.btnManual);
		cl_Manual manual = next(start, cl_Manual.class);
		click(manual, R.id.btnConnect);
		// With an empty address, only the message appears and no next screen is started.
		assertEquals("Please fill the IP address", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(manual).getNextStartedActivity());
	}

	@Test
	public void manualSerialConnectsAndPrints() throws Exception {
		// The app writes through the /dev/ttyACM0 path, and the link sends those bytes into this
		// temporary file, which the test then reads back.
		File device = File.createTempFile("ttyACM0", null);
		Path link = Paths.get("/dev/ttyACM0");
		Files.createSymbolicLink(link, device.toPath());
		try {
			Activity start = launcher();
			click(start, R.id.btnManual);
			cl_Manual manual = next(start, cl_Manual.class);
			// Choosing the third radio button shows the serial settings instead of the address
			// field.
			click(manual, R.id.radio2);
			assertEquals(android.view.View.VISIBLE, manual.findViewById(R.id.linearLayout_Serial).getVisibility());
			click(manual, R.id.btnConnect);
			cl_Menu menu = next(manual, cl_Menu.class);
			click(menu, R.id.button_cut);
			cl_Cut cut = next(menu, cl_Cut.class);
			click(cut, R.id.button_print);
			// The file must hold exactly one cut with feed, which is the cut screen's default.
			assertArrayEquals(BuilderBytes.of(0, b -> b.addCut(Sam4sBuilder.CUT_FEED)),
					Files.readAllBytes(device.toPath()));
		} finally {
			Files.delete(link);
			device.delete();
		}
	}

	@Test
	public void printsText() throws Exception {
		cl_Menu menu = openMenu();
		click(menu, R.id.button_text);
		cl_Text text = next(menu, cl_Text.class);
		type(text, R.id.editText_text, "Hi");
		// Align position 1 is sent as ALIGN_CENTER, and width position 1 is sent as a text width
		// of 2.
		select(text, R.id.spinner_align, 1);
		select(text, R.id.spinner_size_width, 1);
		((ToggleButton) text.findViewById(R.id.toggleButton_style_bold)).setChecked(true);
		click(text, R.id.button_print);
		// Besides the chosen align, size and bold, the expected bytes include the text screen's
		// own defaults: font 0, position 0, line space 30, English and a 30-unit feed.
		byte[] expected = BuilderBytes.of(13, b -> {
			b.addTextFont(0);
			b.addTextAlign(Sam4sBuilder.ALIGN_CENTER);
			b.addTextPosition(0);
			b.addTextLineSpace(30);
			b.addTextLang(Sam4sBuilder.LANG_EN);
			b.addTextSize(2, 1);
			b.addTextStyle(false, false, true, 1);
			b.addText("Hi");
			b.addFeedUnit(30);
		});
		// take waits for this many bytes and then clears its buffer, so the next assertion sees
		// only the next job.
		assertArrayEquals(expected, printer.take(expected.length));

		type(text, R.id.editText_text, "");
		click(text, R.id.button_print);
		// The text screen's empty-field message is "No Text", which is different from the
		// "Error!\n\nNo ..." messages on the barcode and page screens.
		assertEquals("No Text", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cutsWithAndWithoutFeed() throws Exception {
		cl_Menu menu = openMenu();
		click(menu, R.id.button_cut);
		cl_Cut cut = next(menu, cl_Cut.class);
		click(cut, R.id.button_print);
		byte[] feed = BuilderBytes.of(0, b -> b.addCut(Sam4sBuilder.CUT_FEED));
		assertArrayEquals(feed, printer.take(feed.length));
		// Cut type position 0 gives CUT_NO_FEED.
		select(cut, R.id.spinner_type, 0);
		click(cut, R.id.button_print);
		byte[] noFeed = BuilderBytes.of(0, b -> b.addCut(Sam4sBuilder.CUT_NO_FEED));
		assertArrayEquals(noFeed, printer.take(noFeed.length));
	}

	@Test
	public void printsBarcodes() throws Exception {
		cl_Menu menu = openMenu();
		click(menu, R.id.button_barcode);
		cl_Barcode screen = next(menu, cl_Barcode.class);
		// spinner positions are the builder's constants
		assertEquals("UPC-E", item(screen, R.id.spinner_type, Sam4sBuilder.BARCODE_UPC_E));
		assertEquals("CODE128", item(screen, R.id.spinner_type, Sam4sBuilder.BARCODE_CODE128));
		assertEquals("Both", item(screen, R.id.spinner_hri, Sam4sBuilder.HRI_BOTH));
		// Choosing CODE39 replaces the data field with the CODE39 sample.
		select(screen, R.id.spinner_type, Sam4sBuilder.BARCODE_CODE39);
		assertEquals(screen.getString(R.string.bardata_code39),
				((TextView) screen.findViewById(R.id.editText_data)).getText().toString());
		select(screen, R.id.spinner_hri, Sam4sBuilder.HRI_BELOW);
		select(screen, R.id.spinner_font, Sam4sBuilder.FONT_B);
		click(screen, R.id.button_print);
		byte[] code39 = BuilderBytes.of(0, b -> b.addBarcode("SAM4S-39", Sam4sBuilder.BARCODE_CODE39,
				Sam4sBuilder.HRI_BELOW, Sam4sBuilder.FONT_B, 3, 100));
		assertArrayEquals(code39, printer.take(code39.length));

		// Changing the type replaces only the data. HRI below, font B and height 100 stay, and the
		// width is typed as 2 after the change, so the expected call uses 2 and 100.
		select(screen, R.id.spinner_type, Sam4sBuilder.BARCODE_CODE128);
		type(screen, R.id.editText_modulesize_w, "2");
		click(screen, R.id.button_print);
		byte[] code128 = BuilderBytes.of(0, b -> b.addBarcode("{BSam4s-128", Sam4sBuilder.BARCODE_CODE128,
				Sam4sBuilder.HRI_BELOW, Sam4sBuilder.FONT_B, 2, 100));
		assertArrayEquals(code128, printer.take(code128.length));

		// With empty data nothing is sent, so the fake receives no bytes for this click.
		type(screen, R.id.editText_data, "");
		click(screen, R.id.button_print);
		assertEquals("Error!\n\nNo Data", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void prints2DCodes() throws Exception {
		cl_Menu menu = openMenu();
		click(menu, R.id.button_2dcode);
		cl_Barcode2D screen = next(menu, cl_Barcode2D.class);
		// PDF417 is selected first, so its 9 levels are listed; level position 2 gives LEVEL_2.
		assertEquals(9, ((Spinner) screen.findViewById(R.id.spinner_level)).getCount());
		select(screen, R.id.spinner_level, 2);
		click(screen, R.id.button_print);
		byte[] pdf = BuilderBytes.of(0, b -> b.addSymbol("SAM4S PDF417 sample",
				Sam4sBuilder.SYMBOL_PDF417_STANDARD, Sam4sBuilder.LEVEL_2, 3, 3, 0));
		assertArrayEquals(pdf, printer.take(pdf.length));

		// Choosing QR swaps the level list to 4 entries; position 3 is labelled Level H and is
		// sent as LEVEL_H.
		select(screen, R.id.spinner_type, Sam4sBuilder.SYMBOL_QRCODE_MODEL);
		// the level list follows the symbol
		assertEquals(4, ((Spinner) screen.findViewById(R.id.spinner_level)).getCount());
		assertEquals("Level H", item(screen, R.id.spinner_level, 3));
		select(screen, R.id.spinner_level, 3);
		click(screen, R.id.button_print);
		byte[] qr = BuilderBytes.of(0, b -> b.addSymbol("SAM4S QR Code sample",
				Sam4sBuilder.SYMBOL_QRCODE_MODEL, Sam4sBuilder.LEVEL_H, 3, 3, 0));
		assertArrayEquals(qr, printer.take(qr.length));
	}

	@Test
	public void printsPageModeText() throws Exception {
		cl_Menu menu = openMenu();
		click(menu, R.id.button_pagemode);
		cl_Pagemode screen = next(menu, cl_Pagemode.class);
		// Only the area's x is changed. The other area values, 100, 300 and 300, and the text
		// "Page mode text" are the screen's defaults.
		type(screen, R.id.editText_area_x, "512");
		click(screen, R.id.button_print);
		byte[] expected = BuilderBytes.of(0, b -> {
			b.addPageBegin();
			b.addPageArea(512, 100, 300, 300);
			b.addText("Page mode text");
			b.addPageEnd();
		});
		assertArrayEquals(expected, printer.take(expected.length));

		type(screen, R.id.editText_text, "");
		click(screen, R.id.button_print);
		assertEquals("Error!\n\nNo Text", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void printsShownAndPickedPictures() throws Exception {
		cl_Menu menu = openMenu();
		click(menu, R.id.button_image);
		cl_Image screen = next(menu, cl_Image.class);
		// The first Print sends the layout's picture. The job is an 8-byte header, 12 × 64 raster
		// bytes and one trailing byte, 777 bytes in all. The header carries 12 bytes per row and
		// 64 rows as low/high byte pairs.
		click(screen, R.id.button_print);
		// the placeholder is 96 x 64: 12 bytes a row, its middle dark and its corners light
		byte[] shown = printer.take(8 + 12 * 64 + 1);
		assertArrayEquals(new byte[] { 0x1d, 0x76, 0x30, 0, 12, 0, 64, 0 }, java.util.Arrays.copyOf(shown, 8));
		assertEquals(8 + 12 * 64 + 1, shown.length);
		assertEquals(0, shown[8]);
		// Offset 8 + 12 × 32 + 6 = 398 is row 32, byte 6, near the middle of the picture, which
		// must be fully dark.
		assertEquals((byte) 0xff, shown[8 + 12 * 32 + 6]);

		click(screen, R.id.button_select);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 40 × 2 picture whose left 20 columns are black. 20 dots fill two bytes and the top
		// four bits of a third, so each row is ff ff f0 00 00.
		Bitmap picture = Bitmap.createBitmap(40, 2, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		for (int x = 0; x < 20; x++) {
			picture.setPixel(x, 0, Color.BLACK);
			picture.setPixel(x, 1, Color.BLACK);
		}
		File file = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The file's URI is delivered to onActivityResult as the picker's result, which replaces
		// the preview before the next Print.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		click(screen, R.id.button_print);
		// 40 dots wide, 5 bytes a row: the dark left half fills two and a half bytes of each row
		byte[] picked = printer.take(8 + 5 * 2 + 1);
		assertArrayEquals(new byte[] { 0x1d, 0x76, 0x30, 0, 5, 0, 2, 0, (byte) 0xff, (byte) 0xff, (byte) 0xf0, 0, 0,
				(byte) 0xff, (byte) 0xff, (byte) 0xf0, 0, 0, 0 }, picked);
		file.delete();
	}

	@Test
	public void menuShowsNameAndStatus() throws Exception {
		cl_Menu menu = openMenu();
		click(menu, R.id.button_getname);
		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
		printer.name = "SAM4S".getBytes();
		click(menu, R.id.button_getname);
		assertEquals("SAM4S", ShadowToast.getTextOfLatestToast());

		click(menu, R.id.button_getstatus);
		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
		// Each pair gives the byte the fake replies with and the message the menu must show for
		// it.
		String[][] replies = { { "\u0012", "Printer Ready" }, { "r", "No Paper" }, { "V", "Cover Open" },
				{ "v", "Cover Open" } };
		for (String[] reply : replies) {
			printer.status = reply[0].getBytes();
			click(menu, R.id.button_getstatus);
			assertEquals(reply[1], ShadowToast.getTextOfLatestToast());
		}
		// A reply that is not in the table is shown as it is.
		printer.status = "X".getBytes();
		click(menu, R.id.button_getstatus);
		assertEquals("X", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeEndsConnectionAndMenu() throws Exception {
		cl_Menu menu = openMenu();
		// The menu's close button must both finish the menu and end the socket, which stops the
		// fake's read loop.
		click(menu, R.id.btnAuto);
		assertTrue(menu.isFinishing());
		assertTrue(printer.awaitEnd());
	}
}
