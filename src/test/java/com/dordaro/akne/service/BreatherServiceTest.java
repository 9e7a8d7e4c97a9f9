/*
 * Starts BreatherService with the app state cleared, no home list and null daily log and month
 * data, then destroys it; the test passes as long as create, start and destroy throw nothing.
 */
package com.dordaro.akne.service;

import com.dordaro.akne.TestSupport;
import com.dordaro.akne.data.Global_Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BreatherServiceTest {

	@Test
	public void aStartBeforeTheHomesAreLoadedDoesNotCrash() {
		TestSupport.reset(); // no home list, as after a sticky restart of the process
		Global_Data.dailyLogList = null;
		Global_Data.dataMonth = null;
		ServiceController<BreatherService> service = Robolectric.buildService(BreatherService.class).create().startCommand(0, 1);
		service.destroy();
	}
}
