/*
 * Sends a single paper-cut command over the shared printer connection held in cl_Menu.mPrinter. On
 * create the screen closes at once if no connection exists; otherwise it fills a two-entry spinner
 * and wires the print button to cut(). cut() builds a Sam4sBuilder from the intent's "printername"
 * and "language" extras, adds a cut of the spinner-chosen type, sends it, then clears the
 * builder's command buffer. On destroy the connection is closed unless the back key set
 * exitActivity first.
 */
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

public class cl_Cut extends Activity {
	
    static final int SEND_TIMEOUT = 10 * 1000;
	/**
	 * Set only by the back key; when true, onDestroy leaves the shared connection open.
	 */
	boolean exitActivity = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.cut);
    	if(cl_Menu.mPrinter == null) {
    		finish();
    		return;
    	}
    	
    	Spinner spinner = (Spinner)findViewById(R.id.spinner_type);
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	adapter.add(getString(R.string.cuttype_nofeed));
    	adapter.add(getString(R.string.cuttype_feed));
    	spinner.setAdapter(adapter);
    	// Preselects the with-feed entry, which getBuilderType maps to CUT_FEED.
    	spinner.setSelection(1);
    	
    	Button button = (Button)findViewById(R.id.button_print);
    	button.setOnClickListener(new btnPrintClick());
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
        // Calling super keeps the default back handling, so the activity still finishes after the
        // flag is set.
        return super.onKeyDown(keyCode, event); 
    }
    
    private void cut() {
    	Sam4sBuilder mBuilder = null;
    	try {
			Intent intent = getIntent();

			mBuilder = new Sam4sBuilder(intent.getStringExtra("printername"), intent.getIntExtra("language", Sam4sBuilder.LANG_EN));
	    	mBuilder.addCut(getBuilderType());
	    	
	    	// A send failure is shown here, and a failure while building the command below.
	    	try {
	    		cl_Menu.mPrinter.sendData(mBuilder);
	    	} catch (Exception e) {
	    		cl_Main.showMsg(e.getLocalizedMessage(), this);
	    	}
	    	if (null == mBuilder) {
	    		return;
	    	}
		}
		catch (Exception e) {
			cl_Main.showMsg(e.getLocalizedMessage(), this);
			return;
		}
    	
    	// Reached only when building did not throw; a failure while clearing is ignored.
    	try {
			mBuilder.clearCommandBuffer();
		} catch (Exception e) {
			;
		}
	}
    
	// spinner position 1 is "cut with feed", anything else "cut without feed"
	private int getBuilderType() {
		int type = Sam4sBuilder.CUT_NO_FEED;

		Spinner spinner = (Spinner) findViewById(R.id.spinner_type);
		
		switch (spinner.getSelectedItemPosition()) {
		case 1:
			type = Sam4sBuilder.CUT_FEED;
			break;
		}
		return type;
	}
    
	/**
	 * Being an inner class, the listener can call the activity's cut() directly.
	 */
	class btnPrintClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			cut();
		}
		
	}
}
