/*
 * Enrollment calls against a middleware REST service. Each public method builds a URL from a base
 * address and its arguments, sends it through MWAPIBridge with the shared MWAPICredentials
 * instance, decodes the UTF-8 body into a JSONObject and hands it to the matching resource type's
 * parse method. All of this runs inside a Callable given to ThreadPool.schedule, so callers
 * receive a Future and read the result from it. Failures are not thrown: exceptions are printed or
 * logged and the method returns a fallback. That fallback is an empty list for careers, class
 * details, instruction modes and the shopping cart listing, and null for most other calls. Campus,
 * subject and term lists are sorted before they are returned.
 */
package com.jalladex.middlewareapi;

import app.core.logging.Logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.middlewareapi.resource.AcadCareers;
import com.jalladex.middlewareapi.resource.Campuses;
import com.jalladex.middlewareapi.resource.ClassPlanner;
import com.jalladex.middlewareapi.resource.ClassSubjects;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.Institutions;
import com.jalladex.middlewareapi.resource.InstructionModes;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class MWAPIEnrollment {

    /**
     * The term is appended to the query string without urlEncode. The Future always yields a list,
     * and the list is empty when the body is missing, cannot be parsed, or parses to null.
     */
    public static @NonNull Future<List<AcadCareers>> callAcadCareers(final @NonNull String _url, final @NonNull String _term) {
        return new ThreadPool<List<AcadCareers>>().schedule(new Callable<List<AcadCareers>>() {
            @Override
            public List<AcadCareers> call() {
                List<AcadCareers> results = new ArrayList<>();
                String url = _url + "/acadcareers?term=" + _term;

                // build() produces the response for the URL and credentials set here. In this
                // class, a null data field means no answer arrived, and that case is logged as a
                // timeout.
                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        // The bytes are decoded as UTF-8 before JSON parsing. Any exception from
                        // decoding or parsing is printed and leaves results empty, because addAll
                        // only runs after a successful parse.
                        List<AcadCareers> res = AcadCareers.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                        if(res != null) {
                            results.addAll(res);
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + _url);
                }

                return results;
            }
        });
    }

    /**
     * Yields null, not an empty list, when there is no body or parsing fails. Otherwise it yields
     * the parsed campuses sorted by description.
     */
    public static @NonNull Future<List<Campuses>> callCampusList(final @NonNull String _url,final @NonNull String _institution) {
        return new ThreadPool<List<Campuses>>().schedule(new Callable<List<Campuses>>() {
            @Override
            public List<Campuses> call() {
                String url = _url + "/campusList/" + urlEncode(_institution);
                List<Campuses> results = null;

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        results = Campuses.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                        if (results != null) {
                            Collections.sort(results, new Comparator<Campuses>() {
                                @Override
                                public int compare(Campuses _o1, Campuses _o2) {
                                    // A missing description sorts as "0000". Digits compare below
                                    // letters, so for null, "Main" and "East" the order is null,
                                    // East, Main.
                                    String descr1 = _o1.CampusDescr != null ? _o1.CampusDescr : "0000";
                                    String descr2 = _o2.CampusDescr != null ? _o2.CampusDescr : "0000";
                                    return descr1.compareToIgnoreCase(descr2);
                                }
                            });
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + url);
                }

                return results;
            }
        });
    }

    /**
     * Every path segment is escaped. For example, institution "AB C", term "2231", class "1234"
     * and career "UGRD" give /classes/AB%20C/2231/1234/UGRD.
     */
    public static @NonNull Future<List<EnrollmentClass>> callClassesDetail(final @NonNull String _url, final @NonNull String _institution, final @NonNull String _term, final @NonNull String _classNo, final @NonNull String _acadCareer) {
        return new ThreadPool<List<EnrollmentClass>>().schedule(new Callable<List<EnrollmentClass>>() {
            @Override
            public List<EnrollmentClass> call() {
                List<EnrollmentClass> results = new ArrayList<>();
                String url = _url + "/classes/" + urlEncode(_institution) + "/" + urlEncode(_term) + "/" + urlEncode(_classNo) + "/" + urlEncode(_acadCareer);

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        List<EnrollmentClass> res = EnrollmentClass.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                        if(res != null) {
                            results.addAll(res);
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + url);
                }

                return results;
            }
        });
    }

    /**
     * Reads the address of a scheduling add-on. The Future yields the "url" string inside the
     * "CollegeScheduler" object, or null when the request, the parse or that object is missing.
     */
    public static @NonNull Future<String> callCollegeSchedulerUrl(final @NonNull String _url) {
        return new ThreadPool<String>().schedule(new Callable<String>() {
            @Override
            public String call() {
                // String.replace swaps every occurrence, so a base such as ".../enrollment"
                // becomes ".../addons". Any other "enrollment" in the address is replaced too.
                String url = _url.replace("enrollment", "addons");

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                // Unlike the other calls, this one also requires HTTP 200. A body that comes with
                // any other status goes to the timeout log and yields null.
                if(response.httpCode == 200 && response.data != null) {
                    try {
                        JSONObject jCollegeScheduler  = new JSONObject(new String(response.data, Charset.forName("UTF-8"))).optJSONObject("CollegeScheduler");
                        // optString with a null fallback returns null when the key is absent, so
                        // the caller can tell a missing address apart from a string.
                        return jCollegeScheduler != null ? jCollegeScheduler.optString("url", null) : null;
                    } catch (JSONException _e) { Logger.log(Logger.LogCategory.WS_API_CALLS, _e.toString()); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + url);
                }

                return null;
            }
        });
    }

    /**
     * The parse result is returned as it is, so the Future may yield null. A missing body yields
     * null with nothing logged.
     */
    public static @NonNull Future<List<EnrollmentClass>> callCurrentEnrollments(final @NonNull String _url,final @NonNull String _term) {
        return new ThreadPool<List<EnrollmentClass>>().schedule(new Callable<List<EnrollmentClass>>() {
            @Override
            public List<EnrollmentClass> call() {
                String url = _url + "/currentEnrollments/" + urlEncode(_term);

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();

                if(response.data != null) {
                    try {
                        return EnrollmentClass.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                    } catch (Exception e) { e.printStackTrace(); }
                }

                return null;
            }
        });
    }

    /**
     * Drops a class and yields the parsed EnrollStatus. It yields null on a missing body or a
     * parse error.
     */
    public static @NonNull Future<EnrollStatus> callDrop(final @NonNull String _url,final @NonNull String _institution,final @NonNull String _term,final @NonNull String _classNo, final @Nullable String _coReqClassNo) {
        return new ThreadPool<EnrollStatus>().schedule(new Callable<EnrollStatus>() {
            @Override
            public EnrollStatus call() {
                String url = _url + "/dropClass/" + urlEncode(_institution) + "/" + urlEncode(_term) + "/" + urlEncode(_classNo);
                // The corequisite starts the query string only when it is non-blank. Null, empty
                // and blank values leave the URL ending at the class number.
                if (!GeneralUtils.isBlank(_coReqClassNo)) url += "?coreq=" + urlEncode(_coReqClassNo);

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        return EnrollStatus.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + _url);
                }

                return null;
            }
        });
    }

    /**
     * The boolean becomes a final path segment. For example, institution "ABC", term "2231", class
     * "1234" and waitList true give /enrollClass/ABC/2231/1234/Y. A coreq of "5678" then appends
     * ?coreq=5678.
     */
    public static @NonNull Future<EnrollStatus> callEnroll(final @NonNull String _url, final @NonNull String _institution, final @NonNull String _term, final @NonNull String _classNo, final boolean _waitList, final @Nullable String _coReqClassNo) {
        return new ThreadPool<EnrollStatus>().schedule(new Callable<EnrollStatus>() {
            @Override
            public EnrollStatus call() {
                String waitListcode = _waitList ? "Y" : "N";
                String baseUrl = _url + "/enrollClass/" + urlEncode(_institution) + "/" + urlEncode(_term) + "/" + urlEncode(_classNo) + "/" + waitListcode;
                String url = baseUrl;
                if (!GeneralUtils.isBlank(_coReqClassNo)) url += "?coreq=" + urlEncode(_coReqClassNo);

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        return EnrollStatus.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + _url);
                }

                return null;
            }
        });
    }

    /**
     * Yields the parsed Institutions object, or null on a missing body or a parse error. Neither
     * case is logged.
     */
    public static @NonNull Future<Institutions> callInstitutionDetails(final @NonNull String _url) {
        return new ThreadPool<Institutions>().schedule(new Callable<Institutions>() {
            @Override
            public Institutions call() {
                String url = _url + "/institutionDetails";

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        return Institutions.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                    } catch (Exception e) { e.printStackTrace(); }
                }

                return null;
            }
        });
    }

    /**
     * Takes no arguments beyond the base URL and follows the same empty-list fallback as
     * callAcadCareers.
     */
    public static @NonNull Future<List<InstructionModes>> callInstructionModes(final @NonNull String _url) {
        return new ThreadPool<List<InstructionModes>>().schedule(new Callable<List<InstructionModes>>() {
            @Override
            public List<InstructionModes> call() {
                List<InstructionModes> results = new ArrayList<>();
                String url = _url + "/instructionmodes";

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        List<InstructionModes> res = InstructionModes.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                        if(res != null) {
                            results.addAll(res);
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + _url);
                }

                return results;
            }
        });
    }

    /**
     * Institution and career are always sent as query values, while termNo is added only when
     * non-blank. The Future yields the parsed planner list or null.
     */
    public static @NonNull Future<List<ClassPlanner>> callPlanner(final @NonNull String _url, final String _institution, final String _acadCareer, final String _termNo) {
        return new ThreadPool<List<ClassPlanner>>().schedule(new Callable<List<ClassPlanner>>() {
            @Override
            public List<ClassPlanner> call() {
                // The base is trimmed so trailing whitespace in the configured address does not
                // end up before the path.
                String url = _url.trim() + "/planner?institution=" + urlEncode(_institution) + "&acadCareer=" + urlEncode(_acadCareer);
                if (!GeneralUtils.isBlank(_termNo)) url = url.trim() + "&termNo=" + urlEncode(_termNo);

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        return ClassPlanner.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + url);
                }

                return null;
            }
        });
    }

    /**
     * Runs a paged class search. The page number goes in the query and the criteria JSON is passed
     * to the builder as UTF-8 bytes. The classes and their metadata are returned together as a
     * Pair.
     */
    public static @NonNull Future<Pair<List<EnrollmentClass>, EnrollmentClass.MetaData>> callSearch(final @NonNull String _url,final @NonNull JSONObject _criteria, final int _page) {
        return new ThreadPool<Pair<List<EnrollmentClass>, EnrollmentClass.MetaData>>().schedule(new Callable<Pair<List<EnrollmentClass>, EnrollmentClass.MetaData>>() {
            @Override
            public Pair<List<EnrollmentClass>, EnrollmentClass.MetaData> call() {
                // Starts from an empty class list and metadata parsed from an empty object. A
                // missing body therefore yields this default pair rather than null.
                Pair<List<EnrollmentClass>, EnrollmentClass.MetaData> results = new Pair<>(new ArrayList<EnrollmentClass>(), EnrollmentClass.MetaData.parse(new JSONObject()));

                String url = _url + "/search?page=" + _page;

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .data(_criteria.toString().getBytes(Charset.forName("UTF-8")))
                        .build();
                if(response.data != null) {
                    JSONObject jResponse = null;
                    try { jResponse = new JSONObject(new String(response.data, Charset.forName("UTF-8"))); } catch (JSONException _e) { _e.printStackTrace(); }
                    // Unparseable JSON or a null class parse yields null. This differs from the
                    // missing-body case, which yields the default pair.
                    if (jResponse == null) return null;

                    List<EnrollmentClass> res = EnrollmentClass.parse(jResponse);
                    if (res == null) return null;

                    // Metadata is read from the same top-level response object that the class list
                    // came from.
                    results.setSecond(EnrollmentClass.MetaData.parse(jResponse));
                    for (EnrollmentClass obj : res) {
                        String waitListTotalStr = obj.waitListTotal;
                        String waitListCapStr = obj.waitListCap;
                        // Blank counts are read as 0. A non-numeric count throws
                        // NumberFormatException, which this method does not catch, so it
                        // propagates out of call().
                        int waitListTotal = GeneralUtils.isBlank(waitListTotalStr) ? 0 : Integer.parseInt(waitListTotalStr);
                        int waitListCap = GeneralUtils.isBlank(waitListCapStr) ? 0 : Integer.parseInt(waitListCapStr);
                        // waitListCode is set to 1 only when a waitlist exists and still has room.
                        // For example, 3 of 10 sets it, while 0 of 10 and 10 of 10 leave it
                        // unchanged.
                        if (waitListTotal > 0 && waitListCap > 0 && waitListTotal < waitListCap) obj.set("waitListCode", 1);
                        results.getFirst().add(obj);
                    }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network.\nFrom: " + url);
                }

                return results;
            }
        });
    }

    /**
     * Adds a class to the shopping cart using the same path layout as callClassesDetail. It yields
     * the parsed EnrollStatus, or null when there is no body or parsing fails.
     */
    public static @NonNull Future<EnrollStatus> callShoppingCartAdd(final @NonNull String _url,final @NonNull String _institution,final @NonNull String _term,final @NonNull String _classNo, final @Nullable String _acadCareer) {
        return new ThreadPool<EnrollStatus>().schedule(new Callable<EnrollStatus>() {
            @Override
            public EnrollStatus call() {
                String url = _url + "/addToShoppingCart/" + urlEncode(_institution) + "/" + urlEncode(_term) + "/" + urlEncode(_classNo) + "/" + urlEncode(_acadCareer);

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        return EnrollStatus.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + _url);
                }

                return null;
            }
        });
    }

    /**
     * Mirrors callShoppingCartAdd, with the only difference being the dropFromShoppingCart path.
     */
    public static @NonNull Future<EnrollStatus> callShoppingCartDrop(final @NonNull String _url,final @NonNull String _institution,final @NonNull String _term,final @NonNull String _classNo, final @Nullable String _acadCareer) {
        return new ThreadPool<EnrollStatus>().schedule(new Callable<EnrollStatus>() {
            @Override
            public EnrollStatus call() {
                String url = _url + "/dropFromShoppingCart/" + urlEncode(_institution) + "/" + urlEncode(_term) + "/" + urlEncode(_classNo) + "/" + urlEncode(_acadCareer);

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        return EnrollStatus.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + _url);
                }

                return null;
            }
        });
    }

    /**
     * The term becomes a path segment without urlEncode. The Future always yields a list, which is
     * empty on any failure.
     */
    public static @NonNull Future<List<EnrollmentClass>> callShoppingCartList(final @NonNull String _url, final @NonNull String _term) {
        return new ThreadPool<List<EnrollmentClass>>().schedule(new Callable<List<EnrollmentClass>>() {
            @Override
            public List<EnrollmentClass> call() {
                List<EnrollmentClass> results = new ArrayList<>();
                String url = _url + "/listShoppingCart/" + _term;

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        List<EnrollmentClass> res = EnrollmentClass.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                        if(res != null) {
                            results.addAll(res);
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + url);
                }

                return results;
            }
        });
    }

    /**
     * Follows the same pattern as callCampusList, sorting on SubjectDescr with null descriptions
     * ordered as "0000". It yields null on failure.
     */
    public static @NonNull Future<List<ClassSubjects>> callSubjects(final @NonNull String _url,final @NonNull String _institution) {
        return new ThreadPool<List<ClassSubjects>>().schedule(new Callable<List<ClassSubjects>>() {
            @Override
            public List<ClassSubjects> call() {
                String url = _url + "/subjects/" + urlEncode(_institution);
                List<ClassSubjects> results = null;

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        results = ClassSubjects.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                        if (results != null) {
                            Collections.sort(results, new Comparator<ClassSubjects>() {
                                @Override
                                public int compare(ClassSubjects _o1, ClassSubjects _o2) {
                                    String descr1 = _o1.SubjectDescr != null ? _o1.SubjectDescr : "0000";
                                    String descr2 = _o2.SubjectDescr != null ? _o2.SubjectDescr : "0000";
                                    return descr1.compareToIgnoreCase(descr2);
                                }
                            });
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + url);
                }

                return results;
            }
        });
    }

    /**
     * The target class travels in a "?to=" query value, so the optional corequisite is joined with
     * "&" instead of starting a new query. For example:
     * /swapClass/ABC/2231/1234/N?to=4321&coreq=5678.
     */
    public static @NonNull Future<EnrollStatus> callSwapEnroll(final @NonNull String _url, final @NonNull String _institution, final @NonNull String _term, final @NonNull String _classNo, final boolean _waitList, final @NonNull String _swapClassNo, final @Nullable String _coReqClassNo) {
        return new ThreadPool<EnrollStatus>().schedule(new Callable<EnrollStatus>() {
            @Override
            public EnrollStatus call() {
                String waitListcode = _waitList ? "Y" : "N";
                String baseUrl = _url + "/swapClass/" + urlEncode(_institution) + "/" + urlEncode(_term) + "/" + urlEncode(_classNo) + "/" + waitListcode + "?to=" + urlEncode(_swapClassNo);
                String url = baseUrl;
                if (!GeneralUtils.isBlank(_coReqClassNo)) url += "&coreq=" + urlEncode(_coReqClassNo);

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        return EnrollStatus.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    Logger.log(Logger.LogCategory.WS_API_CALLS, "Timed out waiting for a response from the network: " + _url);
                }

                return null;
            }
        });
    }

    /**
     * The flag becomes a final Y or N path segment. Parsed terms are ordered with SortTerms. A
     * missing body or a parse failure yields null with nothing logged.
     */
    public static @NonNull Future<List<Terms>> callTerms(final @NonNull String _url,final boolean _fetchAll) {
        return new ThreadPool<List<Terms>>().schedule(new Callable<List<Terms>>() {
            @Override
            public List<Terms> call() {
                String url = _url + "/terms/" + (_fetchAll ? "Y" : "N");
                List<Terms> results = null;

                final MWAPIBridge.Response response = new MWAPIBridge.Builder()
                        .url(url)
                        .credentials(MWAPICredentials.getInstance())
                        .build();
                if(response.data != null) {
                    try {
                        results = Terms.parse(new JSONObject(new String(response.data, Charset.forName("UTF-8"))));
                        if(results != null) {
                            Collections.sort(results, new SortTerms());
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }

                return results;
            }
        });
    }

    /**
     * Orders terms newest first. A term with a begin date of 0 falls after any dated term, because
     * a dated term compared against it returns -1.
     */
    private static class SortTerms implements Comparator<Terms> {
        @Override
        public int compare(Terms _o1, Terms _o2){
            long d1 = _o1.TermBeginDate;
            long d2 = _o2.TermBeginDate;

            // The term number is the fallback key only when both dates are 0. For example, "2230"
            // comes before "2210". If either number is blank, the result is 0.
            if (d1 == 0 && d2 == 0) {
                String t1 = _o1.TermNo;
                String t2 = _o2.TermNo;

                try {
                    if (!GeneralUtils.isBlank(t1) && !GeneralUtils.isBlank(t2)) {
                        int term1 = Integer.parseInt(t1);
                        int term2 = Integer.parseInt(t2);
                        // Descending by term number; equal numbers give 0.
                        return term2 < term1 ? -1 : (term2 == term1 ? 0 : 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A non-numeric term number makes the pair compare as equal instead of failing
                    // the whole sort.
                    return 0;
                }
                return 0;
            }

            // Descending by date; equal dates give 0.
            return d2 < d1 ? -1 : (d2 == d1 ? 0 : 1);
        }
    }

    // Percent-encodes reserved and unsafe URL characters; other characters are kept as they are.
    private static String urlEncode(String input) {
        // Null input is returned as null. Otherwise a new string is built one character at a time.
        if (input != null) {
            StringBuilder resultStr = new StringBuilder(input.length());
            for (int i = 0; i < input.length(); i++) {
                char ch = input.charAt(i);
                switch (ch) {
                    case '"':
                    case '#':
                    case '&':
                    case '$':
                    case '+':
                    case ',':
                    case '/':
                    case ':':
                    case ';':
                    case '=':
                    case '?':
                    case '@':
                    case '`':
                    case ' ':
                    case '%':
                    case '<':
                    case '>':
                    case '[':
                    case '\\':
                    case ']':
                    case '^':
                    case '{':
                    case '}':
                    case '~':
                    case '|':
                        // Each listed character lies between 0x20 and 0x7E, so toHexString always
                        // gives two digits. For example, '#' becomes "%23", ' ' becomes "%20" and
                        // '~' becomes "%7E".
                        resultStr.append("%").append(Integer.toHexString(ch).toUpperCase(Locale.getDefault()));
                        break;

                    default:
                        resultStr.append(ch);
                        break;
                }
            }
            input = resultStr.toString();
        }
        return input;
    }
}
