package com.jalladex.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ResultCallbackTest {

	@Test
	public void staticResultSkipsAMissingCallbackAndPassesTheValueOtherwise() {
		ResultCallback.result(null, "ignored");
		ResultCallback2.result(null, "ignored");

		final List<Object> received = new ArrayList<>();
		ResultCallback.result(new ResultCallback<String>() {
			@Override public void result(String result) { received.add(result); }
		}, null);
		ResultCallback2.result(new ResultCallback2<Integer>() {
			@Override public void result(Integer result) { received.add(result); }
		}, 7);

		List<Object> expected = new ArrayList<>();
		expected.add(null);
		expected.add(7);
		assertEquals(expected, received);
	}
}
