package com.pelsatra.hardware;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AmADC {

	// file path
	private String pathDir       = "/sys/class/mtk-adc-cali/mtk-adc-cali/";
	private String prefixName = "AUXADC_read_channel";
	private String postfixName = "_uv";
	private int val;
	private int channel;
	
	public static final String TAG = "AmADC";
	
	public AmADC(int chnl){
		channel = chnl;
	}
	
	public int getADC() {
		// the channel value is read from <pathDir>AUXADC_read_channel<channel>_uv
		String fullPath = pathDir + prefixName + Integer.toString(channel) + postfixName;
		MyLog.d(TAG, "adc full path name is: " + fullPath);
		File f = new File(fullPath);
		if (!f.exists()) {
			MyLog.e(TAG, "Error: adc file doesn't exist !,file path is : " + fullPath);
			// -1 means the sysfs file is missing or can't be read; callers cannot tell this apart
			// from a real reading of -1.
			return -1;
		}
		
		try (FileReader fReader = new FileReader(f);
				BufferedReader bufReader = new BufferedReader(fReader)) {
            // Assumes the first line holds a plain decimal integer; an empty file makes readLine
            // null.
            String tempStr = bufReader.readLine().trim();
            MyLog.d(TAG, "adc original string is: "+tempStr);
            val    = Integer.valueOf(tempStr);
            MyLog.d(TAG, "adc value is: "+val);
		} catch(IOException e){
			e.printStackTrace();
			return -1;
		}
		return val;
	}
}
