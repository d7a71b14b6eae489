package com.example.sam4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvavia.printer.Sam4sBuilder;

/**
 * Prints a barcode of the chosen type, HRI position, HRI font and module size on the printer
 * opened through cl_Menu.
 */
public class cl_Barcode extends Activity {

	boolean exitActivity = false;

	// In the order of Sam4sBuilder's BARCODE_ constants, so a spinner position is the type.
	static final int[] TYPES = { R.string.bartype_upca, R.string.bartype_upce, R.string.bartype_ean13,
			R.string.bartype_jan13, R.string.bartype_ean8, R.string.bartype_jan8, R.string.bartype_code39,
			R.string.bartype_itf, R.string.bartype_codabar, R.string.bartype_code93, R.string.bartype_code128 };
	static final int[] DATA = { R.string.bardata_upca, R.string.bardata_upce, R.string.bardata_ean13,
			R.string.bardata_jan13, R.string.bardata_ean8, R.string.bardata_jan8, R.string.bardata_code39,
			R.string.bardata_itf, R.string.bardata_codabar, R.string.bardata_code93, R.string.bardata_code128 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode);
		if (cl_Menu.mPrinter == null) {
			finish();
			return;
		}

		Spinner spinner = fillSpinner(R.id.spinner_type, TYPES);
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
		fillSpinner(R.id.spinner_font, new int[] { R.string.font_a, R.string.font_b });

		((TextView) findViewById(R.id.editText_data)).setText(DATA[0]);
		((TextView) findViewById(R.id.editText_modulesize_w)).setText("3");
		((TextView) findViewById(R.id.editText_modulesize_h)).setText("100");

		Button button = (Button) findViewById(R.id.button_print);
		button.setOnClickListener(new btnPrintClick());
	}

	private Spinner fillSpinner(int id, int[] items) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int item : items) {
			adapter.add(getString(item));
		}
		spinner.setAdapter(adapter);
		return spinner;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// As in cl_Cut: Back keeps the shared printer open for the menu.
		if (!exitActivity) {
			try {
				cl_Menu.mPrinter.closePrinter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void printBarcode() {
		String data = getFieldText(R.id.editText_data);
		if (data.isEmpty()) {
			cl_Main.showMsg("Error!\n\nNo Data", this);
			return;
		}
		Sam4sBuilder mBuilder = null;
		try {
			Intent intent = getIntent();
			mBuilder = new Sam4sBuilder(intent.getStringExtra("printername"), intent.getIntExtra("language", 0));
			mBuilder.addBarcode(data, getSelected(R.id.spinner_type), getSelected(R.id.spinner_hri),
					getSelected(R.id.spinner_font), getNumber(R.id.editText_modulesize_w),
					getNumber(R.id.editText_modulesize_h));
			cl_Menu.mPrinter.sendData(mBuilder);
		} catch (Exception e) {
			cl_Main.showMsg(e.getLocalizedMessage(), this);
		}
		if (mBuilder != null) {
			mBuilder.clearCommandBuffer();
		}
	}

	private String getFieldText(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}

	private int getSelected(int id) {
		return ((Spinner) findViewById(id)).getSelectedItemPosition();
	}

	// Unparseable input becomes 0, as in cl_Pagemode.
	private int getNumber(int id) {
		try {
			return Integer.parseInt(getFieldText(id));
		} catch (Exception e) {
			return 0;
		}
	}

	class btnPrintClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			printBarcode();
		}
	}
}
