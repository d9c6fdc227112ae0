/*
 * Checks that SortedArrayList keeps natural order after add and addAll, with or without an index.
 */
package com.jalladex.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SortedArrayListTest {

	@Test
	public void everyAddKeepsNaturalOrderWhateverTheIndex() {
		SortedArrayList<Integer> list = new SortedArrayList<>();
		list.add(5);
		// Index 0 is given, yet 9 ends up last, so the index doesn't choose the position.
		list.add(0, 9);
		list.addAll(Arrays.asList(7, 1));
		list.addAll(0, Arrays.asList(3));

		assertEquals(Arrays.asList(1, 3, 5, 7, 9), list);
	}
}
