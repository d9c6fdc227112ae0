/*
 * Exercises the enrollment calls of MWAPIEnrollment against a MiddlewareHandler served by the JDK
 * HttpServer on the loopback interface. setUp starts the server on a free port and builds the
 * enrollment URL from the port actually bound. It also puts a user and session id into the shared
 * MWAPICredentials singleton. tearDown clears that singleton and stops the server, so neither
 * carries over into the next test. Each call's get() blocks until the answer arrives.
 */
package com.jalladex.middlewareapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.utils.tuple.Pair;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.MiddlewareHandler;

/**
 * The enrollment calls against the middleware stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class MWAPIEnrollmentTest {

    /**
     * The handler is given SESSION::equals as its check on session ids, and the same value is set
     * as the client's session.
     */
    private static final String SESSION = "session-ok";
    private static final String INST = "OU001";
    private static final String TERM = "2271";

    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the connection queue
        // at its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mw", new MiddlewareHandler(SESSION::equals));
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mw/enrollment";
        MWAPICredentials.getInstance().setUser("alex@oakridge.edu");
        MWAPICredentials.getInstance().setSessionId(SESSION);
    }

    @After
    public void tearDown() {
        MWAPICredentials.getInstance().clear();
        // stop(0) closes the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void addToCartThenCartListsTheClass() throws Exception {
        EnrollStatus status = MWAPIEnrollment.callShoppingCartAdd(url, INST, TERM, "1001", "UGRD").get();
        // A successful add is expected to answer with response code "0".
        assertEquals("0", status.responseCode);

        List<String> cart = classNos(MWAPIEnrollment.callShoppingCartList(url, TERM).get());
        assertTrue(cart.contains("1001"));
        // Class 1201 is expected in the cart before this test adds anything, so the list holds the
        // new class next to it.
        assertTrue(cart.contains("1201"));
    }

    @Test
    public void searchFiltersByCriteriaAndMarksOpenWaitlists() throws Exception {
        JSONObject criteria = new JSONObject().put("searchparameters",
                new JSONObject().put("termNo", TERM).put("subject", "MATH"));
        // The criteria sit under "searchparameters", and the last argument asks for page 1. The
        // result pairs the matching classes with the search metadata.
        Pair<List<EnrollmentClass>, EnrollmentClass.MetaData> result = MWAPIEnrollment.callSearch(url, criteria, 1).get();

        assertEquals(2, result.getFirst().size());
        // 1002 has 1 of 5 waitlist places taken, 1001 nobody on its waitlist.
        assertEquals(1, new JSONObject(find(result.getFirst(), "1002").toString()).optInt("waitListCode"));
        assertFalse(new JSONObject(find(result.getFirst(), "1001").toString()).has("waitListCode"));
    }

    @Test
    public void unknownClassIsNotFound() throws Exception {
        // Reading class 9999 directly through the bridge shows the handler's 404. The add call
        // then reports that same code as its responseCode string.
        MWAPIBridge.Response response = new MWAPIBridge.Builder()
                .url(url + "/classes/" + INST + "/" + TERM + "/9999/UGRD")
                .credentials(MWAPICredentials.getInstance())
                .build();
        assertEquals(404, response.httpCode);
        assertEquals("404", MWAPIEnrollment.callShoppingCartAdd(url, INST, TERM, "9999", "UGRD").get().responseCode);
    }

    private static List<String> classNos(List<EnrollmentClass> classes) {
        List<String> result = new ArrayList<>();
        for (EnrollmentClass c : classes) {
            result.add(c.classNo);
        }
        return result;
    }

    private static EnrollmentClass find(List<EnrollmentClass> classes, String classNo) {
        for (EnrollmentClass c : classes) {
            if (classNo.equals(c.classNo)) return c;
        }
        // Throwing AssertionError fails the test with the missing class number, instead of a null
        // pointer later on.
        throw new AssertionError("class " + classNo + " not listed");
    }
}
