package backend;

import org.json.JSONObject;

import java.util.List;

/**
 * Test access to the stand-in's records: what the app stored (posts, deletes) and records a test
 * sets up before the app reads them.
 */
public final class StandInData {

	private StandInData() {
	}

	/**
	 * Reads the server's store directly, so a test checks stored records without going through the
	 * app.
	 */
	public static JSONObject find(BackendServer server, String collection, long id) {
		return server.store.find(collection, id);
	}

	public static List<JSONObject> all(BackendServer server, String collection) {
		return server.store.all(collection);
	}
}
