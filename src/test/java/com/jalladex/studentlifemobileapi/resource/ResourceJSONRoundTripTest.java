/*
 * Checks that resources survive being written as JSON and parsed again by ResourceFactory, and
 * that a DataMutator set on ResourceFactory changes the parsed values. The mutator is a static
 * field used by every parse, so clearMutator resets it after each test. A third test checks how a
 * CampusLink maps its app-internal URL to a screen and to parameters.
 */
package com.jalladex.studentlifemobileapi.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalladex.studentlifemobileapi.resource.factory.DataMutator;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The caches store resources as JSON text and read them back; the dev data mutator edits JSON on the way in. */
@RunWith(RobolectricTestRunner.class)
public class ResourceJSONRoundTripTest {

	@After
	public void clearMutator() {
		// Left set, the rules would also change resources parsed in later tests.
		ResourceFactory.DATA_MUTATOR = null;
	}

	@Test
	public void listWrittenAndReadBackKeepsFieldsNestedResourcesAndEnums() throws Exception {
		// The input carries nested objects, a row type and an alignment given as strings, and an
		// "extra" key that the last check expects to find again in the written text.
		List<SocialGroupThread> threads = ResourceFactory.createResourcesListFromJSON(SocialGroupThread.class,
				"[{\"id\":7,\"group_id\":3,\"likes\":2,\"user_like\":-1,\"extra\":\"kept\","
				+ "\"image_list\":[{\"image_url\":\"https://x/a.png\"}],"
				+ "\"message\":{\"plain_text\":\"hi\",\"v2\":{\"rows\":[{\"row_type\":\"image\",\"align\":\"center\",\"padding_top\":4}]}}}]");
		// likes is changed before writing, so the written JSON must reflect the field values: 2
		// becomes 5 after the round trip.
		threads.get(0).likes = 5;

		String stored = AbstractResource.resourceListToJSONArray(threads).toString();
		SocialGroupThread back = ResourceFactory.createResourcesListFromJSON(SocialGroupThread.class, stored).get(0);

		assertEquals(7, back.id);
		assertEquals(3, back.group_id);
		assertEquals(5, back.likes);
		assertEquals(-1, back.user_like);
		assertEquals("https://x/a.png", back.image_list.get(0).image_url);
		assertEquals("hi", back.message.plain_text);
		RRTRow row = back.message.v2.rows.get(0);
		// The row type and the alignment come back as enum values parsed from "image" and
		// "center".
		assertEquals(RRTRow.RRTRowType.RRT_ROW_TYPE_IMAGE, row.row_type);
		assertEquals(RRTRow.RRTRowAlign.ALIGN_CENTER, row.align);
		assertEquals(4, row.padding_top);
		// The stored array has one element, so cutting off its brackets leaves that object's text.
		// Its "extra" key must have been written back unchanged.
		assertEquals("kept", new JSONObject(stored.substring(1, stored.length() - 1)).getString("extra"));
	}

	@Test
	public void dataMutatorRulesEditMatchingResourcesOnly() throws Exception {
		DataMutator mutator = DataMutator.fromString("SocialGroup.name=\"Renamed\"\n*.id=42");
		// Writing the parsed rules with toString and parsing them again checks that the text form
		// keeps both rules.
		ResourceFactory.DATA_MUTATOR = DataMutator.fromString(mutator.toString());

		SocialGroup group = ResourceFactory.createResourceFromJSON(SocialGroup.class, "{\"id\":1,\"name\":\"Chess\"}");
		Channel channel = ResourceFactory.createResourceFromJSON(Channel.class, "{\"id\":2,\"name\":\"News\"}");

		// The SocialGroup.name rule changes only the group's name, while the *.id rule sets id 42
		// on both resource types.
		assertEquals("Renamed", group.name);
		assertEquals(42, group.id);
		assertEquals("News", channel.name);
		assertEquals(42, channel.id);
	}

	@Test
	public void appInternalLinkOpensItsScreenWithParsedParameters() throws Exception {
		CampusLink link = new CampusLink(new JSONObject("{\"link_type\":\"app_internal\",\"link_url\":\"stores?category_ids=4,x,9&id=12\"}"));

		assertEquals(true, CampusLink.CampusLinkAppInternalURLS.STORE_LIST.matches(link));
		assertEquals(false, CampusLink.CampusLinkAppInternalURLS.STORE.matches(link));
		// category_ids "4,x,9" gives [4, 9], skipping the non-numeric value. id gives 12, and with
		// no service ids parameter the result is null.
		assertEquals(Arrays.asList(4, 9), link.getCategoryIdListFromLinkParams());
		assertEquals(Integer.valueOf(12), link.getIdFromLinkParams());
		assertNull(link.getServiceIdsFromLinkParams());
		// A link built with the two-string constructor from "Stores" and "stores" does not match
		// STORE_LIST.
		assertEquals(false, CampusLink.CampusLinkAppInternalURLS.STORE_LIST.matches(new CampusLink("Stores", "stores")));
	}

}
