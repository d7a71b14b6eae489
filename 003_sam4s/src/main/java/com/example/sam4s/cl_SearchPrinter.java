package com.example.sam4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.zenvavia.printer.Sam4sFinder;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class cl_SearchPrinter extends Activity implements AdapterView.OnItemClickListener, Runnable{
	
	Sam4sFinder ef = new Sam4sFinder();
	
	ArrayAdapter<String> mArrayAdapter;
    private ListView mListView;
    private RadioGroup rgDeviceType;
    private int mSearchType = 0;
    
    private final int ACTIVITY_MAIN = 2918;
    private final int ACTIVITY_MENU = 2919;
    
	Handler handler = new Handler();

	ScheduledExecutorService scheduler;
    ScheduledFuture<?> future;

    static String SelectedEllix = null;
    
    // 오토 숨김 지연 시간 (밀리초)
    protected static final int AUTO_HIDE_DELAY_MILLIS = 0;
    
    static final int DISCOVERY_INTERVAL = 500;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchprinter);
        
        rgDeviceType = (RadioGroup) findViewById(R.id.radioGroup1);
        rgDeviceType.setOnCheckedChangeListener(mRadioCheck);
     
        mListView = (ListView) findViewById(R.id.listView1);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        
		// The single-thread scheduler serializes result polling; findStart returns early while it
		// is null, so it must exist before that call.
		scheduler = Executors.newSingleThreadScheduledExecutor();
        findStart();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Polling is stopped before the scheduler shuts down, and the search is stopped last.
    	if(future != null) {
    		future.cancel(false);
    		while (!future.isDone()) {
    			try {
    				Thread.sleep(500);
    			} catch (Exception e) {
    				break;
    			}
    		}
    		future = null;
    	}
    	
    	if(scheduler != null) {
    		scheduler.shutdown();
    		scheduler = null;
    	}
    	
		for(;;) {
			try {
		        ef.stopSearch();
		        break;
			} catch (Exception e) {
	    		e.getStackTrace();
			}
		}
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			SelectedEllix = parent.getItemAtPosition(position).toString();
			
			// Any open connection is closed before opening the chosen device.
			cl_Main.mPrinter.closePrinter();
			// Radio index and openPrinter type are swapped: search type 0 opens with 1, type 1
			// opens with 0, matching the startSearch mapping in findStart.
			switch(mSearchType) {
			case 0:
				cl_Main.mPrinter.openPrinter(1, SelectedEllix);
				break;
			case 1:
				cl_Main.mPrinter.openPrinter(0, SelectedEllix);
				break;
			}

            Intent MenuIntent = new Intent(getBaseContext(), cl_Menu.class);
            startActivityForResult(MenuIntent, ACTIVITY_MENU);
            ef.stopSearch();
            
		}catch(Exception e){					
		}
	}    
    
	// Radio 버튼 클릭시...
    RadioGroup.OnCheckedChangeListener mRadioCheck = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            
            if(group.getId() == R.id.radioGroup1){
                switch (checkedId) {
	                case R.id.radio0:
	                    mSearchType = 0;
	                    break;
					case R.id.radio1:
						mSearchType = 1;
						break;
                }                
                // Clears the old device list before restarting the search with the new type.
                mListView.setAdapter(null);
                findStart();
            }
        }
    };
    
	@Override
	public void run() {
		try {
			String[] deviceList = ef.getResult();

			//다른 쓰레드에서 만들어진 UI를 핸들러를 이용해서 사용하는 코드
			class UpdateListThread extends Thread {
				String[] list = null;
				 
				public UpdateListThread(String[] listDevices) {
					this.list = listDevices;
				}
				public void run() {
					try {
						// A null result leaves the current list as is; null entries inside the
						// array are skipped.
						if (list != null) {
							ArrayList<String> mArrayList = new ArrayList<String>();
							for (String mDeviceFromList : list) {
								if(mDeviceFromList != null)
									mArrayList.add(mDeviceFromList);
							}
							mArrayAdapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, mArrayList);
							mListView.setAdapter(mArrayAdapter);
							mArrayAdapter.notifyDataSetChanged();
						}
						Thread.sleep(100);
					}catch(Exception e){
						cl_Main.showMsg(e.getLocalizedMessage(), getBaseContext());
					}
				}
			}
			
			Thread t = new UpdateListThread(deviceList);
			// getResult runs on the scheduler thread; the list update is posted to the main
			// thread, which is the only place views may be touched.
			handler.post(t);
		} catch (Exception e) {
		}
	}
    
	private void findStart() {
		try {
			if(null == scheduler)
				return;
			// Retries stopSearch until it returns without throwing; if it keeps throwing, this
			// loop never ends.
			for(;;) {
				try {
			        ef.stopSearch();
			        break;
				} catch (Exception e) {
		    		e.getStackTrace();
				}
			}
			// Cancels without interrupting and waits in 500 ms steps until the previous poll
			// finishes, so a fresh search never has two pollers writing the list.
			if(future != null) {
				future.cancel(false);
				while (!future.isDone()) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						break;
					}
				}
				future = null;
			}
	        
	        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioGroup1);
	        try {
		        ef.stopSearch();
		        // Radio 0 searches with type 1, while radio 1 and no selection search with type 0.
		        switch(radioGroup.getCheckedRadioButtonId()) {
		        case R.id.radio0:
			        ef.startSearch(getBaseContext(), 1);
			        break;
		        case R.id.radio1:
		        	ef.startSearch(getBaseContext(), 0);
		        	break;
		        default:
		        	ef.startSearch(getBaseContext(), 0);
		        	break;
		        }
	            
			} catch (Exception e) {
				cl_Main.showMsg(e.getLocalizedMessage(), this);
				return;
			}
	        // Polls ef.getResult() with no initial delay, then every DISCOVERY_INTERVAL (500) ms
	        // after each run finishes, so polls never overlap.
	        future = scheduler.scheduleWithFixedDelay(this, 0, DISCOVERY_INTERVAL, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			cl_Main.showMsg(e.getLocalizedMessage(), this);
		}
	}    
}
