package com.example.sam4s;

import android.content.Context;
import android.widget.Toast;

/**
 * Helpers shared by every screen. Messages are shown as a Toast, since callers often hand in a
 * base context, where a dialog cannot open.
 */
public class cl_Main {
	/**
	 * Uses LENGTH_LONG. The context may be an activity or a base context.
	 */
	public static void showMsg(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
