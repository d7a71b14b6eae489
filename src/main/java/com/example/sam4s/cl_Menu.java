/*
 * Runs the menu screen for a printer that is already open. Each button either starts a separate
 * sample screen or asks the printer connection in the static mPrinter field for something and
 * shows the reply. The connection is opened in cl_SearchPrinter, which writes to the same static
 * field, so this screen only uses it and closes it. Leaving through the close button, or
 * destroying the activity, closes the printer, so a device has to be picked again before it can be
 * reopened.
 */
package com.example.sam4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.zenvavia.printer.Sam4sPrint;

public class cl_Menu extends Activity {

	private Button btnClose;
	private Button btnText;
	private Button btnCut;
	private Button btnBarcode;
	private Button btn2DBarcode;
	private Button btnPagemode;
	private Button btnImage;
	private Button btnGetPrinterName;
	private Button btnGetPrinterStatus;
	
	private final int ACTIVITY_MAIN = 2918;
	private final int ACTIVITY_TEXT = 2920;

	/**
	 * Guards the close in onDestroy: the shared printer is closed on destruction only while this
	 * stays false.
	 */
	boolean exitActivity = false;
	
	/**
	 * Static, so one Sam4sPrint object and its connection outlive any single activity instance and
	 * are shared with cl_SearchPrinter, which closes and reopens it on every device pick.
	 */
	public static Sam4sPrint mPrinter = new Sam4sPrint();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		btnClose = (Button) findViewById(R.id.btnAuto);
		btnClose.setOnClickListener(new CloseMenu());
		
		btnText = (Button)this.findViewById(R.id.button_text);
		btnText.setOnClickListener(new PrintText());
		
		btnCut = (Button)this.findViewById(R.id.button_cut);
		btnCut.setOnClickListener(new PrintCut());
		
		btnBarcode = (Button)this.findViewById(R.id.button_barcode);
		btnBarcode.setOnClickListener(new PrintBarcode());
		
		btn2DBarcode = (Button)this.findViewById(R.id.button_2dcode);
		btn2DBarcode.setOnClickListener(new Print2DBarcode());
		
		btnPagemode = (Button)this.findViewById(R.id.button_pagemode);
		btnPagemode.setOnClickListener(new PrintPagemode());
		
		btnImage = (Button)this.findViewById(R.id.button_image);
		btnImage.setOnClickListener(new PrintImage());
		
		btnGetPrinterName = (Button)this.findViewById(R.id.button_getname);
		btnGetPrinterName.setOnClickListener(new GetPrinterName());
		
		btnGetPrinterStatus = (Button)this.findViewById(R.id.button_getstatus);
		btnGetPrinterStatus.setOnClickListener(new GetPrinterStatus());

	}

	
	@Override
	public void onDestroy(){
		// The superclass call runs first, so the printer is closed after the framework teardown;
		// an exception from closing is only printed and does not stop destruction.
		super.onDestroy();
		if(!exitActivity){
			try {
				mPrinter.closePrinter();
				finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	class CloseMenu implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			try {
				// The printer is closed before finish; if closing throws, finish is skipped and
				// the menu stays on screen.
				mPrinter.closePrinter();
				
				finish();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	
	/**
	 * Launches the text sample screen; this launcher and the other sample launchers below all pass
	 * ACTIVITY_TEXT as the request code.
	 */
	class PrintText implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			try {
	            Intent intent = new Intent(getBaseContext(), cl_Text.class);
	            startActivityForResult(intent, ACTIVITY_TEXT);
	            
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	
	class PrintCut implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(getBaseContext(), cl_Cut.class);
				startActivityForResult(intent, ACTIVITY_TEXT);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	
	class PrintBarcode implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(getBaseContext(), cl_Barcode.class);
				startActivityForResult(intent, ACTIVITY_TEXT);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	
	class Print2DBarcode implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(getBaseContext(), cl_Barcode2D.class);
				startActivityForResult(intent, ACTIVITY_TEXT);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	class PrintPagemode implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(getBaseContext(), cl_Pagemode.class);
				startActivityForResult(intent, ACTIVITY_TEXT);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	
	class PrintImage implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(getBaseContext(), cl_Image.class);
				startActivityForResult(intent, ACTIVITY_TEXT);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	class GetPrinterName implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			try {
				String name = mPrinter.getPrinterName();
				
				// A null name is shown as "ERROR", and an exception from the call as its message.
				if(name == null){
					cl_Main.showMsg("ERROR", cl_Menu.this);
				} else {
					cl_Main.showMsg(name, cl_Menu.this);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				cl_Main.showMsg(ex.getLocalizedMessage(), cl_Menu.this);
			}
		}
	}
	
	class GetPrinterStatus implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			try {
				// A status reply gets the same null and exception handling as the printer name in
				// GetPrinterName above.
				String status = mPrinter.getPrinterStatus();
				
				if(status == null){
					cl_Main.showMsg("ERROR", cl_Menu.this);
				} else {
					cl_Main.showMsg(status, cl_Menu.this);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				cl_Main.showMsg(ex.getLocalizedMessage(), cl_Menu.this);
			}
		}
	}
}
