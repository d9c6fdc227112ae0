/*
 * STAND-IN: this is not the real enrollment middleware. It is a small in-process replacement for
 * tests, written from the client calls in com.jalladex.middlewareapi.MWAPIEnrollment, serving the
 * 17 requests it makes with data seeded from stubs/backend/data/enrollment.json.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enrollment middleware stand-in, mounted at a context such as "/mw": serves
 * {context}/enrollment/... (the base URL of the enrollment integration) and {context}/addons.
 * Every request needs a Basic Authorization header user:sessionId whose session id the predicate
 * accepts, else 401. Errors come back as {"responseCode": "<status>", "responseMessage": ...}.
 * Seats, waitlists, carts and enrollments change with the requests and later lists show it;
 * enrolling (or swapping) into a class also enrolls into the classes its classAutoEnrollList marks
 * AUTO (a lecture's lab).
 */
public class MiddlewareHandler implements HttpHandler {

    private static final String SEED = "stubs/backend/data/enrollment.json";
    private static final int PAGE_SIZE = 20;

    private final Predicate<String> isValidSessionId;

    private final JSONObject seed;

    // Classes by number, in seed order; their seat counts change with enroll/drop/swap.
    private final Map<String, JSONObject> classes = new LinkedHashMap<>();

    private final Map<String, JSONObject> terms = new LinkedHashMap<>();

    // user -> term -> class number -> status ("E" enrolled, "W" waitlisted)
    private final Map<String, Map<String, Map<String, String>>> enrollments = new HashMap<>();

    // user -> term -> class numbers in the cart
    private final Map<String, Map<String, Set<String>>> carts = new HashMap<>();

    // While set, every request is dropped unanswered, as when the network fails (for tests).
    private volatile boolean unreachable;

    public MiddlewareHandler(Predicate<String> isValidSessionId) {
        this.isValidSessionId = isValidSessionId;
        try {
            Path base = Paths.get(System.getProperty("basedir", System.getProperty("user.dir")));
            seed = new JSONObject(new String(Files.readAllBytes(base.resolve(SEED)), StandardCharsets.UTF_8));
            JSONArray jTerms = seed.getJSONArray("terms");
            for (int i = 0; i < jTerms.length(); i++) {
                terms.put(jTerms.getJSONObject(i).getString("TermNo"), jTerms.getJSONObject(i));
            }
            JSONArray jClasses = seed.getJSONArray("classes");
            for (int i = 0; i < jClasses.length(); i++) {
                classes.put(jClasses.getJSONObject(i).getString("classNo"), jClasses.getJSONObject(i));
            }
            JSONObject users = seed.getJSONObject("users");
            for (java.util.Iterator<String> it = users.keys(); it.hasNext(); ) {
                String user = it.next();
                JSONObject jUser = users.getJSONObject(user);
                JSONArray cart = jUser.optJSONArray("shoppingCart");
                for (int i = 0; cart != null && i < cart.length(); i++) {
                    cartOf(user, cart.getJSONObject(i).getString("termNo")).add(cart.getJSONObject(i).getString("classNo"));
                }
                JSONArray enrolled = jUser.optJSONArray("enrollments");
                for (int i = 0; enrolled != null && i < enrolled.length(); i++) {
                    JSONObject e = enrolled.getJSONObject(i);
                    enrollmentsOf(user, e.getString("termNo")).put(e.getString("classNo"), e.getString("status"));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
    }

    /** A refused or failed request; status is the HTTP status. */
    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (unreachable) {
            exchange.close();
            return;
        }
        int status;
        JSONObject body;
        try {
            String user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
            synchronized (this) {
                body = route(exchange, user);
            }
            status = 200;
        } catch (Failure f) {
            status = f.status;
            body = status(String.valueOf(f.status), f.getMessage());
        } catch (JSONException e) {
            status = 400;
            body = status("400", "Bad request: " + e.getMessage());
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The user of valid Basic credentials user:sessionId. */
    private String authenticate(String authorization) throws Failure {
        if (authorization != null && authorization.startsWith("Basic ")) {
            String pair;
            try {
                pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                pair = "";
            }
            int colon = pair.indexOf(':');
            if (colon > 0 && isValidSessionId.test(pair.substring(colon + 1))) {
                return pair.substring(0, colon);
            }
        }
        throw new Failure(401, "Not signed in or session expired");
    }

    private JSONObject route(HttpExchange exchange, String user) throws Failure, JSONException, IOException {
        String context = exchange.getHttpContext().getPath();
        String rawPath = exchange.getRequestURI().getRawPath();
        List<String> path = new ArrayList<>();
        for (String segment : rawPath.substring(Math.min(context.length(), rawPath.length())).split("/")) {
            if (!segment.isEmpty()) path.add(decode(segment));
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();

        if (path.size() == 1 && path.get(0).equals("addons")) {
            requireMethod(method, "GET");
            return new JSONObject().put("CollegeScheduler", new JSONObject().put("url", seed.getString("collegeSchedulerUrl")));
        }
        if (path.size() < 2 || !path.get(0).equals("enrollment")) {
            throw new Failure(404, "No such resource: " + rawPath);
        }
        String op = path.get(1);
        List<String> args = path.subList(2, path.size());

        if (op.equals("search")) {
            requireMethod(method, "POST");
            return search(readBody(exchange), query.get("page"), user);
        }
        requireMethod(method, "GET");
        switch (op + "/" + args.size()) {
            case "terms/1":
                return terms(args.get(0));
            case "acadcareers/0":
                return acadCareers(query.get("term"));
            case "institutionDetails/0":
                return seed.getJSONObject("institution");
            case "campusList/1":
                institution(args.get(0));
                return new JSONObject().put("Campuses", seed.getJSONArray("campuses"));
            case "subjects/1":
                institution(args.get(0));
                return new JSONObject().put("ClassSubjects", seed.getJSONArray("subjects"));
            case "instructionmodes/0":
                return new JSONObject().put("InstructionModes", seed.getJSONArray("instructionModes"));
            case "planner/0":
                return planner(query.get("acadCareer"), query.get("termNo"));
            case "classes/4":
                institution(args.get(0));
                return classList(user, classesOf(term(args.get(1)), args.get(2)));
            case "currentEnrollments/1":
                return classList(user, new ArrayList<>(enrollmentsOf(user, term(args.get(0))).keySet()));
            case "listShoppingCart/1":
                return classList(user, new ArrayList<>(cartOf(user, term(args.get(0)))));
            case "addToShoppingCart/4":
                institution(args.get(0));
                return addToCart(user, term(args.get(1)), classesOf(args.get(1), args.get(2)));
            case "dropFromShoppingCart/4":
                institution(args.get(0));
                return dropFromCart(user, term(args.get(1)), classesOf(args.get(1), args.get(2)));
            case "enrollClass/4":
                institution(args.get(0));
                return enroll(user, term(args.get(1)), withAutoEnrolled(withCoreq(args.get(1), args.get(2), query.get("coreq"))), yes(args.get(3)));
            case "dropClass/3":
                institution(args.get(0));
                return drop(user, term(args.get(1)), withCoreq(args.get(1), args.get(2), query.get("coreq")));
            case "swapClass/4":
                institution(args.get(0));
                return swap(user, term(args.get(1)), classesOf(args.get(1), args.get(2)),
                        withAutoEnrolled(withCoreq(args.get(1), query.get("to"), query.get("coreq"))), yes(args.get(3)));
            default:
                throw new Failure(404, "No such resource: " + rawPath);
        }
    }

    // ---- lookups ----

    private JSONObject terms(String all) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject term : terms.values()) {
            if (yes(all) || term.optBoolean("active")) result.put(term);
        }
        return new JSONObject().put("Terms", result);
    }

    /** The careers that have classes in the term. */
    private JSONObject acadCareers(String termNo) throws Failure, JSONException {
        term(termNo);
        Set<String> offered = new LinkedHashSet<>();
        for (JSONObject c : classes.values()) {
            if (c.getString("termNo").equals(termNo)) offered.add(c.getString("acadCareer"));
        }
        JSONArray result = new JSONArray();
        JSONArray careers = seed.getJSONArray("acadCareers");
        for (int i = 0; i < careers.length(); i++) {
            if (offered.contains(careers.getJSONObject(i).getString("AcadCareer"))) result.put(careers.getJSONObject(i));
        }
        return new JSONObject().put("AcadCareers", result);
    }

    private JSONObject planner(String acadCareer, String termNo) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray planner = seed.getJSONArray("planner");
        for (int i = 0; i < planner.length(); i++) {
            JSONObject item = planner.getJSONObject(i);
            if (given(acadCareer) && !acadCareer.equals(item.optString("acadCareer"))) continue;
            if (given(termNo) && !termNo.equals(item.optString("termNo"))) continue;
            result.put(item);
        }
        return new JSONObject().put("planner", result);
    }

    /**
     * Criteria are the posted object or its "searchparameters"; each given field must match the
     * class (classNo may list several numbers joined by | or ,). Other fields are ignored.
     */
    private JSONObject search(String body, String page, String user) throws Failure, JSONException {
        JSONObject criteria = new JSONObject(body.isEmpty() ? "{}" : body);
        if (criteria.optJSONObject("searchparameters") != null) criteria = criteria.getJSONObject("searchparameters");
        List<String> found = new ArrayList<>();
        for (JSONObject c : classes.values()) {
            if (matches(criteria, c)) found.add(c.getString("classNo"));
        }
        int pageNo = 1;
        try {
            if (page != null) pageNo = Math.max(1, Integer.parseInt(page));
        } catch (NumberFormatException e) {
            throw new Failure(400, "Bad page: " + page);
        }
        int from = Math.min(found.size(), (pageNo - 1) * PAGE_SIZE);
        int to = Math.min(found.size(), from + PAGE_SIZE);
        return classList(user, found.subList(from, to)).put("metaData",
                new JSONObject().put("page", pageNo).put("pageSize", PAGE_SIZE).put("total", found.size()));
    }

    private static boolean matches(JSONObject criteria, JSONObject c) {
        for (String field : Arrays.asList("institution", "termNo", "acadCareer", "campus", "subject", "catalogNo", "courseId", "instructionMode")) {
            String wanted = criteria.optString(field, "").trim();
            if (!wanted.isEmpty() && !wanted.equalsIgnoreCase(c.optString(field))) return false;
        }
        String classNos = criteria.optString("classNo", "").trim();
        return classNos.isEmpty() || Arrays.asList(classNos.split("[|,]")).contains(c.optString("classNo"));
    }

    // ---- cart ----

    private JSONObject addToCart(String user, String termNo, List<String> classNos) throws Failure {
        Set<String> cart = cartOf(user, termNo);
        for (String classNo : classNos) {
            if (cart.contains(classNo)) throw new Failure(409, "Class " + classNo + " is already in the shopping cart");
            if (enrollmentsOf(user, termNo).containsKey(classNo)) throw new Failure(409, "Already enrolled in class " + classNo);
        }
        cart.addAll(classNos);
        return status("0", "Added to the shopping cart: " + String.join(",", classNos));
    }

    private JSONObject dropFromCart(String user, String termNo, List<String> classNos) throws Failure {
        Set<String> cart = cartOf(user, termNo);
        for (String classNo : classNos) {
            if (!cart.contains(classNo)) throw new Failure(409, "Class " + classNo + " is not in the shopping cart");
        }
        cart.removeAll(classNos);
        return status("0", "Removed from the shopping cart: " + String.join(",", classNos));
    }

    // ---- enrollment ----

    private JSONObject enroll(String user, String termNo, List<String> classNos, boolean waitList) throws Failure, JSONException {
        Map<String, String> enrolled = enrollmentsOf(user, termNo);
        for (String classNo : classNos) {
            if (enrolled.containsKey(classNo)) throw new Failure(409, "Already enrolled in class " + classNo);
        }
        Map<String, String> placed = place(classNos, waitList);
        for (Map.Entry<String, String> entry : placed.entrySet()) {
            take(classes.get(entry.getKey()), entry.getValue(), 1);
            enrolled.put(entry.getKey(), entry.getValue());
        }
        return status("0", describe(placed));
    }

    private JSONObject drop(String user, String termNo, List<String> classNos) throws Failure, JSONException {
        Map<String, String> enrolled = enrollmentsOf(user, termNo);
        for (String classNo : classNos) {
            if (!enrolled.containsKey(classNo)) throw new Failure(409, "Not enrolled in class " + classNo);
        }
        for (String classNo : classNos) {
            take(classes.get(classNo), enrolled.remove(classNo), -1);
        }
        return status("0", "Dropped " + String.join(",", classNos));
    }

    /** Enrolls in the new classes (target and co-requisite), then drops the old one. */
    private JSONObject swap(String user, String termNo, List<String> from, List<String> to, boolean waitList) throws Failure, JSONException {
        Map<String, String> enrolled = enrollmentsOf(user, termNo);
        for (String classNo : from) {
            if (!enrolled.containsKey(classNo)) throw new Failure(409, "Not enrolled in class " + classNo);
        }
        for (String classNo : to) {
            if (enrolled.containsKey(classNo) && !from.contains(classNo)) throw new Failure(409, "Already enrolled in class " + classNo);
        }
        Map<String, String> placed = place(to, waitList);
        for (String classNo : from) {
            take(classes.get(classNo), enrolled.remove(classNo), -1);
        }
        for (Map.Entry<String, String> entry : placed.entrySet()) {
            take(classes.get(entry.getKey()), entry.getValue(), 1);
            enrolled.put(entry.getKey(), entry.getValue());
        }
        return status("0", "Swapped " + String.join(",", from) + " for " + String.join(",", to) + ". " + describe(placed));
    }

    /** Where each class would go: "E" with a free seat, else "W" when asked and the waitlist has room. */
    private Map<String, String> place(List<String> classNos, boolean waitList) throws Failure, JSONException {
        Map<String, String> placed = new LinkedHashMap<>();
        for (String classNo : classNos) {
            JSONObject c = classes.get(classNo);
            if (c.getInt("enrollmentTotal") < c.getInt("enrollmentCap")) {
                placed.put(classNo, "E");
            } else if (waitList && c.getInt("waitListTotal") < c.getInt("waitListCap")) {
                placed.put(classNo, "W");
            } else {
                throw new Failure(409, "Class " + classNo + " is full" + (waitList ? " and so is its waitlist" : ""));
            }
        }
        return placed;
    }

    private static void take(JSONObject c, String status, int delta) throws JSONException {
        String key = "W".equals(status) ? "waitListTotal" : "enrollmentTotal";
        c.put(key, c.getInt(key) + delta);
    }

    private static String describe(Map<String, String> placed) {
        List<String> enrolled = new ArrayList<>();
        List<String> waitListed = new ArrayList<>();
        for (Map.Entry<String, String> entry : placed.entrySet()) {
            ("E".equals(entry.getValue()) ? enrolled : waitListed).add(entry.getKey());
        }
        String text = enrolled.isEmpty() ? "" : "Enrolled in " + String.join(",", enrolled) + ".";
        if (!waitListed.isEmpty()) text += (text.isEmpty() ? "" : " ") + "Waitlisted for " + String.join(",", waitListed) + ".";
        return text;
    }

    // ---- helpers ----

    /** The classes as listed, with free seats and the user's status in each. */
    private JSONObject classList(String user, List<String> classNos) throws JSONException {
        JSONArray result = new JSONArray();
        for (String classNo : classNos) {
            JSONObject c = classes.get(classNo);
            JSONObject view = new JSONObject(c.toString());
            for (String key : Arrays.asList("enrollmentCap", "enrollmentTotal", "waitListCap", "waitListTotal")) {
                view.put(key, String.valueOf(c.getInt(key)));
            }
            view.put("enrollmentAvail", String.valueOf(Math.max(0, c.getInt("enrollmentCap") - c.getInt("enrollmentTotal"))));
            view.put("waitListAvail", String.valueOf(Math.max(0, c.getInt("waitListCap") - c.getInt("waitListTotal"))));
            String status = enrollmentsOf(user, c.getString("termNo")).get(classNo);
            if (status != null) view.put("enrollmentStatus", status);
            result.put(view);
        }
        return new JSONObject().put("classes", result);
    }

    /** The class numbers (joined by , or |) of classes of the term, each of which must exist. */
    private List<String> classesOf(String termNo, String classNos) throws Failure, JSONException {
        List<String> result = new ArrayList<>();
        for (String classNo : (classNos == null ? "" : classNos).split("[|,]")) {
            JSONObject c = classes.get(classNo.trim());
            if (c == null || !c.getString("termNo").equals(termNo)) {
                throw new Failure(404, "Class " + classNo + " not found in term " + termNo);
            }
            if (!result.contains(classNo.trim())) result.add(classNo.trim());
        }
        return result;
    }

    private List<String> withCoreq(String termNo, String classNos, String coreq) throws Failure, JSONException {
        List<String> result = new ArrayList<>(classesOf(termNo, classNos));
        if (given(coreq)) {
            for (String classNo : classesOf(termNo, coreq)) {
                if (!result.contains(classNo)) result.add(classNo);
            }
        }
        return result;
    }

    /** The classes and, after them, those each one enrolls in with it (its classAutoEnrollList records of type AUTO). */
    private List<String> withAutoEnrolled(List<String> classNos) throws JSONException {
        List<String> result = new ArrayList<>(classNos);
        for (String classNo : classNos) {
            JSONArray records = classes.get(classNo).optJSONArray("classAutoEnrollList");
            for (int i = 0; records != null && i < records.length(); i++) {
                String auto = records.getJSONObject(i).optString("classNo");
                if ("AUTO".equals(records.getJSONObject(i).optString("recordType")) && classes.containsKey(auto) && !result.contains(auto)) {
                    result.add(auto);
                }
            }
        }
        return result;
    }

    /** The user's classes of the term by number, with their status ("E" enrolled, "W" waitlisted), for tests. */
    public synchronized Map<String, String> enrollments(String user, String termNo) {
        return new LinkedHashMap<>(enrollmentsOf(user, termNo));
    }

    /** Drops every later request unanswered (the client sees a network failure), or answers again (for tests). */
    public void setUnreachable(boolean unreachable) {
        this.unreachable = unreachable;
    }

    /** The class numbers in the user's shopping cart for the term (for tests). */
    public synchronized Set<String> cart(String user, String termNo) {
        return new LinkedHashSet<>(cartOf(user, termNo));
    }

    private String term(String termNo) throws Failure {
        if (termNo == null || !terms.containsKey(termNo)) throw new Failure(404, "Unknown term " + termNo);
        return termNo;
    }

    private void institution(String institution) throws Failure, JSONException {
        if (!seed.getJSONObject("institution").getString("institution").equals(institution)) {
            throw new Failure(404, "Unknown institution " + institution);
        }
    }

    private Map<String, String> enrollmentsOf(String user, String termNo) {
        return enrollments.computeIfAbsent(user, u -> new HashMap<>()).computeIfAbsent(termNo, t -> new LinkedHashMap<>());
    }

    private Set<String> cartOf(String user, String termNo) {
        return carts.computeIfAbsent(user, u -> new HashMap<>()).computeIfAbsent(termNo, t -> new LinkedHashSet<>());
    }

    private static JSONObject status(String code, String message) {
        try {
            return new JSONObject().put("responseCode", code).put("responseMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void requireMethod(String method, String wanted) throws Failure {
        if (!wanted.equals(method)) throw new Failure(405, "Method " + method + " not allowed");
    }

    private static boolean yes(String flag) {
        return "Y".equalsIgnoreCase(flag);
    }

    /** A value the client really sent: it writes a missing one as the text "null". */
    private static boolean given(String value) {
        return value != null && !value.trim().isEmpty() && !value.equals("null");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) return result;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) result.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return result;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
