/*
 * Checks CheckUtils.isUpdate, which is true only when the first version string is higher than the
 * second, compared part by part as numbers; an empty first version or a null second one gives
 * false.
 */
package com.dordaro.akne.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckUtilsTest {

	@Test
	public void versionCompare() {
		assertTrue(CheckUtils.isUpdate("1.1", "1.0"));
		assertTrue(CheckUtils.isUpdate("2.0", "1.9"));
		assertTrue(CheckUtils.isUpdate("1.10", "1.9")); // numbers, not text
		assertTrue(CheckUtils.isUpdate("1.0.1", "1.0")); // a part the old one lacks counts as 0
		assertFalse(CheckUtils.isUpdate("1.0.0", "1.0"));
		assertFalse(CheckUtils.isUpdate("1.0", "1.0"));
		assertFalse(CheckUtils.isUpdate("1.0", "1.1"));
		assertFalse(CheckUtils.isUpdate("1.9", "2.0"));
		assertFalse(CheckUtils.isUpdate("", "1.0"));
		assertFalse(CheckUtils.isUpdate("1.1", null));
	}
}
