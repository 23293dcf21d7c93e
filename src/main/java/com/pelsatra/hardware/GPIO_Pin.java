/*
 * Drives one GPIO line through the Linux sysfs GPIO files and a separate pin-control text file. A
 * constructor first picks the module type and numbering base from the Android SDK level and the
 * ro.boot.hardware property. It then resolves the gpio number, either directly, from a
 * gpio_map.cfg file or from a built-in table, builds the direction and value paths, and exports
 * the pin if its direction file is missing. Later calls write short strings such as "out", "1" or
 * "mode 12 0" to those files, and reads return the first line of the value or direction file. pin,
 * base and the command words are set at construction, and the mux and pull commands depend on
 * them.
 */
package com.pelsatra.hardware;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class GPIO_Pin{
	/**
	 * modeURI and statusURI start as the sysfs gpio directory, and a constructor appends
	 * "gpioN/direction" or "gpioN/value" exactly once; appending again would produce a broken
	 * path.
	 */
	private String modeURI = "/sys/class/gpio/";
        /**
         * Pin-control file that setMuxMode and the pull methods write text commands to;
         * parseGpioMapFile may replace it with a MUX_PATH from the map file or with a fallback
         * default.
         */
        private String muxModeURI = MUX_URI_DEFAULT1;
	private String muxModeURI2 = MUX_URI_DEFAULT2;
	private String statusURI = "/sys/class/gpio/";
	private String exportURI = "/sys/class/gpio/export";
	private String unexportURI = "/sys/class/gpio/unexport";

	/**
	 * Stays null until updateGpioMapPath runs, which only the forceMap constructor path triggers;
	 * getMapGpio and updateMuxModeRealPath pass this value to new File.
	 */
	private String gpioMapPath = null;
	/**
	 * Command words prepended to pin-control commands; they start in the "-w" form and
	 * updateModuleType switches them to plain words above SDK level M.
	 */
	private String muxModeCmd = "-wmode";
	private String pullSelCmd = "-wpsel";
	private String pullEnCmd = "-wpen";
	
	private static final String CFG_MUX_PATH_PREFIX = "MUX_PATH=";
	private static final String CFG_MUX_MODE_CMD_PREFIX = "MUX_MODE_CMD=";
	private static final String CFG_PULLSEL_CMD_PREFIX = "PULLSEL_CMD=";
	private static final String CFG_PULLEN_CMD_PREFIX = "PULLEN_CMD=";
	/**
	 * Map file lines take the forms "P<pin>=<gpio>", "MUX_PATH=<path>" and "MUX_MODE_CMD=<word>";
	 * any other line is ignored by the parsers below.
	 */
	private static final String CFG_GPIO_MAP_ITEM_PREFIX = "P";
	private static final String CFG_GPIO_MAP_ITEM_SPLIT = "=";
	
	private static final String MUX_URI_DEFAULT1 = "/sys/devices/virtual/misc/mtgpio/pin";
	private static final String MUX_URI_DEFAULT2 = "/sys/devices/platform/1000b000.pinctrl/mt_gpio";
	private static final String GPIO_MAP_FILE_NAME = "gpio_map.cfg";
	private static final String GPIO_MAP_PATH_DEFAULT1 = "/"+GPIO_MAP_FILE_NAME;
	private static final String GPIO_MAP_PATH_DEFAULT2 = "/system/"+GPIO_MAP_FILE_NAME;
	private static final String GPIO_MAP_PATH_DEFAULT3 = "/vendor/"+GPIO_MAP_FILE_NAME;
	private static final String GPIO_MAP_PATH_DEFAULT4 = "/sdcard/"+GPIO_MAP_FILE_NAME;
	
	private static final int MODULE_TYPE_M100 = 0;
	private static final int MODULE_TYPE_M100C = 1;
	private static final int MODULE_TYPE_M200 = 2;
	
	/**
	 * pin is the final sysfs gpio number, negative while unresolved; rawPin keeps the caller's
	 * module pin for map lookups; base is the offset subtracted again when building mux and pull
	 * commands.
	 */
	private int pin = -1;
	private int rawPin = -1;
	private int base = 0;
	private int moduleType = MODULE_TYPE_M100;

	private Map<Integer,Integer> defGpioMap = new HashMap<Integer,Integer>();
	/**
	 * These strings are written verbatim into the sysfs value and direction files.
	 */
	public static final String HIGH = "1";
	public static final String LOW = "0";
	public static final String INPUT = "in";
	public static final String OUTPUT = "out";
	public static final String INPUT_PU = "8";
	public static final String TAG = "GPIO";

	/**
	 * An ordinary method despite its name: it points both paths at the gpio directory itself,
	 * without "/direction" or "/value", and exports the pin without adding base.
	 */
	public void GPIO_Pin_Old(int _pin_){
                String _pin_s = _pin_ + "";
		MyLog.d(TAG, "exportPin: " + _pin_s);
                modeURI = "/sys/class/gpio/gpio" + _pin_;
                statusURI = "/sys/class/gpio/gpio" + _pin_;
                writeToFile(exportURI, _pin_s);
                this.pin = _pin_;
	}

	/**
	 * updateModuleType must run first because it sets the base used on the next line; for example,
	 * with base 343, pin 12 becomes gpio 355 with direction file
	 * /sys/class/gpio/gpio355/direction.
	 */
	public GPIO_Pin(int _pin_){
                updateModuleType();

		int _pin_a = _pin_+base;
                String _pin_s = _pin_a + "";
		MyLog.d(TAG, "exportPin: " + _pin_s);
		modeURI += "gpio" + _pin_a + "/direction";
		statusURI += "gpio" + _pin_a + "/value";
		// Export is written only when the direction file is absent, so a pin whose directory
		// already exists is left as it is.
		if(!checkFileExist(modeURI))
			writeToFile(exportURI, _pin_s);
		this.pin = _pin_a;
		if(this.pin<0) {
			MyLog.d(TAG, "Invalid pin:" + _pin_a);
		}
	}

	/**
	 * With forceMap, rawPin is looked up in the map file and pin is -1 when nothing matches;
	 * without it, pin is simply _pin_+base and rawPin keeps its initial -1.
	 */
	public GPIO_Pin(int _pin_,boolean forceMap){
		updateModuleType();
		if(forceMap){
			rawPin = _pin_;
			parseGpioMapFile();
		}else
			pin = _pin_+base;

		// Falls back to the built-in table keyed by rawPin. For example, on M100 (base 0) with raw
		// pin 73 and no matching P line, the table gives gpio 0.
		if(pin<0){
			updateDefGpioMap();
			MyLog.e(TAG, "try to get default gpio map");
			Integer mapped = defGpioMap.get(rawPin);
			// HashMap.get returns null for an unknown key, so an unmapped pin ends as -1, and the
			// paths below are still built from that value.
			pin = (mapped != null) ? mapped : -1;
			if(pin<0) {
				MyLog.e(TAG, "Invalid pin:" + _pin_ + ",raw:" + rawPin);
			}
		}
		String _pin_s = pin + "";
		modeURI += "gpio" + pin + "/direction";
		statusURI += "gpio" + pin + "/value";
		// Exported only if the direction file does not already exist, the same as in the other
		// constructor.
		if(!checkFileExist(modeURI))
			writeToFile(exportURI, _pin_s);
	}

	private int getModuleType(){
		return moduleType;
	}

	/**
	 * At SDK level M or below, the module is M100 with base 0 and the "-w" command words are kept.
	 * Above it, the plain words are used, and base is 332 when the hardware property contains
	 * 6761, 6762 or 6765, otherwise 343.
	 */
	private void updateModuleType(){
            int sdkVers = Build.VERSION.SDK_INT;
            if(sdkVers<=Build.VERSION_CODES.M){//android 6.0
				moduleType = MODULE_TYPE_M100;
				base = 0;
			}
			else{
				// The fields hold M100's "-w" command words; the newer modules take the plain words.
				muxModeCmd = "mode";
				pullSelCmd = "pullsel";
				pullEnCmd = "pullen";
				// getProperty returns "" when the reflective call fails, which matches no platform
				// string and so selects MODULE_TYPE_M100C.
				String platform = getProperty("ro.boot.hardware","");
				if(platform.indexOf("6761")!=-1 || platform.indexOf("6762")!=-1 || platform.indexOf("6765")!=-1){//M200
					moduleType = MODULE_TYPE_M200;
					base = 332;
				}
				else{
					moduleType = MODULE_TYPE_M100C;
					base = 343;
				}
			}
			MyLog.i(TAG, "moduleType :"+moduleType);
	}

	/**
	 * Reports whether any filesystem entry, file or directory, exists at path.
	 */
	private static boolean isFileExist(String path){
		File file = new File(path);
		if(path != null && file.exists())
			return true;
		return false;
	}

	/**
	 * Probes the root, /system, /vendor and /sdcard in that order and takes the first existing
	 * file. If none exists it still picks the root path, so later readers find a missing file
	 * rather than a null path.
	 */
	private void updateGpioMapPath(){
		if( isFileExist(GPIO_MAP_PATH_DEFAULT1)){
		    gpioMapPath = GPIO_MAP_PATH_DEFAULT1;
		}else if( isFileExist(GPIO_MAP_PATH_DEFAULT2)){
		    gpioMapPath = GPIO_MAP_PATH_DEFAULT2;
		}else if( isFileExist(GPIO_MAP_PATH_DEFAULT3)){
		    gpioMapPath = GPIO_MAP_PATH_DEFAULT3;
		}else if( isFileExist(GPIO_MAP_PATH_DEFAULT4)){
		    gpioMapPath = GPIO_MAP_PATH_DEFAULT4;
		}else{
		    gpioMapPath = GPIO_MAP_PATH_DEFAULT1;
		}

		MyLog.i(TAG, "map file:" + gpioMapPath);
	}

	private String getGpioMapPath(){
		return gpioMapPath;
	}

	/**
	 * The text between "P" and the first "=" is the module pin, and the rest is the gpio. For "P73
	 * = 5", " 73 " trims to "73"; if rawPin is 73, pin becomes 5. Pins are compared as strings, so
	 * "P073" does not match 73. A non-numeric gpio part makes parseInt throw
	 * NumberFormatException, which the IOException handler in parseGpioMapFile does not catch.
	 */
	private void parseGpioMapItem(String line){
		String mapPinStr = line.substring(CFG_GPIO_MAP_ITEM_PREFIX.length(),line.indexOf(CFG_GPIO_MAP_ITEM_SPLIT));
		String mapGpioStr = line.substring(line.indexOf(CFG_GPIO_MAP_ITEM_SPLIT)+1);

		MyLog.i(TAG, "parseGpioMapItem enter."+"pin:"+mapPinStr+",gpio:"+mapGpioStr);
		if(mapPinStr!=null && mapPinStr.length()>0){
			mapPinStr = mapPinStr.trim();
			mapPinStr = mapPinStr.replaceAll("\n", "");
			mapPinStr = mapPinStr.replaceAll("\r", "");
		}
		if(mapGpioStr!=null && mapGpioStr.length()>0){
			mapGpioStr = mapGpioStr.trim();
			mapGpioStr = mapGpioStr.replaceAll("\n", "");
			mapGpioStr = mapGpioStr.replaceAll("\r", "");
		}

		if( (mapGpioStr!=null && mapGpioStr.length()>0) &&  
		    (mapPinStr!=null && mapPinStr.length()>0) ){
		    String inputPin = String.valueOf(rawPin);
		    MyLog.i(TAG, "input pin:"+inputPin+",matchping pin:"+mapPinStr);
		    if(inputPin.equals(mapPinStr)){
			pin = Integer.parseInt(mapGpioStr);
			MyLog.i(TAG, "pin/gpio:"+rawPin+" "+pin);
		    }
		}
	}

	/**
	 * Same line parsing as parseGpioMapItem, but it matches the pin argument and returns the first
	 * match. It returns -1 when the file is missing, nothing matches or reading fails.
	 */
	private int getMapGpio(int pin){
		int gpio = -1;
		String mapFile = null;
		String line = null;

		mapFile = getGpioMapPath();
		File file = new File(mapFile);
		if(file.exists()){

			try(BufferedReader reader = new BufferedReader(new FileReader(mapFile))){
				while ((line = reader.readLine()) != null)
				{
					if (line.length() > 3 && line.startsWith(CFG_GPIO_MAP_ITEM_PREFIX))
					{
		
						String mapPinStr = line.substring(CFG_GPIO_MAP_ITEM_PREFIX.length(),line.indexOf(CFG_GPIO_MAP_ITEM_SPLIT));
						String mapGpioStr = line.substring(line.indexOf(CFG_GPIO_MAP_ITEM_SPLIT)+1);
						if(mapPinStr!=null && mapPinStr.length()>0){
							mapPinStr = mapPinStr.trim();
							mapPinStr = mapPinStr.replaceAll("\n", "");
							mapPinStr = mapPinStr.replaceAll("\r", "");
						}
						if(mapGpioStr!=null && mapGpioStr.length()>0){
							mapGpioStr = mapGpioStr.trim();
							mapGpioStr = mapGpioStr.replaceAll("\n", "");
							mapGpioStr = mapGpioStr.replaceAll("\r", "");
						}
						if( (mapGpioStr!=null && mapGpioStr.length()>0) &&  
						    (mapPinStr!=null && mapPinStr.length()>0) ){
						    String inputPinS = String.valueOf(pin);
						    if(inputPinS.equals(mapPinStr)){
			    				gpio = Integer.parseInt(mapGpioStr);
							break;
						    }
						}
					}
				}
			}catch (IOException e){
				e.printStackTrace();
				return gpio;
			}
		}
		return gpio;
	}
	
	/**
	 * Resets muxModeURI, muxModeCmd and pin to null and -1, so only values supplied by the file
	 * survive the loop; defaults are filled in afterwards for whatever is still unset.
	 */
	private void parseGpioMapFile(){
		String mapFile = null;
		String line = null;

		updateGpioMapPath();
		mapFile = getGpioMapPath();
		muxModeURI = null;
		muxModeCmd = null;
		// -1 marks "not found"; the loop checks it so that the first matching P line wins, and the
		// constructor checks it to trigger the table fallback.
		pin = -1;
		if(isFileExist(mapFile)){
		
			try(BufferedReader reader = new BufferedReader(new FileReader(mapFile))){
				while ((line = reader.readLine()) != null)
				{
					MyLog.i(TAG, "line:"+line);
					// Requiring more than three characters admits the shortest useful item, such
					// as "P1=2", and skips stubs like "P1=".
					if (line.length() > 3 && line.startsWith(CFG_GPIO_MAP_ITEM_PREFIX))
					{
						MyLog.i(TAG, "gpio item");
						if (pin < 0)
						{
							parseGpioMapItem(line);
						}
					}
					else if (line.length() > 3 && line.startsWith(CFG_MUX_PATH_PREFIX))
					{
						MyLog.i(TAG, "mux path item");
						String path = line.substring(CFG_MUX_PATH_PREFIX.length()); 
						MyLog.i(TAG, "mux path parsing item:"+path);
						// A later MUX_PATH line that names an existing file overwrites an earlier
						// one, so the last valid path wins.
						if (path != null && path.length() > 3)
						{
							path = path.trim();
							path = path.replaceAll("\n", "");
							path = path.replaceAll("\r", "");
							if(isFileExist(path)){
							  muxModeURI = path; 
							  MyLog.i(TAG, "found mux path:"+path);
							}else{
							  MyLog.e(TAG, "found no mux path:"+path);
							}
						}
					}
					else if (line.length() > 3 && line.startsWith(CFG_MUX_MODE_CMD_PREFIX))
					{
						MyLog.i(TAG, "mux cmd itemp");
						String cmd = line.substring(CFG_MUX_MODE_CMD_PREFIX.length()); 
						// The length is tested before trimming and again after it. For example, "
						// ab" passes the first test with length 4 but trims to "ab" (length 2) and
						// is rejected.
						if (cmd != null && cmd.length() > 3)
						{
							cmd = cmd.trim();
							cmd = cmd.replaceAll("\n", "");
							cmd = cmd.replaceAll("\r", "");
							if(cmd.length()>=3){
								muxModeCmd = cmd;
								MyLog.i(TAG, "found mux cmd:"+cmd);
							}
						}
					}
				}
			}catch (IOException e){
				e.printStackTrace();
			}
		}else{
			MyLog.e(TAG, "Error:gpio map file is not exist");
		}

		// Tries the two built-in pin-control paths in order; if neither exists, muxModeURI stays
		// null.
		if(muxModeURI == null){
		    if(isFileExist(MUX_URI_DEFAULT1)){
			    muxModeURI = MUX_URI_DEFAULT1;
			}
		    else if(isFileExist(MUX_URI_DEFAULT2))
			    muxModeURI = MUX_URI_DEFAULT2;
		}	
		// Picks the same word updateModuleType would have set for this module type, because the
		// loop cleared muxModeCmd.
		if(muxModeCmd == null){
			if(getModuleType() == MODULE_TYPE_M100)
			    muxModeCmd = "-wmode";
			else
			    muxModeCmd = "mode";
		}

        // pullSelCmd and pullEnCmd are never read from the file; updateModuleType has already
        // chosen them for the module, so these defaults apply only if they are still null.
        if(pullSelCmd == null){
			if(getModuleType() == MODULE_TYPE_M100)
				pullSelCmd = "-wpsel";
			else
				pullSelCmd = "pullsel";
		}

        if(pullEnCmd == null){
			if(getModuleType() == MODULE_TYPE_M100)
				pullEnCmd = "-wpen";
			else
				pullEnCmd = "pullen";
        }
	}

	/**
	 * Takes the first MUX_PATH line whose path exists, without trimming, so trailing spaces make a
	 * path miss. It then falls back to the two defaults. Unlike parseGpioMapFile, it always
	 * overwrites muxModeURI, with null when nothing exists.
	 */
	private void updateMuxModeRealPath(){
		String line = null;
		String mapFile = null;
		String muxModePath = null;

		mapFile = getGpioMapPath();
		File file = new File(mapFile);
		if(file.exists()){

			try(BufferedReader reader = new BufferedReader(new FileReader(mapFile))){
	 			while ((line = reader.readLine()) != null)
	 			{
	 			    if (line.length() > 3 && line.startsWith(CFG_MUX_PATH_PREFIX))
	 			    {
	 			    	String path = line.substring(CFG_MUX_PATH_PREFIX.length()); 
	 			    	if (path != null && path.length() > 3)
	 			    	{
	 			    	    File tFile = new File(path);
	 			    	    if (tFile.exists())
	 			    	    {
	 			    	        muxModePath = path; 
	 			    	        break;
	 			    	    }
	 			    	}
	 			    }
	 			}
			}catch (IOException e){
				e.printStackTrace();
			}
		}

	    	if(muxModePath == null){
			if(isFileExist(MUX_URI_DEFAULT1))
				muxModePath = MUX_URI_DEFAULT1;
		    else if(isFileExist(MUX_URI_DEFAULT2))
				muxModePath = MUX_URI_DEFAULT2;
		}

		muxModeURI = muxModePath;
	}
	
	/**
	 * Like isFileExist, but any exception from File or exists() yields false instead of
	 * propagating.
	 */
	private boolean checkFileExist(String path){
        try {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
        }catch(Exception e){
            return false;
        }
        return false;
    }

	public int getPin(){
		return pin;
	}

	/**
	 * Replaces both paths with URI+"mode/gpioN" and URI+"pin/gpioN". URI needs a trailing
	 * separator: "/x/" with pin 5 gives "/x/mode/gpio5".
	 */
	public void overrideURI(String URI){
		modeURI = URI + "mode/gpio" + pin;
		statusURI = URI + "pin/gpio" + pin;

	}

	public void setMode(String mode){
		writeToFile(getModeURI(), mode);
	}

	/**
	 * The pin-control file takes the offset from base, not the sysfs number. For example, pin 355
	 * with base 343 on a non-M100 module writes "mode 12 <mode>".
	 */
	public void setMuxMode(String mode){
		int offset = pin - base;
		String strPin = offset + "";
		MyLog.d(TAG, "setMuxMode pin:" +pin+",base:"+base+",strPin:"+strPin);

		String cmd = muxModeCmd + " " + strPin + " " + mode;
		writeToFile(getMuxModeURI(), cmd);
	}

	/**
	 * Writes two commands, the pull selection first and then the enable. For example, a pull-up on
	 * an M100 pin 5 writes "-wpsel 5 1" and then "-wpen 5 1".
	 */
	private void setPullMode(int mode) 
	{
		int offset = pin - base;
		String strPin = offset + "";
		MyLog.d(TAG, "setPullup pin:" +pin+",base:"+base+",strPin:"+strPin);
		
		String cmdEn = pullEnCmd + " " + strPin + " " + "1";
		String cmd;
		if (mode == 0){
			cmd = pullSelCmd + " " + strPin + " " + "0";
		} else {
			cmd = pullSelCmd + " " + strPin + " " + "1";
		}
		writeToFile(getMuxModeURI(), cmd);
		writeToFile(getMuxModeURI(), cmdEn);
	}

	public void setPullUp()
	{
		setPullMode(1);
	}

	public void setPullDown() 
	{
		setPullMode(0);
	}

	/**
	 * Writes only the disable command with the same base-relative offset; the last pull selection
	 * is not rewritten.
	 */
	public void disPull() 
	{
		int offset = pin - base;
		String strPin = offset + "";
		MyLog.d(TAG, "setNoPull pin:" +pin+",base:"+base+",strPin:"+strPin);
		
		String cmdEn = pullEnCmd + " " + strPin + " " + "0";
		writeToFile(getMuxModeURI(), cmdEn);
	}
	
	/**
	 * Writes cmd unchanged, with no offset or command word added.
	 */
	public void setRawMuxCmd(String cmd){
		writeToFile(getMuxModeURI(), cmd);
	}	

	/**
	 * Writes mux mode "0" for this pin through setMuxMode.
	 */
	public void setToGpioMode(){
		setMuxMode("0");
	}

	/**
	 * Writes the pin number to the unexport file, the reverse of the constructors' export; the
	 * stored paths are left unchanged.
	 */
	public void close(){
		String _pin_s = pin+"";
		writeToFile(unexportURI, _pin_s);
	}

	public void set(String state){
		writeToFile(getStatusURI(), state);
	}

	public void setHIGH(){
		writeToFile(getStatusURI(), HIGH);
	}

	public void setLOW(){
		writeToFile(getStatusURI(), LOW);
	}

	public void setModeINPUT(){
		writeToFile(getModeURI(), INPUT);
	}

	public void setModeOUTPUT(){
		writeToFile(getModeURI(), OUTPUT);
	}

	public void setModeINPUT_PU(){
		writeToFile(getModeURI(), INPUT_PU);
	}

	public String getModeURI(){
		return modeURI;
	}

	public String getMuxModeURI(){
		return muxModeURI;
	}

	public String getStatusURI(){
		return statusURI;
	}

	/**
	 * Returns the first line of the direction file, "" on IOException, or null if the file is
	 * empty, since readLine returns null at end of stream.
	 */
	public String getPinMode(){
        	try {
            		BufferedReader reader = new BufferedReader(new FileReader(getModeURI()));
			String data = reader.readLine();
            		reader.close();
            		return data;
        	}catch(IOException e){
            		return "";
        	}
	}

	public String getPinStatus(){
		try {
			BufferedReader reader = new BufferedReader(new FileReader(getStatusURI()));
			String data = reader.readLine();
			reader.close();
			return data;
        	}catch(IOException e){
            		return "";
        	}
	}

	/**
	 * Integer.valueOf turns "1" into 1. A failed read gives "", and an empty file gives null, and
	 * both make it throw NumberFormatException.
	 */
	public int getInputVal(){
		MyLog.d(TAG, "getInputVal +++1.1");
		int val = Integer.valueOf(getPinStatus());
		MyLog.d(TAG, "getInputVal  +++1.2, val="+val);
		return val;
	}

	/**
	 * createNewFile does nothing when the entry exists and otherwise makes an empty file. Each
	 * call opens, writes and closes the file, so each command is a separate write. IOException is
	 * printed and not rethrown, so callers cannot tell that a write failed.
	 */
	private void writeToFile(String URI, String data){
		
		try
		{
			MyLog.d(TAG, "Start Writing \"" + data + "\" to " + URI);
			File newFile = new File(URI);
			newFile.createNewFile();
			try (FileWriter writer = new FileWriter(URI)) {
				writer.write(data);
				writer.flush();
			}

			MyLog.d(TAG, "write done !");
			
		}catch (IOException e){
            		e.printStackTrace();
        	}
	}

	// default mapping from module pin number to gpio number
	private void updateDefGpioMap(){
		// Cleared first, so a repeated call rebuilds the table instead of mixing entries from
		// another module type.
		defGpioMap.clear();
		// M100 has base 0, so its values are plain gpio numbers. Several module pins in the other
		// tables share one gpio, so a lookup through any of them resolves to the same line.
		if (getModuleType() == MODULE_TYPE_M100) {
			defGpioMap.put(73,   0);
			defGpioMap.put(118,  1);
			defGpioMap.put(74,   2);
			defGpioMap.put(117,  3);
			defGpioMap.put(98,   4);
			defGpioMap.put(109,  5);
			defGpioMap.put(47,   6);
			defGpioMap.put(130,  7);
			defGpioMap.put(93,   8);
			defGpioMap.put(9,    10);
			defGpioMap.put(131,  11);
			defGpioMap.put(129,  12);

			defGpioMap.put(8,    21);

			defGpioMap.put(137,  42);
			defGpioMap.put(136,  43);
			defGpioMap.put(138,  44);
			defGpioMap.put(132,  45);
			defGpioMap.put(133,  46);
			defGpioMap.put(135,  47);
			defGpioMap.put(134,  48);
			defGpioMap.put(6,    49);
			defGpioMap.put(7,    50);
			defGpioMap.put(119,  51);
			defGpioMap.put(120,  52);
			defGpioMap.put(104,  53);
			defGpioMap.put(103,  54);

			defGpioMap.put(128,  56);
			defGpioMap.put(126,  57);
			defGpioMap.put(127,  58);
			defGpioMap.put(124,  59);
			defGpioMap.put(125,  60);
			defGpioMap.put(106,  61);
			defGpioMap.put(108,  62);
			defGpioMap.put(105,  63);
			defGpioMap.put(107,  64);
			defGpioMap.put(110,  65);
			defGpioMap.put(111,  66);
			defGpioMap.put(113,  67);
			defGpioMap.put(112,  68);
			defGpioMap.put(121,  69);

			defGpioMap.put(122,  74);
			defGpioMap.put(123,  75);
			defGpioMap.put(85,   76);
			defGpioMap.put(115,  77);

			defGpioMap.put(101,  78);
			defGpioMap.put(102,  79);
			defGpioMap.put(100,  80);

			defGpioMap.put(69,   81);
			defGpioMap.put(68,   82);
			defGpioMap.put(67,   83);
			defGpioMap.put(70,   84);
			defGpioMap.put(71,   85);
			defGpioMap.put(72,   86);

			defGpioMap.put(87,   146);
			defGpioMap.put(89,   147);

			defGpioMap.put(17,   150);
			defGpioMap.put(18,   151);

			defGpioMap.put(13,   152);
			defGpioMap.put(14,   153);

			defGpioMap.put(19,   154);
			defGpioMap.put(20,   155);

			defGpioMap.put(11,   156);
			defGpioMap.put(12,   157);

			defGpioMap.put(15,   158);
			defGpioMap.put(16,   159);

			defGpioMap.put(96,   160);
			defGpioMap.put(95,   161);
			defGpioMap.put(97,   162);

			defGpioMap.put(91,   163);
			defGpioMap.put(90,   164);
			defGpioMap.put(92,   165);

			defGpioMap.put(21,   166);
			defGpioMap.put(22,   167);

			defGpioMap.put(23,   168);
			defGpioMap.put(24,   169);

			defGpioMap.put(25,   170);
			defGpioMap.put(26,   171);
		}else if (getModuleType() == MODULE_TYPE_M200){
			// M200 values are offsets plus base. With base 332, module pin 9 maps to 0+332 = 332,
			// and pins 109 and 238 both map to 333.
			defGpioMap.put(9,   0+base);

			defGpioMap.put(109,   1+base);
			defGpioMap.put(238,   1+base);

            defGpioMap.put(127,  2+base);
            defGpioMap.put(126,  3+base);
            defGpioMap.put(62,  4+base);
            defGpioMap.put(117,  5+base);
            defGpioMap.put(118,  6+base);
            defGpioMap.put(51,  7+base);
            defGpioMap.put(47,  8+base);
            defGpioMap.put(136,  9+base);
            
            defGpioMap.put(108,  10+base);
            defGpioMap.put(237,  10+base);

            defGpioMap.put(124,  11+base);
            defGpioMap.put(125,  12+base);

            defGpioMap.put(137,  17+base);
            
            defGpioMap.put(100,  18+base);
            defGpioMap.put(229,  18+base);
            defGpioMap.put(102,  19+base);
            defGpioMap.put(231,  19+base);
            defGpioMap.put(101,  20+base);
            defGpioMap.put(230,  20+base);
            defGpioMap.put(107,  22+base);
            defGpioMap.put(236,  22+base);
            defGpioMap.put(106,  23+base);
            defGpioMap.put(235,  23+base);
            defGpioMap.put(105,  24+base);
            defGpioMap.put(234,  24+base);
            
            defGpioMap.put(67,  28+base); /* PWM0 */

            defGpioMap.put(22,  29+base); /* SPI1 */
            defGpioMap.put(21,  30+base);
            defGpioMap.put(26,  31+base);
            defGpioMap.put(23,  32+base);
            defGpioMap.put(25,  33+base);
            defGpioMap.put(24,  34+base);
            
            defGpioMap.put(97,  35+base); /* KCOL2 */
            defGpioMap.put(226,  35+base);
            defGpioMap.put(95,  36+base); /* KROW0 */
            defGpioMap.put(224,  36+base);
            defGpioMap.put(96,  37+base); /* KCOL1 */
            defGpioMap.put(225,  37+base);
            defGpioMap.put(91,  38+base);
            defGpioMap.put(220,  38+base);
            defGpioMap.put(90,  39+base);
            defGpioMap.put(219,  39+base);
            defGpioMap.put(92,  40+base);
            defGpioMap.put(221,  40+base);
            defGpioMap.put(73,  41+base);
            defGpioMap.put(74,  42+base);
            defGpioMap.put(121,  43+base); /* KCOL4 */

            defGpioMap.put(89,  44+base);
            defGpioMap.put(218,  44+base);
            defGpioMap.put(87,  45+base);
            defGpioMap.put(216,  45+base);
            
            defGpioMap.put(98,  46+base);
            defGpioMap.put(227,  46+base);
            defGpioMap.put(93,  47+base); /* TDM0_BCK */
            defGpioMap.put(222,  47+base);

            defGpioMap.put(85,  50+base); /* VIBR_EN */
            defGpioMap.put(214,  50+base);
            defGpioMap.put(115,  51+base);
            defGpioMap.put(244,  51+base); 
            
            defGpioMap.put(119,  81+base); /* MCU_INT */
            defGpioMap.put(6,   82+base);
            defGpioMap.put(7,   83+base);
            defGpioMap.put(120,  84+base);
            defGpioMap.put(128,  89+base);

            defGpioMap.put(50,  90+base);  /* LCD_BL_EN */
            defGpioMap.put(68,  91+base);  /* LCM_RST */ 
            defGpioMap.put(69,  92+base);  /* LCD_DISP_EN */
            defGpioMap.put(70,  93+base);  /* LCD_DATA_9V */
            defGpioMap.put(71,  94+base);  /* LCD_DATA_5V */
            defGpioMap.put(122,  95+base);  /* BP1_INT */
            defGpioMap.put(123,  96+base);  /* BP2_INT */
            defGpioMap.put(130,  97+base);  /* FPSENSOR_RST */
            defGpioMap.put(129,  98+base);  /* FPS_INT */
            defGpioMap.put(132,  99+base);  //nfc reset

            defGpioMap.put(133, 100+base);  //nfc eint
            defGpioMap.put(138, 101+base); 
            defGpioMap.put(131, 102+base);  
            defGpioMap.put(134, 103+base); 
            defGpioMap.put(135, 104+base); 

            defGpioMap.put(103, 105+base);
            defGpioMap.put(232, 105+base);
            defGpioMap.put(104, 106+base);
            defGpioMap.put(233, 106+base);

            defGpioMap.put(113, 155+base);
            defGpioMap.put(242, 155+base);
            defGpioMap.put(110, 156+base);
            defGpioMap.put(239, 156+base);
            defGpioMap.put(112, 157+base);
            defGpioMap.put(241, 157+base);
            defGpioMap.put(111, 158+base);
            defGpioMap.put(240, 158+base);

            defGpioMap.put(72, 162+base); //GPS_SYNC
            defGpioMap.put(8, 174+base); //WIFI EINT

		}else {
			// This branch covers M100C, with base 343; for example, module pin 137 maps to 0+343 =
			// 343. A put with a key already present overwrites the earlier value.
			defGpioMap.put(137,   0+base);
			defGpioMap.put(73,   1+base);
			defGpioMap.put(136,   2+base);
			defGpioMap.put(118,   3+base);
			defGpioMap.put(109,  4+base);
			defGpioMap.put(238,  4+base);
			defGpioMap.put(47,   5+base);
			defGpioMap.put(117,  6+base);
			defGpioMap.put(62,  7+base);
			defGpioMap.put(8,   8+base);
			defGpioMap.put(9,   9+base);
			defGpioMap.put(51,  10+base);
			defGpioMap.put(103,  12+base);
			defGpioMap.put(232,  12+base);
			defGpioMap.put(104,  13+base);
			defGpioMap.put(233,  13+base);
			defGpioMap.put(108,  14+base);
			defGpioMap.put(237,  14+base);
			defGpioMap.put(122,   16+base);
			defGpioMap.put(74,   17+base);
			defGpioMap.put(123,   18+base);
			defGpioMap.put(125,   19+base);
			defGpioMap.put(85,   20+base);
			defGpioMap.put(214,  20+base);
             defGpioMap.put(115,   21+base);
			defGpioMap.put(244,   21+base);
			defGpioMap.put(126,   22+base);
			defGpioMap.put(127,   23+base);
			defGpioMap.put(72,  24+base); //GPS_SYNC
			defGpioMap.put(129,  25+base);
			defGpioMap.put(50,  26+base);
			defGpioMap.put(100,  27+base);
			defGpioMap.put(229,  27+base);

			defGpioMap.put(101,  28+base);
			defGpioMap.put(230,  28+base);

			defGpioMap.put(102,  29+base);
			defGpioMap.put(231,  29+base);

			defGpioMap.put(110,  31+base);
			defGpioMap.put(239,  31+base);
			defGpioMap.put(111,  32+base);
			defGpioMap.put(240,  32+base);
			defGpioMap.put(113,  33+base);
			defGpioMap.put(242,  33+base);
			defGpioMap.put(112,   34+base);
			defGpioMap.put(241,   34+base);

			defGpioMap.put(93,  35+base); //tdm0 bck
			defGpioMap.put(222,  35+base);
			defGpioMap.put(98,   36+base); //tdm_lrck0
			defGpioMap.put(227,  36+base);
			defGpioMap.put(107,   50+base);
			defGpioMap.put(236,   50+base);
			defGpioMap.put(105,   51+base);
			defGpioMap.put(234,   51+base);
			defGpioMap.put(106,   52+base);
			defGpioMap.put(235,   52+base);
			defGpioMap.put(5,  53+base);

			defGpioMap.put(21,  71+base);
			defGpioMap.put(22,  72+base);
			defGpioMap.put(23,  73+base);
			defGpioMap.put(24,  74+base);
			defGpioMap.put(25,  75+base);
			defGpioMap.put(26,  76+base);
			defGpioMap.put(91,  77+base);
			defGpioMap.put(220,  77+base);
			defGpioMap.put(90,  78+base);
			defGpioMap.put(219,  78+base);
			defGpioMap.put(92,  79+base);
			defGpioMap.put(221,   79+base);
			defGpioMap.put(96,  80+base);
			defGpioMap.put(225,  80+base);
			defGpioMap.put(95,  81+base);
			defGpioMap.put(224,  81+base);
			defGpioMap.put(97,  82+base);
			defGpioMap.put(226,  82+base);
			defGpioMap.put(87,  83+base);
			defGpioMap.put(216,  83+base);
			defGpioMap.put(89,  84+base);
			defGpioMap.put(218,  84+base);
			defGpioMap.put(121,  85+base);
			defGpioMap.put(69,  117+base);
			defGpioMap.put(68,   118+base);
			defGpioMap.put(67,   119+base);
			defGpioMap.put(70,   120+base); //VDD9V_EN
			defGpioMap.put(71,   121+base); // VDD5V_EN
			defGpioMap.put(72,  24+base); //GPS_SYNC
			defGpioMap.put(124,  122+base);
			defGpioMap.put(138,  123+base);
			defGpioMap.put(131,  124+base);
			defGpioMap.put(130,  125+base);
			defGpioMap.put(132,  126+base);
			defGpioMap.put(133,  127+base);
			defGpioMap.put(6,  128+base);
			defGpioMap.put(7,  129+base);
			defGpioMap.put(119,   130+base); //mcu
			defGpioMap.put(120,  131+base); //mcu
			defGpioMap.put(135,  132+base);
			defGpioMap.put(134,  133+base);
			defGpioMap.put(128,  136+base);

			defGpioMap.put(146,   154+base);
			defGpioMap.put(147,   155+base);

			defGpioMap.put(144,   156+base);
			defGpioMap.put(145,   157+base);

			defGpioMap.put(149,   158+base);
			defGpioMap.put(150,   159+base);

			defGpioMap.put(142,   160+base);
			defGpioMap.put(143,   161+base);

			defGpioMap.put(140,   162+base);
			defGpioMap.put(141,   163+base);
		}

		//for pmic
		defGpioMap.put(2000,  220);//bucklv0
		// Added after the module branch for every module type and never shifted by base; keys 2000
		// to 2032 map to 220 to 252, each key 1780 above its gpio.
		defGpioMap.put(2001,  221);//bucklv1
		defGpioMap.put(2002,  222);//bucklv2
		defGpioMap.put(2003,  223);//bucklv3
		defGpioMap.put(2004,  224);//bucklv4
		defGpioMap.put(2005,  225);//bucklv5
		defGpioMap.put(2006,  226);//bucklv6
		defGpioMap.put(2007,  227);//bucklv7
		defGpioMap.put(2008,  228);//ldo0
		defGpioMap.put(2009,  229);//ldo1
		defGpioMap.put(2010,  230);//ldo2
		defGpioMap.put(2011,  231);//ldo3
		defGpioMap.put(2012,  232);//ldo4
		defGpioMap.put(2013,  233);//ldo5
		defGpioMap.put(2014,  234);//ldo6
		defGpioMap.put(2015,  235);//ldo7
		defGpioMap.put(2016,  236);//ldo8
		defGpioMap.put(2017,  237);//ldo9
		defGpioMap.put(2018,  238);//ldo10
		defGpioMap.put(2019,  239);//ldo11
		defGpioMap.put(2020,  240);//ldo12
		defGpioMap.put(2021,  241);//ldo13
		defGpioMap.put(2022,  242);//ldo14
		defGpioMap.put(2023,  243);//ldo15
		defGpioMap.put(2024,  244);//ldo16
		defGpioMap.put(2025,  245);//ldo17
		defGpioMap.put(2026,  246);//ldo18
		defGpioMap.put(2027,  247);//ldo19
		defGpioMap.put(2028,  248);//ldo20
		defGpioMap.put(2029,  249);//ldo21
		defGpioMap.put(2030,  250);//ldo22
		defGpioMap.put(2031,  251);//ldo23
		defGpioMap.put(2032,  252);//vmch
	}

	/**
	 * MyLog.enLog is a static field, so this flag covers every instance rather than this pin only.
	 */
	public void enLog(){
		MyLog.enLog = true;
	}
	
	public void disLog(){
		MyLog.enLog = false;
	}

	/**
	 * Loads android.os.SystemProperties by name and invokes its two-argument get. The Class object
	 * is passed as the receiver, which a static method ignores. Any exception is printed, and the
	 * return in finally hands back the default.
	 */
	public static String getProperty(String key, String defaultValue) {
		String value = defaultValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			value = (String)(get.invoke(c, key, defaultValue));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return value;
		}
	}
}
