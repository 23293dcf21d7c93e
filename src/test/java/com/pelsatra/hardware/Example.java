package com.pelsatra.hardware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// How an app uses the library: run with stubs/sysfs 344 adc1=1250000 mvn -q test -Dtest=Example
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run(){
		// Module pin 73 via the table maps to gpio 344 here.
		GPIO_Pin gpio = new GPIO_Pin(73, true);
		gpio.setToGpioMode();
		gpio.setModeOUTPUT();
		gpio.setHIGH();
		System.out.println("gpio " + gpio.getPin() + ": mode " + gpio.getPinMode() + ", value " + gpio.getInputVal());
		System.out.println("adc channel 1: " + new AmADC(1).getADC());
		// Close unexports what the constructor exported.
		gpio.close();
	}
}
