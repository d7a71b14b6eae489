/*
 * Searches for printers over Bluetooth or Ethernet, chosen by a radio group, and lists the ones it
 * finds so the user can pick one. findStart stops any running search, starts one for the checked
 * type and schedules run every DISCOVERY_INTERVAL milliseconds on a single-thread scheduler. Each
 * run reads the finder's result and posts a list refresh to the handler. Picking an item reopens
 * the shared cl_Menu.mPrinter on that device and launches the menu.
 */
package com.example.sam4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.zenvavia.printer.Sam4sFinder;
import com.zenvavia.printer.Sam4sPrint;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class cl_SearchPrinter extends Activity implements
		OnItemClickListener, Runnable {
	Sam4sFinder finder = new Sam4sFinder();

	/**
	 * Text of the last picked list item, passed to openPrinter as the device target; being static,
	 * it persists beyond this activity instance.
	 */
	static String SelectedEllix = null;
	private RadioGroup rgDeviceType;
	private ListView mListView;
	private int mSearchType = 0;
	private final int ACTIVITY_MAIN = 2918;
	private final int ACTIVITY_MENU = 2919;
	
	static final int DISCOVERY_INTERVAL = 500;

	protected static final int AUTO_HIDE_DELAY_MILLIS = 0;
	ArrayAdapter<String> mArrayAdapter;

	ScheduledExecutorService scheduler;
	ScheduledFuture<?> future;
	/**
	 * Created during activity construction, so posted work runs on that thread's looper rather
	 * than on the scheduler thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.searchprinter);
		
		rgDeviceType = (RadioGroup) this.findViewById(R.id.radioGroup1);
		rgDeviceType.setOnCheckedChangeListener(mRadioCheck);

		mListView = (ListView) this.findViewById(R.id.listView1);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(this);

		scheduler = Executors.newSingleThreadScheduledExecutor();

		findStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (future != null) {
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

		if (scheduler != null) {
			scheduler.shutdown();
			scheduler = null;
		}

		// Retry until the search has been stopped
		while (true) {
			try {
				finder.stopSearch();
				break;

			} catch (Exception ex) {
				ex.getStackTrace();
			}

		}
	}

	RadioGroup.OnCheckedChangeListener mRadioCheck = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group.getId() == R.id.radioGroup1) {
				// Dropping the adapter empties the list at once, so devices of the previous type
				// are not shown while the new search runs.
				mListView.setAdapter(null);
				findStart();
			}
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			SelectedEllix = parent.getItemAtPosition(position).toString();
			

			// The printer object is shared with cl_Menu, so any earlier connection is closed
			// before the picked device is opened.
			cl_Menu.mPrinter.closePrinter();
			
			System.out.println(mSearchType
					+ ":"
					+ SelectedEllix);
			
			switch (rgDeviceType.getCheckedRadioButtonId()) {
			case R.id.radio0:
				cl_Menu.mPrinter.openPrinter(Sam4sPrint.DEVTYPE_BLUETOOTH, SelectedEllix);
				break;

			case R.id.radio1:
				cl_Menu.mPrinter.openPrinter(Sam4sPrint.DEVTYPE_ETHERNET, SelectedEllix);

				break;
			}
			
			  Intent intent = new Intent(getBaseContext(), cl_Menu.class);
	          startActivityForResult(intent, ACTIVITY_MENU);
	            
	          // The search is stopped only after the menu has been started; if opening or
	          // launching throws, the search keeps running and the message is shown instead.
	          finder.stopSearch();
	       
		} catch (Exception ex) {
			cl_Main.showMsg(ex.getLocalizedMessage(), this);
		}
	}

	@Override
	public void run() {
		String[] deviceList = null;
		try {
			// Runs on the scheduler thread; if getResult throws, the outer catch drops the error
			// and the next scheduled run tries again.
			deviceList = finder.getResult();

			class UpdateListThread extends Thread {
				String[] list;

				public UpdateListThread(String[] listDevices) {
					list = listDevices;
				}

				public void run() {
					try {
						// A null result leaves the current adapter in place, and null entries are
						// skipped rather than listed.
						if (list != null) {
							ArrayList<String> mArrayList = new ArrayList<String>();
							for (String mDeviceFromList : list) {
								if (mDeviceFromList == null)
									continue;

								mArrayList.add(mDeviceFromList);
							}
							mArrayAdapter = new ArrayAdapter<String>(
									getBaseContext(),
									android.R.layout.simple_list_item_1,
									mArrayList);
							mListView.setAdapter(mArrayAdapter);
							mArrayAdapter.notifyDataSetChanged();
						}
						Thread.sleep(DISCOVERY_INTERVAL / 5);
					} catch (Exception ex) {
						cl_Main.showMsg(ex.getLocalizedMessage(),
								getBaseContext());
					}
				}
			}
			// Although UpdateListThread extends Thread, it is never started: the handler only
			// calls its run method, so the list view is touched on the handler's thread.
			handler.post(new UpdateListThread(deviceList));
		} catch (Exception ex) {
		}
	}

	private void findStart() {
		try {
			// A null scheduler means onDestroy has already run, so no new search is started.
			if (scheduler == null) {
				return;
			}

			// Retry until the previous search has been stopped
			while (true) {
				try {

					finder.stopSearch();
					break;
				} catch (Exception ex) {
					ex.getStackTrace();
				}
			}
			if (future != null) {
				// Cancelling without interrupt lets a run already in progress finish; the loop
				// then waits in 500 ms steps until the future reports done.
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

			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
			try {

				finder.stopSearch();
				switch (radioGroup.getCheckedRadioButtonId()) {

				case R.id.radio0:
					finder.startSearch(this.getBaseContext(), Sam4sFinder.DEVTYPE_BLUETOOTH);
					break;

				case R.id.radio1:
					finder.startSearch(this.getBaseContext(), Sam4sFinder.DEVTYPE_ETHERNET);
					break;

				default:
					finder.startSearch(this.getBaseContext(), Sam4sFinder.DEVTYPE_ETHERNET);
					break;
				}

			} catch (Exception ex) {
				cl_Main.showMsg(ex.getLocalizedMessage(), this);
				// When the search fails to start, no polling is scheduled, so the list stays empty
				// until another type is chosen.
				return;
			}

			// An initial delay of 0 gives an immediate first poll; each later run begins 500 ms
			// after the previous one ends.
			future = scheduler.scheduleWithFixedDelay(this, 0, DISCOVERY_INTERVAL,
			TimeUnit.MILLISECONDS);

		} catch (Exception ex) {
			ex.printStackTrace();
			cl_Main.showMsg(ex.getLocalizedMessage(), this);
		}
	}

}
