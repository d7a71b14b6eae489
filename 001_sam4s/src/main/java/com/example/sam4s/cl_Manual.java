package com.example.sam4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zenvavia.io.serial.sap4k.SerialControl;

/**
 * Opens the shared printer either over Ethernet by IP address or over a serial port, then moves on
 * to the menu.
 */
public class cl_Manual extends Activity{
	private Button btnConnect;
	private RadioGroup rgDeviceType;
	private EditText txtIpAddress;
	private LinearLayout lilEthernet, lilSerial;
	private Spinner spin_PortNo, spin_Baudrate, spin_Databit, spin_Stopbit;
	private ArrayAdapter<String>adapter;
	/**
	 * Tracks the radio group: 0 is Ethernet and 1 is serial. It starts at 0, so the Ethernet path
	 * is used until the serial radio is picked.
	 */
	private int mSearchType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual);
		
		rgDeviceType = (RadioGroup)findViewById(R.id.radioGroup1);
		rgDeviceType.setOnCheckedChangeListener(mRadioCheck);
		
		lilEthernet = (LinearLayout)findViewById(R.id.linearLayout_Ethernet);
		lilSerial = (LinearLayout)findViewById(R.id.linearLayout_Serial);
		
		txtIpAddress = (EditText)findViewById(R.id.txtIpAddress);
		
		btnConnect = (Button)findViewById(R.id.btnConnect);
		btnConnect.setOnClickListener(new btnConnectOnClick());
		
		spin_PortNo = (Spinner)findViewById(R.id.spin_PortNo);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Every spinner lists its enum constants in declaration order. The connect handler turns
		// the selected text back into a constant with valueOf, so toString must return the
		// constant name.
		SerialControl.SERIAL_NO[] serialList = SerialControl.SERIAL_NO.values();
		for(int i = 0; i < serialList.length; i++)
		{
			adapter.add(serialList[i].toString());
		}
		
		spin_PortNo.setAdapter(adapter);
		spin_PortNo.setSelection(0);
		
		spin_Baudrate = (Spinner)findViewById(R.id.spin_Baudrate);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		SerialControl.BAUD[] baudrateList = SerialControl.BAUD.values();
		for(int i = 0; i < baudrateList.length; i++)
		{
			adapter.add(baudrateList[i].toString());
		}
		
		spin_Baudrate.setAdapter(adapter);
		// The defaults 7 and 4 are positions in BAUD and DATABITS declaration order. Reordering or
		// adding constants changes which value is preselected.
		spin_Baudrate.setSelection(7);
		
		spin_Databit = (Spinner)findViewById(R.id.spin_Databit);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		SerialControl.DATABITS[] databitList = SerialControl.DATABITS.values();
		for(int i = 0; i < databitList.length; i++)
		{
			adapter.add(databitList[i].toString());
		}
		
		spin_Databit.setAdapter(adapter);
		spin_Databit.setSelection(4);
		
		spin_Stopbit = (Spinner)findViewById(R.id.spin_Stopbit);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		SerialControl.STOPBITS[] stopbitList = SerialControl.STOPBITS.values();
		for(int i = 0; i < stopbitList.length; i++)
		{
			adapter.add(stopbitList[i].toString());
		}
		
		spin_Stopbit.setAdapter(adapter);
		spin_Stopbit.setSelection(0);
	}
	
	class btnConnectOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try{
				// Any connection already open is closed before reopening, so switching interface
				// or address does not leave the old link in place.
				cl_Menu.mPrinter.closePrinter();
				
				// 0 = Ethernet, 2 = Serial interface
				switch(mSearchType)
				{
					case 0:
						// An empty IP address stops the connect and shows a message. The address
						// text is not checked any further here.
						if(txtIpAddress.getText().toString().isEmpty())
						{
							cl_Main.showMsg("Please fill the IP address", getBaseContext());
							return;
						}
						else
						{
							cl_Menu.mPrinter.openPrinter(0, txtIpAddress.getText().toString());
						}
						break;
					case 1:
						// Flow control and parity are fixed at XON/XOFF and none. They cannot be
						// chosen in this screen.
						cl_Menu.mPrinter.openPrinter(2, SerialControl.SERIAL_NO.valueOf(spin_PortNo.getSelectedItem().toString()) , SerialControl.BAUD.valueOf(spin_Baudrate.getSelectedItem().toString()) , SerialControl.DATABITS.valueOf(spin_Databit.getSelectedItem().toString()) , SerialControl.STOPBITS.valueOf(spin_Stopbit.getSelectedItem().toString()), SerialControl.FLOW_CONTROL.XON_XOFF, SerialControl.PARITY_CHECK.NONE);
						break;
				}
				
				// Only reached when opening does not throw. If open fails, the error is printed
				// and the user stays on this screen.
				Intent MenuIntent = new Intent(getBaseContext(), cl_Menu.class);
                startActivityForResult(MenuIntent, 2922);
            } catch (Exception ex) {
            	ex.printStackTrace();
				
            }
		}
		
	}
	
	RadioGroup.OnCheckedChangeListener mRadioCheck = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The visible panel follows the choice: only the Ethernet fields or only the serial
			// fields are shown at any time.
			if(group.getId() == R.id.radioGroup1)
			{
				switch(checkedId)
				{
					case R.id.radio1:
						mSearchType = 0;
						lilEthernet.setVisibility(View.VISIBLE);
						lilSerial.setVisibility(View.GONE);
						break;
					case R.id.radio2:
						mSearchType = 1;
						lilEthernet.setVisibility(View.GONE);
						lilSerial.setVisibility(View.VISIBLE);
						break;
				}
			}
			
		}
	};	//end radioCheck
}
