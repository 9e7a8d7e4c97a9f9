/*
 * Checks MatchSNUtils.getActivityNum on dash-separated, eight-digit and nineteen-digit serials,
 * expecting 2 for the TT serial, 3 for 14080001, 4 for 14090001 and 1 for every other case.
 */
package com.dordaro.akne.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatchSNUtilsTest {

	@Test
	public void serialPicksTheDeviceScreen() {
		assertEquals(1, MatchSNUtils.getActivityNum("A-M-L1-LY-0001-P1-DK-2015010100000001"));
		assertEquals(2, MatchSNUtils.getActivityNum("A-M-K1-KH-0001-P1-TT-2015010100000001"));
		assertEquals(1, MatchSNUtils.getActivityNum("A-M-K1-KH-0001-P1-XX-2015010100000001"));
		assertEquals(3, MatchSNUtils.getActivityNum("14080001"));
		assertEquals(4, MatchSNUtils.getActivityNum("14090001"));
		assertEquals(1, MatchSNUtils.getActivityNum("14070001"));
		assertEquals(1, MatchSNUtils.getActivityNum("1234567890123456789"));
	}
}
