/*
 * Sets up a 2D code screen. Choosing PDF417 or QR puts that symbol's sample into the data field
 * and rebuilds the level spinner with only that symbol's error correction levels. On Print, the
 * symbol position goes to addSymbol unchanged, while the level position is turned into a builder
 * constant through LEVELS. An empty data field shows a message and sends nothing, and the screen
 * closes at once if cl_Menu has no printer.
 */
package com.example.sam4s;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvavia.printer.Sam4sBuilder;

/**
 * Prints a 2D code, PDF417 or QR, with the chosen error correction level, module size and maximum
 * size on the printer opened through cl_Menu.
 */
public class cl_Barcode2D extends cl_PrintScreen {

	// Spinner position is the symbol type: SYMBOL_PDF417_STANDARD, then SYMBOL_QRCODE_MODEL.
	static final int[] TYPES = { R.string.code2type_pdf417s, R.string.code2type_qr1 };
	/**
	 * Sample data, indexed by the symbol position used in TYPES.
	 */
	static final int[] DATA = { R.string.code2data_pdf417s, R.string.code2data_qr1 };
	/**
	 * Level labels, one row per symbol position: 9 for PDF417 and 4 for QR. Each row is what the
	 * level spinner lists for that symbol.
	 */
	static final int[][] LEVEL_NAMES = {
			{ R.string.level_pdf417_0, R.string.level_pdf417_1, R.string.level_pdf417_2, R.string.level_pdf417_3,
					R.string.level_pdf417_4, R.string.level_pdf417_5, R.string.level_pdf417_6,
					R.string.level_pdf417_7, R.string.level_pdf417_8 },
			{ R.string.level_qr_l, R.string.level_qr_m, R.string.level_qr_q, R.string.level_qr_h } };
	/**
	 * Builder constants with the same shape as LEVEL_NAMES, so a symbol and level position pair
	 * points to the value shown under that label. For example, QR (row 1) at level position 3
	 * gives LEVEL_H.
	 */
	static final int[][] LEVELS = {
			{ Sam4sBuilder.LEVEL_0, Sam4sBuilder.LEVEL_1, Sam4sBuilder.LEVEL_2, Sam4sBuilder.LEVEL_3,
					Sam4sBuilder.LEVEL_4, Sam4sBuilder.LEVEL_5, Sam4sBuilder.LEVEL_6, Sam4sBuilder.LEVEL_7,
					Sam4sBuilder.LEVEL_8 },
			{ Sam4sBuilder.LEVEL_L, Sam4sBuilder.LEVEL_M, Sam4sBuilder.LEVEL_Q, Sam4sBuilder.LEVEL_H } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code2d);
		if (cl_Menu.mPrinter == null) {
			finish();
			return;
		}

		Spinner spinner = fillSpinner(R.id.spinner_type, TYPES);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectType(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Fills the data field and the level list for PDF417 now, so both are ready before any
		// selection event arrives.
		selectType(0);

		((TextView) findViewById(R.id.editText_modulesize_w)).setText("3");
		((TextView) findViewById(R.id.editText_modulesize_h)).setText("3");
		((TextView) findViewById(R.id.editText_maxsize)).setText("0");

		Button button = (Button) findViewById(R.id.button_print);
		button.setOnClickListener(new btnPrintClick());
	}

	// Puts the symbol's sample data in place and lists that symbol's levels.
	private void selectType(int type) {
		((TextView) findViewById(R.id.editText_data)).setText(DATA[type]);
		// Installs a new adapter, so the level spinner holds only the chosen symbol's levels and a
		// position chosen for the other symbol does not carry over as a meaning.
		fillSpinner(R.id.spinner_level, LEVEL_NAMES[type]);
	}

	private void printSymbol() {
		final String data = getFieldText(R.id.editText_data);
		if (data.isEmpty()) {
			cl_Main.showMsg("Error!\n\nNo Data", this);
			return;
		}
		print(new Command() {
			public void addTo(Sam4sBuilder builder) throws Exception {
				// The symbol position is read once and used both as the symbol value and as the
				// row into LEVELS, so the two always agree.
				int type = getSelected(R.id.spinner_type);
				// With PDF417, level position 2 and the defaults 3, 3 and 0, this sends
				// addSymbol(sample, SYMBOL_PDF417_STANDARD, LEVEL_2, 3, 3, 0).
				builder.addSymbol(data, type, LEVELS[type][getSelected(R.id.spinner_level)],
						getNumber(R.id.editText_modulesize_w),
						getNumber(R.id.editText_modulesize_h),
						getNumber(R.id.editText_maxsize));
			}
		});
	}

	class btnPrintClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			printSymbol();
		}
	}
}
