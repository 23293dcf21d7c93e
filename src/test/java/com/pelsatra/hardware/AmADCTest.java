/*
 * Writes microvolt readings into the stubbed ADC calibration files and checks that AmADC(n) reads
 * the file for channel n, giving -1 when that file is absent. The cleanup empties the folder after
 * each test.
 */
package com.pelsatra.hardware;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Runs under stubs/sysfs, which gives an empty ADC folder on tmpfs.
@RunWith(RobolectricTestRunner.class)
public class AmADCTest {
	private static final String DIR = "/sys/class/mtk-adc-cali/mtk-adc-cali/";

	@After
	public void clean(){
		for(File f : new File(DIR).listFiles())
			f.delete();
	}

	@Test
	public void readsEachChannelAndMissingGivesMinusOne() throws Exception {
		// Each value ends in a newline, and the reader still returns the plain number.
		Files.write(Paths.get(DIR + "AUXADC_read_channel1_uv"), "1250000\n".getBytes());
		Files.write(Paths.get(DIR + "AUXADC_read_channel2_uv"), "330000\n".getBytes());

		assertEquals(1250000, new AmADC(1).getADC());
		assertEquals(330000, new AmADC(2).getADC());
		assertEquals(-1, new AmADC(3).getADC());
	}
}
