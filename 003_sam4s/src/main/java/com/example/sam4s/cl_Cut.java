package com.example.sam4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.zenvavia.printer.Sam4sBuilder;

/**
 * Screen that sends a single paper-cut command to the printer held in cl_Main.mPrinter; finishes
 * at once when no printer is set.
 */
public class cl_Cut extends Activity {
	static final int SEND_TIMEOUT = 10 * 1000;//10 seconds
	boolean exitActivity = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut);

		if (cl_Main.mPrinter == null) {
			finish();
		} else {
			Spinner spinner = (Spinner) findViewById(R.id.spinner_type);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			// The drop down view
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			adapter.add(getString(R.string.cuttype_nofeed));
			adapter.add(getString(R.string.cuttype_feed));

			spinner.setAdapter(adapter);
			spinner.setSelection(1);

			Button button = (Button) findViewById(R.id.button_print);
			button.setOnClickListener(new btnPrintClick());
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Back sets exitActivity, so the shared printer connection is closed only when this screen
		// is destroyed some other way; leaving by Back keeps it open for the menu.
		if (!exitActivity) {
			try {
				cl_Main.mPrinter.closePrinter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Marks a user-initiated exit so onDestroy leaves the shared connection open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity = true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class btnPrintClick implements View.OnClickListener {
		public void onClick(View view) {
			cut();
		}
	}

	private void cut() {
        Sam4sBuilder mEllixbuilder = null;

		try {
			// Sam4s device
			Intent intent = getIntent();
			// Printer name and language come from the launching intent; a missing language extra
			// falls back to 0.
			mEllixbuilder = new Sam4sBuilder(intent.getStringExtra("printername"), intent.getIntExtra("language",0));

			mEllixbuilder.addCut(getBuilderType());

			try {
				cl_Main.mPrinter.sendData(mEllixbuilder);
			} catch (Exception e) {
				// A failed send is not reported to the user, unlike builder errors, which reach
				// showMsg below.
				e.getStackTrace();
			}

			if (mEllixbuilder != null) {
				try {
					// The command buffer is cleared whether or not the send succeeded, so the
					// builder does not keep the cut command.
					mEllixbuilder.clearCommandBuffer();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			cl_Main.showMsg(e.getLocalizedMessage(), this);
		}

	}
	
	/**
	 * Maps the spinner position to the cut type: position 1 gives 1 and any other position,
	 * including none selected, gives 0. The order of the adapter entries in onCreate must match.
	 */
	private int getBuilderType() {
		Spinner editText = (Spinner) findViewById(R.id.spinner_type);
		int selectedSpinner = 0;

		// 0 = cut without feed, 1 = cut with feed
		switch (editText.getSelectedItemPosition()) {
		case 1:
			selectedSpinner = 1;
			break;
		default:
			selectedSpinner = 0;
		}
		return selectedSpinner;
	}	
	
}
