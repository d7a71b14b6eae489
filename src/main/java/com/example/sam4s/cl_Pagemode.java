/*
 * Builds a page-mode print job from the screen's text and area fields and sends it to the printer
 * held in cl_Menu's static field. onCreate fills the fields with defaults and wires the print
 * button. A click runs printText, which reads the fields, places the text in an area between
 * addPageBegin and addPageEnd, sends it, and then clears the builder. Errors are shown as messages
 * rather than thrown.
 */
package com.example.sam4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvavia.printer.Sam4sBuilder;

public class cl_Pagemode extends Activity {
	static final int SEND_TIMEOUT = 10 * 1000;//10 seconds
	boolean exitActivity = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagemode);

		// With no printer in cl_Menu there is nothing to send to, so the activity closes before
		// any view is set up.
		if (cl_Menu.mPrinter == null) {
			finish();
		} else {
			TextView editText = (TextView) findViewById(R.id.editText_text);
			editText.setText(getString(R.string.pagemode_edit_text));

			// The default area starts at 100,100 and is 300 by 300, passed to addPageArea exactly
			// as typed.
			editText = (TextView) findViewById(R.id.editText_area_x);
			editText.setText("100");

			editText = (TextView) findViewById(R.id.editText_area_y);
			editText.setText("100");

			editText = (TextView) findViewById(R.id.editText_area_width);
			editText.setText("300");

			editText = (TextView) findViewById(R.id.editText_area_height);
			editText.setText("300");

			Button button = (Button) findViewById(R.id.button_print);
			button.setOnClickListener(new btnPagemodeClick());

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The Back press is recorded, and the event still goes to the default handler.
			exitActivity = true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class btnPagemodeClick implements View.OnClickListener {
		public void onClick(View view) {
			printText();
		}
	}

	private void printText() {
		TextView editText = (TextView) findViewById(R.id.editText_text);

		// If the text field is empty, no builder is made and only the "No Text" message is shown.
		if (!editText.getText().toString().isEmpty()) {
			Sam4sBuilder mEllixbuilder = null;
			try {
				// Sam4s device
				Intent intent = getIntent();
				// Printer name and language come from the launching Intent. A missing language
				// extra falls back to LANG_EN.
				mEllixbuilder = new Sam4sBuilder(intent.getStringExtra("printername"), intent.getIntExtra("language", Sam4sBuilder.LANG_EN));

				mEllixbuilder.addPageBegin();
				mEllixbuilder.addPageArea(getBuilderAreaX(), getBuilderAreaY(),
						getBuilderAreaWidth(), getBuilderAreaHeight());
				mEllixbuilder.addText(getBuilderText());
				mEllixbuilder.addPageEnd();

				// The inner catch reports a send failure on its own, while the outer catch covers
				// building and adding commands.
				try {
					cl_Menu.mPrinter.sendData(mEllixbuilder);
				} catch (Exception e) {
					cl_Main.showMsg(e.getLocalizedMessage(), this);
				}

			} catch (Exception e) {
				cl_Main.showMsg(e.getLocalizedMessage(), this);
			}
			// The builder is cleared after both success and failure, and any error while clearing
			// is ignored.
			if (mEllixbuilder != null) {
				try {
					mEllixbuilder.clearCommandBuffer();
				} catch (Exception e) {
				}
			}
		} else {
			cl_Main.showMsg("Error!\n\nNo Text", this);
		}
	}
	
	private int getBuilderAreaX() {
		TextView editText = (TextView) findViewById(R.id.editText_area_x);
		int areaX = 0;

		try {
			// Empty or non-numeric input such as "abc" makes parseInt throw, so the value stays 0.
			areaX = Integer.parseInt(editText.getText().toString());
		} catch (Exception e) {
		}

		return areaX;

	}

	private int getBuilderAreaY() {
		TextView editText = (TextView) findViewById(R.id.editText_area_y);
		int areaY = 0;

		try {
			areaY = Integer.parseInt(editText.getText().toString());
		} catch (Exception e) {
		}

		return areaY;
	}

	private int getBuilderAreaWidth() {
		TextView editText = (TextView) findViewById(R.id.editText_area_width);
		int areaWidth = 0;

		try {
			areaWidth = Integer.parseInt(editText.getText().toString());
		} catch (Exception e) {
		}

		return areaWidth;
	}
	
	private int getBuilderAreaHeight() {
		TextView editText = (TextView) findViewById(R.id.editText_area_height);
		int areaHeight = 0;

		try {
			areaHeight = Integer.parseInt(editText.getText().toString());
		} catch (Exception e) {
		}

		return areaHeight;
	}
	
	private String getBuilderText() {
		TextView editText = (TextView) findViewById(R.id.editText_text);
		return editText.getText().toString();
	}

}
