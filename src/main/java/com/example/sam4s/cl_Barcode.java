/*
 * Sets up a barcode screen with three spinners (type, HRI position, font) and text fields for data
 * and module size. Choosing a type puts that type's sample into the data field. On Print, one
 * addBarcode call is built from all the fields and sent through cl_PrintScreen.print. Each
 * spinner's position is passed to the builder as the value itself, so the order of each list
 * decides what is printed. An empty data field shows a message and sends nothing, and the screen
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
 * Prints a barcode of the chosen type, HRI position, HRI font and module size on the printer
 * opened through cl_Menu.
 */
public class cl_Barcode extends cl_PrintScreen {

	// In the order of Sam4sBuilder's BARCODE_ constants, so a spinner position is the type.
	static final int[] TYPES = { R.string.bartype_upca, R.string.bartype_upce, R.string.bartype_ean13,
			R.string.bartype_jan13, R.string.bartype_ean8, R.string.bartype_jan8, R.string.bartype_code39,
			R.string.bartype_itf, R.string.bartype_codabar, R.string.bartype_code93, R.string.bartype_code128 };
	/**
	 * Sample data for each type, indexed by the same spinner position as TYPES, so both arrays
	 * must keep the same length and order or the type listener can read past the end.
	 */
	static final int[] DATA = { R.string.bardata_upca, R.string.bardata_upce, R.string.bardata_ean13,
			R.string.bardata_jan13, R.string.bardata_ean8, R.string.bardata_jan8, R.string.bardata_code39,
			R.string.bardata_itf, R.string.bardata_codabar, R.string.bardata_code93, R.string.bardata_code128 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode);
		// The view is already inflated before this check, but returning here means no listeners or
		// defaults are set up.
		if (cl_Menu.mPrinter == null) {
			finish();
			return;
		}

		Spinner spinner = fillSpinner(R.id.spinner_type, TYPES);
		// Choosing a type replaces whatever is in the data field, so data typed for one type is
		// lost when the type changes.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView) findViewById(R.id.editText_data)).setText(DATA[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// HRI_ order: none, above, below, both.
		fillSpinner(R.id.spinner_hri, new int[] { R.string.hri_none, R.string.hri_above, R.string.hri_below,
				R.string.hri_both });
		// Position 0 or 1 goes to the builder as the font value; the test picks the position
		// Sam4sBuilder.FONT_B and expects FONT_B in the bytes.
		fillSpinner(R.id.spinner_font, new int[] { R.string.font_a, R.string.font_b });

		((TextView) findViewById(R.id.editText_data)).setText(DATA[0]);
		((TextView) findViewById(R.id.editText_modulesize_w)).setText("3");
		((TextView) findViewById(R.id.editText_modulesize_h)).setText("100");

		Button button = (Button) findViewById(R.id.button_print);
		button.setOnClickListener(new btnPrintClick());
	}

	/**
	 * The data is checked before print() is called, so an empty field never creates a builder or
	 * writes to the printer.
	 */
	private void printBarcode() {
		final String data = getFieldText(R.id.editText_data);
		if (data.isEmpty()) {
			cl_Main.showMsg("Error!\n\nNo Data", this);
			return;
		}
		print(new Command() {
			public void addTo(Sam4sBuilder builder) throws Exception {
				// print() calls this at once, so every value is read at click time. With CODE39,
				// HRI below, font B and the default sizes 3 and 100, the call is
				// addBarcode(sample, BARCODE_CODE39, HRI_BELOW, FONT_B, 3, 100); a size field that
				// is not a number is sent as 0.
				builder.addBarcode(data, getSelected(R.id.spinner_type), getSelected(R.id.spinner_hri),
						getSelected(R.id.spinner_font), getNumber(R.id.editText_modulesize_w),
						getNumber(R.id.editText_modulesize_h));
			}
		});
	}

	class btnPrintClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			printBarcode();
		}
	}
}
