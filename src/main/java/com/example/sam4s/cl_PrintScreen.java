package com.example.sam4s;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvavia.printer.Sam4sBuilder;

/**
 * What the barcode, 2D code and image screens share. As in cl_Cut, leaving with Back keeps the
 * shared printer open for the menu, and any other end of the screen closes it.
 */
abstract class cl_PrintScreen extends Activity {

	/**
	 * Set only in onKeyDown and read once in onDestroy.
	 */
	boolean exitActivity = false;

	/** The command that a screen adds to its builder. */
	interface Command {
		void addTo(Sam4sBuilder builder) throws Exception;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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

	/**
	 * Builds the command with the printer name and language that the screen was started with,
	 * sends it on the shared printer and clears the buffer; errors are shown on the screen.
	 */
	void print(Command command) {
		// Declared before the try so the buffer can be cleared even after a failed build or send.
		Sam4sBuilder mBuilder = null;
		try {
			Intent intent = getIntent();
			mBuilder = new Sam4sBuilder(intent.getStringExtra("printername"), intent.getIntExtra("language", Sam4sBuilder.LANG_EN));
			command.addTo(mBuilder);
			cl_Menu.mPrinter.sendData(mBuilder);
		} catch (Exception e) {
			cl_Main.showMsg(e.getLocalizedMessage(), this);
		}
		if (mBuilder != null) {
			// Unlike cl_Cut and cl_Pagemode, an exception thrown while clearing is not caught
			// here.
			mBuilder.clearCommandBuffer();
		}
	}

	/**
	 * Items are string resource ids. Their order in the array becomes the positions that
	 * getSelected returns.
	 */
	Spinner fillSpinner(int id, int[] items) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int item : items) {
			adapter.add(getString(item));
		}
		spinner.setAdapter(adapter);
		return spinner;
	}

	int getSelected(int id) {
		// Returns -1 (AdapterView.INVALID_POSITION) when nothing is selected.
		return ((Spinner) findViewById(id)).getSelectedItemPosition();
	}

	String getFieldText(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}

	// Unparseable input becomes 0, as in cl_Pagemode.
	int getNumber(int id) {
		// For example, "12" gives 12, while "", "1.5" or "abc" all give 0.
		try {
			return Integer.parseInt(getFieldText(id));
		} catch (Exception e) {
			return 0;
		}
	}
}
