package com.example.sam4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Entry screen that lets the user choose between typing connection settings by hand and searching
 * for a printer.
 */
public class cl_ConnectMode extends Activity {
	
	private Button btnManual, btnAuto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectmode);
		
		btnManual = (Button)findViewById(R.id.btnManual);
		btnManual.setOnClickListener(new btnManualOnClick());
		
		btnAuto = (Button)findViewById(R.id.btnAuto);
		btnAuto.setOnClickListener(new btnAutoOnClick());
	}
	
	class btnManualOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// Each choice starts its own activity with its own request code (2920 manual, 2921
				// search), so results can be told apart. A launch failure is logged and shown as a
				// message rather than crashing.
				Intent MenuIntent = new Intent(getBaseContext(), cl_Manual.class);
                startActivityForResult(MenuIntent, 2920);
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
				Intent MenuIntent = new Intent(getBaseContext(), cl_SearchPrinter.class);
                startActivityForResult(MenuIntent, 2921);
            } catch (Exception ex) {
            	ex.printStackTrace();
            	cl_Main.showMsg(ex.getMessage(), getBaseContext());
            }
		}
	}
}
