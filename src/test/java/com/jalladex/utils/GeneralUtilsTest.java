/*
 * Pins down the string and collection helpers of GeneralUtils with plain JUnit and no Robolectric.
 * Each test checks null input alongside ordinary values.
 */
package com.jalladex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class GeneralUtilsTest {

	@Test
	public void blankMeansNullOrWhitespaceOnlyWhileEmptyKeepsSpaces() {
		// isBlank counts null and whitespace-only strings as blank, while isEmpty treats a lone
		// space as content.
		assertTrue(GeneralUtils.isBlank(null));
		assertTrue(GeneralUtils.isBlank(" \t "));
		assertFalse(GeneralUtils.isBlank(" a "));
		assertTrue(GeneralUtils.isEmpty(null));
		assertFalse(GeneralUtils.isEmpty(" "));
	}

	@Test
	public void md5GivesLowerCaseHexAndEmptyForNull() {
		// Digests come back as lowercase hex, 32 characters long; null yields an empty string
		// rather than the digest of empty input.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", GeneralUtils.md5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", GeneralUtils.md5("abc"));
		assertEquals("", GeneralUtils.md5(null));
	}

	@Test
	public void truncateCutsOnlyLongerStrings() {
		// Keeps the first n characters; a string no longer than n comes back unchanged, and null
		// stays null.
		assertEquals("abc", GeneralUtils.truncate("abcdef", 3));
		assertEquals("ab", GeneralUtils.truncate("ab", 3));
		assertNull(GeneralUtils.truncate(null, 3));
	}

	@Test
	public void joinUsesSeparatorCommaByDefaultAndEmptyForNoElements() {
		assertEquals("1, 2, 3", GeneralUtils.join(Arrays.asList(1, 2, 3), ", "));
		// The one-argument join uses "," with no space, so a and b become "a,b".
		assertEquals("a,b", GeneralUtils.join(Arrays.asList("a", "b")));
		assertEquals("", GeneralUtils.join(Collections.emptyList(), ", "));
		// The cast picks the Collection overload of join for a null argument.
		assertEquals("", GeneralUtils.join((java.util.Collection<Object>) null, ", "));
	}

	@Test
	public void compareStringsSortsNullFirstIgnoringCaseThenByCase() {
		assertTrue(GeneralUtils.compareStrings(null, "a") < 0);
		// Case is ignored first: plain compareTo would sort "Banana" before "apple". Only on a
		// case-insensitive tie is case compared, so "A" sorts before "a".
		assertTrue(GeneralUtils.compareStrings("apple", "Banana") < 0);
		assertTrue(GeneralUtils.compareStrings("A", "a") < 0);
		assertEquals(0, GeneralUtils.compareStrings("a", "a"));
	}
}
