/*
 * Checks byte for byte what Sam4sBuilder appends for each kind of command, using BuilderBytes to
 * run a few builder calls and return the collected bytes. Most expected arrays are written out in
 * full. Some cases check only a single offset, such as the barcode type code or the colour byte.
 * The image case needs Robolectric's native graphics mode so that real Bitmap pixels can be set
 * and read back.
 */
package com.zenvavia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules that the bytes sent to the printer rest on. */
@RunWith(RobolectricTestRunner.class)
public class Sam4sBuilderTest {

	/**
	 * Narrows each int to a byte, so values above 127, such as 0xff or 200, can be written as they
	 * appear in the protocol.
	 */
	private static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			out[i] = (byte) values[i];
		return out;
	}

	@Test
	public void textSettingsPackTheirValues() throws Exception {
		// Most text commands here end with a trailing 0 byte. ALIGN_RIGHT gives 2, and the
		// out-of-range 7 comes out as 0.
		assertArrayEquals(bytes(0x1b, 0x61, 2, 0, 0x1b, 0x61, 0, 0), BuilderBytes.of(0, b -> {
			b.addTextAlign(Sam4sBuilder.ALIGN_RIGHT);
			b.addTextAlign(7);
		}));
		// one byte keeps the low 8 bits; two bytes go low byte first; size is width then height
		assertArrayEquals(bytes(0x1b, 0x33, 44, 0, 0x1b, 0x24, 0x2c, 1, 0, 0x1d, 0x21, 0x12, 0),
				BuilderBytes.of(0, b -> {
					b.addTextLineSpace(300);
					b.addTextPosition(300);
					// 300 is 0x12C, so one byte keeps 44 (0x2c) and two bytes give 0x2c then 1.
					// Size 2 by 3 gives 0x12: 1 in the high nibble for the width and 2 in the low
					// nibble for the height.
					b.addTextSize(2, 3);
				}));
		// Double width alone sets 0x20. The char '2' and DIRECTION_TOP_TO_BOTTOM are expected to
		// give 2 and 3.
		assertArrayEquals(bytes(0x1b, 0x21, 0x20, 0, 0x1b, 0x54, 2, 0, 0x1b, 0x54, 3, 0), BuilderBytes.of(0, b -> {
			b.addTextDouble(true, false);
			b.addTextDirection('2');
			b.addTextDirection(Sam4sBuilder.DIRECTION_TOP_TO_BOTTOM);
		}));
	}

	@Test
	public void textStyleSetsEachFlagAndColour() throws Exception {
		// Three flag commands come out in argument order, each carrying 1 or 0, followed by a
		// colour command whose last value byte is 0x32 for COLOR_2.
		assertArrayEquals(bytes(0x1d, 0x42, 1, 0, 0x1b, 0x2d, 1, 0, 0x1b, 0x45, 0, 0, 0x1d, 0x28, 0x4e, 2, 0, 0x30, 0x32, 0),
				BuilderBytes.of(0, b -> b.addTextStyle(true, true, false, Sam4sBuilder.COLOR_2)));
		// Offset 18 is the colour byte and offset 10 is the third flag's value. COLOR_NONE gives
		// 0x30, and the unlisted colour 9 gives 0x31.
		byte[] none = BuilderBytes.of(0, b -> b.addTextStyle(false, false, true, Sam4sBuilder.COLOR_NONE));
		assertEquals(0x30, none[18]);
		assertEquals(1, none[10]);
		byte[] other = BuilderBytes.of(0, b -> b.addTextStyle(false, false, false, 9));
		assertEquals(0x31, other[18]);
	}

	@Test
	public void textEncodingFollowsTheLanguage() throws Exception {
		// Each text comes out between zero bytes; under LANG_KO, U+AC00 is encoded as the two
		// bytes B0 A1.
		assertArrayEquals(bytes(0, 0xb0, 0xa1, 0), BuilderBytes.of(Sam4sBuilder.LANG_KO, b -> b.addText("\uac00")));
		assertArrayEquals(bytes(0x1b, 0x52, 0, 0, 0, 'A', 0, 0x1b, 0x52, 0x0d, 0, 0, 'B', 0),
				BuilderBytes.of(Sam4sBuilder.LANG_KO, b -> {
					b.addTextLang(Sam4sBuilder.LANG_EN);
					b.addText("A");
					// an unknown language sends the Korean code but keeps the encoding
					b.addTextLang(5);
					b.addText("B");
				}));
	}

	@Test
	public void barcodeHeaderCarriesSettingsTypeAndLength() throws Exception {
		// Five two-byte commands carry HRI, font, width, height and barcode type in that order.
		// The data length follows as one byte, then the data, then a 0 with no trailing 0 after
		// the settings. Offset 14 is therefore the type code.
		assertArrayEquals(bytes(0x1d, 0x48, 3, 0x1d, 0x66, 1, 0x1d, 0x77, 2, 0x1d, 0x68, 80, 0x1d, 0x6b, 0x41, 3, '1', '2', '3', 0),
				BuilderBytes.of(0, b -> b.addBarcode("123", Sam4sBuilder.BARCODE_UPC_A, Sam4sBuilder.HRI_BOTH,
						Sam4sBuilder.FONT_B, 2, 80)));
		// Codes by type number, so types 2 and 3 share 0x43, 4 and 5 share 0x44, and type 11
		// reuses 0x45.
		int[] codes = { 0x41, 0x42, 0x43, 0x43, 0x44, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x45 };
		for (int type = 0; type < codes.length; type++) {
			final int t = type;
			assertEquals("type " + type, codes[type], BuilderBytes.of(0, b -> b.addBarcode("1", t, 0, 0, 2, 80))[14]);
		}
	}

	@Test
	public void symbolLengthCountsDataPlusThree() throws Exception {
		// 300 characters push the length past one byte, which tests the low and high bytes.
		String data = new String(new char[300]).replace('\0', 'x');
		byte[] pdf = BuilderBytes.of(0, b -> b.addSymbol(data, Sam4sBuilder.SYMBOL_PDF417_STANDARD,
				Sam4sBuilder.LEVEL_8, 4, 5, 0));
		// Total is one leading byte, a fixed 57-byte prefix, the data, then 8 bytes and a final
		// byte.
		assertEquals(1 + 57 + 300 + 8 + 1, pdf.length);
		// The stored length is the data length plus three: 303 is 0x12F, sent low first as 0x2f
		// then 1.
		assertArrayEquals(bytes(0x2f, 1, 0x30, 0x50, 0x30), java.util.Arrays.copyOfRange(pdf, 53, 58));
		assertEquals(4, pdf[1 + 23]);
		assertEquals(5, pdf[1 + 31]);
		assertEquals(Sam4sBuilder.LEVEL_8, pdf[1 + 40]);

		// For QR the same rule gives 10 + 3 = 13 in the length field. The slice starts at the
		// module size 6 and covers the LEVEL_Q command.
		byte[] qr = BuilderBytes.of(0, b -> b.addSymbol("0123456789", Sam4sBuilder.SYMBOL_QRCODE_MODEL,
				Sam4sBuilder.LEVEL_Q, 6, 0, 0));
		assertEquals(1 + 33 + 10 + 8 + 1, qr.length);
		assertArrayEquals(bytes(6, 0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x45, Sam4sBuilder.LEVEL_Q, 0x1d, 0x28, 0x6b, 13, 0),
				java.util.Arrays.copyOfRange(qr, 1 + 16, 1 + 30));

		// An unrecognised symbol type 7 adds no bytes at all.
		assertEquals(0, BuilderBytes.of(0, b -> b.addSymbol("x", 7, 0, 3, 3, 0)).length);
	}

	@Test
	public void cutFeedsOnlyWhenAsked() throws Exception {
		// CUT_FEED puts a 200-dot feed before the cut command; CUT_RESERVE sends the cut alone.
		assertArrayEquals(bytes(0x1b, 0x4a, 200, 0, 0x1d, 0x56, 0x31, 0),
				BuilderBytes.of(0, b -> b.addCut(Sam4sBuilder.CUT_FEED)));
		assertArrayEquals(bytes(0x1d, 0x56, 0x31, 0), BuilderBytes.of(0, b -> b.addCut(Sam4sBuilder.CUT_RESERVE)));
	}

	@Test
	public void pageModeFramesTheArea() throws Exception {
		// The area 512, 1, 300, 2 goes as four two-byte values, low first, so 512 is 0, 2 and 300
		// is 0x2c, 1.
		assertArrayEquals(bytes(0x1b, 0x4c, 0, 0x1b, 0x57, 0, 2, 1, 0, 0x2c, 1, 2, 0, 0, 0x1b, 0x5c, 0x2c, 2, 0,
				0x1b, 0x0c, 0, 0x0c, 0), BuilderBytes.of(0, b -> {
					b.addPageBegin();
					b.addPageArea(512, 1, 300, 2);
					// unlike the area, a position is one byte each
					b.addPagePosition(300, 2);
					b.addPageFormFeed();
					b.addPageEnd();
				}));
	}

	@Test
	public void drawerLogoAndRawCommands() throws Exception {
		// The unlisted drawer 9 gives 0x30, DRAWER_2 gives 0x31, and the 300 time keeps only 44.
		// The logo key '1' comes out as 1, and the raw bytes 9, 8 follow in order.
		assertArrayEquals(bytes(0x1b, 0x70, 0x30, 0x2c, 0, 0x1b, 0x70, 0x31, 5, 0, 0x1c, 0x70, 3, 1, 0, 0, 9, 8, 0),
				BuilderBytes.of(0, b -> {
					b.addOpenCashDrawer(9, 300);
					b.addOpenCashDrawer(Sam4sBuilder.DRAWER_2, 5);
					b.addLogo(3, '1');
					b.addCommand(bytes(9, 8));
				}));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageRowsPackDarkDotsHighBitFirst() throws Exception {
		// A 32 by 2 picture packs to 4 bytes per row.
		Bitmap picture = Bitmap.createBitmap(32, 2, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		for (int x = 0; x < 8; x++)
			picture.setPixel(x, 0, Color.BLACK);
		picture.setPixel(31, 1, Color.rgb(100, 100, 100));
		picture.setPixel(30, 1, Color.rgb(200, 200, 200));
		// The header carries 4 bytes wide and 2 rows, each low first. Row 0's eight black dots
		// give 0xff. In row 1, grey 100 at x = 31 counts as dark and sets the lowest bit, while
		// grey 200 at x = 30 does not.
		assertArrayEquals(bytes(0x1d, 0x76, 0x30, 0, 4, 0, 2, 0, 0xff, 0, 0, 0, 0, 0, 0, 1, 0),
				BuilderBytes.of(0, b -> b.addImage(picture, 32, 2)));
	}
}
