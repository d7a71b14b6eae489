/*
 * Shows a choice between two connection screens: one button starts cl_Manual and the other starts
 * cl_SearchPrinter, each for a result. If starting either activity throws, the stack trace is
 * printed and the exception message is shown through cl_Main.showMsg.
 */
package com.example.sam4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class cl_ConnectMode extends Activity {
	private Button btnManual;
	private Button btnAuto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectmode);
		btnManual = (Button) findViewById(R.id.btnManual);
		btnManual.setOnClickListener(new btnManualOnClick());

		btnAuto = (Button) findViewById(R.id.btnAuto);
		btnAuto.setOnClickListener(new btnAutoOnClick());
		
	}

	class btnManualOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(getBaseContext(),
						cl_Manual.class);
				// Each button passes its own request code, 2920 here and 2921 below, so a returned
				// result can be matched to the screen that produced it.
				startActivityForResult(intent, 2920);

			} catch (Exception ex) {
				ex.printStackTrace();
				cl_Main.showMsg(ex.getMessage(), getBaseContext());

			}
		}
	}

	class btnAutoOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(getBaseContext(),
						cl_SearchPrinter.class);
				startActivityForResult(intent, 2921);
			} catch (Exception ex) {
				ex.printStackTrace();
				cl_Main.showMsg(ex.getMessage(), getBaseContext());
			}
		}
	}
}
