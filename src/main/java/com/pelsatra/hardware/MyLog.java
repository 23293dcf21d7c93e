/*
 * Forwards debug, info and error messages to the Android log only while the shared static enLog
 * flag is true.
 */
package com.pelsatra.hardware;

import android.util.Log;

public class MyLog {
	public static boolean enLog = false;

	public static void d(String tag, String msg){
		if(enLog)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg){
		if(enLog)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg){
		if(enLog)
			Log.e(tag, msg);
	}
}
