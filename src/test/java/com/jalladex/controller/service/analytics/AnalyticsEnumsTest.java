package com.jalladex.controller.service.analytics;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class AnalyticsEnumsTest {

	@Test
	public void everyContextAndEventHasItsOwnPositiveId() {
		Set<Integer> ids = new HashSet<>();
		for (AnalyticsContext context : AnalyticsContext.values())
			assertTrue(context.name(), context.getId() > 0 && ids.add(context.getId()));
		ids.clear();
		for (AnalyticsEvent2 event : AnalyticsEvent2.values())
			assertTrue(event.name(), event.getId() > 0 && ids.add(event.getId()));
	}
}
