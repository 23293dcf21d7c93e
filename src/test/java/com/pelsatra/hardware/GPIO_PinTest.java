/*
 * Checks how GPIO_Pin turns a module pin into a kernel gpio number, exports and unexports it, and
 * sets direction, level, mux mode and pull, by driving the stubbed sysfs files and reading them
 * back. The board comes from the SDK level, forced by reflection, and the ro.boot.hardware
 * property, overridden through Robolectric. Mux and pull writes are checked by reading the mux
 * file, which keeps only the last write, or by collecting the library's logged writes. Cleanup
 * after each test restores the files, the SDK level and the static log flag.
 */
package com.pelsatra.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

// Runs under stubs/sysfs: the board's gpio, mux node and /sdcard are empty tmpfs files here.
// Robolectric reports SDK 35 and no ro.boot.hardware, which the library reads as an M100C (base 343).
@RunWith(RobolectricTestRunner.class)
public class GPIO_PinTest {
	private static final String GPIO = "/sys/class/gpio/";
	private static final String MUX = "/sys/devices/platform/1000b000.pinctrl/mt_gpio";

	/**
	 * Only entries named gpio* are deleted, so export and unexport survive and are then emptied.
	 * SDK_INT and MyLog.enLog are static and would otherwise carry into the next test.
	 */
	@After
	public void clean() throws IOException {
		for(File f : new File(GPIO).listFiles((d, n) -> n.startsWith("gpio")))
			delete(f.toPath());
		for(File f : new File("/sdcard").listFiles())
			delete(f.toPath());
		write(GPIO + "export", "");
		write(GPIO + "unexport", "");
		write(MUX, "");
		setSdk(35);
		MyLog.enLog = false;
	}

	@Test
	public void opensByModulePinWithEachBase() throws IOException {
		// 353 is the M100C base 343 plus module pin 10, and that gpio number is what lands in
		// export.
		assertEquals(353, new GPIO_Pin(10).getPin());
		assertEquals("353", read(GPIO + "export"));

		ShadowSystemProperties.override("ro.boot.hardware", "mt6765");
		// With mt6765 the same pin gives 342, a base of 332.
		assertEquals(342, new GPIO_Pin(10).getPin());
		assertEquals("342", read(GPIO + "export"));

		setSdk(23);
		// At SDK 23 the base is 0, so the gpio equals the module pin.
		assertEquals(10, new GPIO_Pin(10).getPin());
		assertEquals("10", read(GPIO + "export"));

		// a pin exported earlier is not exported again
		write(GPIO + "export", "");
		exported(10);
		new GPIO_Pin(10);
		assertEquals("", read(GPIO + "export"));
	}

	@Test
	public void opensThroughTableOrMapFile() throws IOException {
		// With the table flag, pin 73 gives 344 here and 2000 gives 220 on every board and SDK
		// tried. An unknown pin gives -1 instead of throwing.
		assertEquals(344, new GPIO_Pin(73, true).getPin());
		assertEquals("344", read(GPIO + "export"));
		assertEquals(220, new GPIO_Pin(2000, true).getPin());
		assertEquals(-1, new GPIO_Pin(9999, true).getPin());

		ShadowSystemProperties.override("ro.boot.hardware", "mt6765");
		assertEquals(373, new GPIO_Pin(73, true).getPin());
		assertEquals(220, new GPIO_Pin(2000, true).getPin());

		setSdk(23);
		assertEquals(0, new GPIO_Pin(73, true).getPin());
		assertEquals(220, new GPIO_Pin(2000, true).getPin());
		setSdk(35);

		// With the property emptied and a map file present, P lines give gpio numbers, and
		// MUX_PATH and MUX_MODE_CMD set the mux file and the mode command word.
		ShadowSystemProperties.override("ro.boot.hardware", "");
		write("/sdcard/mux", "");
		write("/sdcard/gpio_map.cfg", "P7=400\nP73=500\nP73=501\nMUX_PATH=/sdcard/mux\nMUX_MODE_CMD=wmux\n");
		GPIO_Pin mapped = new GPIO_Pin(73, true);
		// The first P73 line wins over the later duplicate.
		assertEquals(500, mapped.getPin());
		mapped.setToGpioMode();
		// 157 is gpio 500 minus base 343, since mux commands take the offset from the base.
		assertEquals("wmux 157 0", read("/sdcard/mux"));
	}

	@Test
	public void setsDirectionAndLevel() throws IOException {
		// The pin's direction and value files must exist before the setters write to them.
		exported(353);
		GPIO_Pin pin = new GPIO_Pin(10);
		pin.setModeOUTPUT();
		assertEquals(GPIO_Pin.OUTPUT, pin.getPinMode());
		pin.setModeINPUT();
		assertEquals(GPIO_Pin.INPUT, pin.getPinMode());
		pin.setModeINPUT_PU();
		assertEquals(GPIO_Pin.INPUT_PU, pin.getPinMode());

		pin.setHIGH();
		assertEquals("1", pin.getPinStatus());
		assertEquals(1, pin.getInputVal());
		pin.setLOW();
		assertEquals(0, pin.getInputVal());
		pin.set(GPIO_Pin.HIGH);
		assertEquals(1, pin.getInputVal());
	}

	@Test
	public void writesMuxModeOffsetFromBase() throws IOException {
		GPIO_Pin pin = new GPIO_Pin(73, true);
		pin.setToGpioMode();
		// Gpio 344 is offset 1 from base 343, and setToGpioMode writes mode 0.
		assertEquals("mode 1 0", read(MUX));
		pin.setMuxMode("2");
		assertEquals("mode 1 2", read(MUX));
		pin.setRawMuxCmd("mode 1 3");
		assertEquals("mode 1 3", read(MUX));

		setSdk(23);
		new GPIO_Pin(74, true).setToGpioMode();
		// At SDK 23 the mode command word becomes -wmode, and pin 74's table gpio is offset 2.
		assertEquals("-wmode 2 0", read(MUX));

		// without the map the command word still follows the module
		setSdk(35);
		// Enabling logging on this pin also makes the later plain pin log its writes.
		pin.enLog();
		GPIO_Pin plain = new GPIO_Pin(10);
		// Clearing after construction leaves only the mux write. Plain pin 10 is offset 10.
		ShadowLog.clear();
		plain.setToGpioMode();
		assertEquals(List.of("Start Writing \"mode 10 0\""), writes());
	}

	@Test
	public void writesPullSelectThenEnable() throws IOException {
		GPIO_Pin pin = new GPIO_Pin(73, true);
		pin.enLog();
		pin.setPullUp();
		// The file keeps only the enable write, so the select value is checked from the log.
		assertEquals("pullen 1 1", read(MUX));
		pin.setPullDown();
		assertEquals("pullen 1 1", read(MUX));
		pin.disPull();
		assertEquals("pullen 1 0", read(MUX));
		// Pull-up and pull-down each write pullsel, then pullen 1. disPull writes only pullen 0.
		assertEquals(List.of("Start Writing \"pullsel 1 1\"", "Start Writing \"pullen 1 1\"",
				"Start Writing \"pullsel 1 0\"", "Start Writing \"pullen 1 1\"",
				"Start Writing \"pullen 1 0\""), writes());

		// without the map the pull words follow the module too
		GPIO_Pin plain = new GPIO_Pin(10);
		// plain was built at SDK 35 and keeps the pullsel and pullen words after the change, so a
		// pin fixes its command words when constructed.
		setSdk(23);
		GPIO_Pin plainM100 = new GPIO_Pin(10, false);
		ShadowLog.clear();
		plain.setPullDown();
		plainM100.setPullUp();
		assertEquals(List.of("Start Writing \"pullsel 10 0\"", "Start Writing \"pullen 10 1\"",
				"Start Writing \"-wpsel 10 1\"", "Start Writing \"-wpen 10 1\""), writes());
	}

	@Test
	public void closeUnexportsTheGpio() throws IOException {
		new GPIO_Pin(10).close();
		// close writes the gpio number, not the module pin, to unexport.
		assertEquals("353", read(GPIO + "unexport"));
	}

	@Test
	public void overrideURIMovesDirectionAndLevel() throws IOException {
		// Under the new root, direction goes to mode/gpioN and the level to pin/gpioN.
		new File("/sdcard/mode").mkdir();
		new File("/sdcard/pin").mkdir();
		GPIO_Pin pin = new GPIO_Pin(10);
		pin.overrideURI("/sdcard/");
		pin.setModeOUTPUT();
		pin.setHIGH();
		assertEquals("out", read("/sdcard/mode/gpio353"));
		assertEquals("1", read("/sdcard/pin/gpio353"));
	}

	@Test
	public void logsOnlyWhileEnabled(){
		GPIO_Pin pin = new GPIO_Pin(10);
		pin.enLog();
		pin.close();
		new AmADC(3).getADC();
		assertFalse(ShadowLog.getLogsForTag(GPIO_Pin.TAG).isEmpty());
		// Enabling through a pin also turns on AmADC's logging.
		assertFalse(ShadowLog.getLogsForTag(AmADC.TAG).isEmpty());

		ShadowLog.clear();
		pin.disLog();
		pin.close();
		new AmADC(3).getADC();
		// A new pin is built after disLog to check that construction logs nothing either.
		new GPIO_Pin(10);
		assertTrue(ShadowLog.getLogsForTag(GPIO_Pin.TAG).isEmpty());
		assertTrue(ShadowLog.getLogsForTag(AmADC.TAG).isEmpty());
	}

	@Test
	public void getPropertyGivesValueOrDefault(){
		ShadowSystemProperties.override("ro.boot.hardware", "mt6765");
		assertEquals("mt6765", GPIO_Pin.getProperty("ro.boot.hardware", "none"));
		// An unset property yields the given default.
		assertEquals("none", GPIO_Pin.getProperty("ro.no.such.property", "none"));
	}

	// the data of each write the library logged, in order
	private static List<String> writes(){
		List<String> writes = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(GPIO_Pin.TAG))
			if(item.msg.startsWith("Start Writing"))
				writes.add(item.msg.substring(0, item.msg.indexOf(" to ")));
		return writes;
	}

	private static void setSdk(int sdk){
		// SDK_INT is final, so it is set by reflection. clean() puts it back to 35.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	// a pin the kernel shows as exported earlier
	private static void exported(int gpio) throws IOException {
		// Makes the gpioN folder with direction in and value 0, as sysfs shows after export.
		new File(GPIO + "gpio" + gpio).mkdir();
		write(GPIO + "gpio" + gpio + "/direction", "in");
		write(GPIO + "gpio" + gpio + "/value", "0");
	}

	private static void write(String path, String text) throws IOException {
		Files.write(Paths.get(path), text.getBytes());
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	private static void delete(Path path) throws IOException {
		try (Stream<Path> all = Files.walk(path)) {
			// Reverse order puts children before their folder, since File.delete cannot remove a
			// non-empty directory.
			all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
