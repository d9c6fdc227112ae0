/*
 * Keeps one shared cache of enrollment data fetched through MWAPIEnrollment, storing each request
 * as a Future so a lookup is started once and then reused. The pull and load methods start or
 * reuse a Future and hand it to an EnrollmentTasks.FutureResultTask on the shared thread pool,
 * which passes the result to the callback. The get methods block on the stored Future instead,
 * returning null or an empty list when nothing is stored or the call throws. The pull and load
 * methods read configData.url directly, so setConfig must have supplied a non-null config first.
 * The selected term and class fields are state shared between screens, and reset discards the
 * whole cache.
 */
package com.jalladex.view.page.enrollment;

import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.AcadCareers;
import com.jalladex.middlewareapi.resource.Campuses;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.Institutions;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

class EnrollmentDataCache {

    /**
     * Source of the endpoint url that every request method except getInstitution reads.
     */
    @Nullable
    IntegrationConfigData configData;

    @Nullable
    private Future<Institutions> institutionLookup;

    @Nullable
    private Future<List<Campuses>> campuses;

    @Nullable
    private Future<List<Terms>> activeTerms;

    @Nullable
    private Future<List<Terms>> allTerms;

    /**
     * Keyed by term number; resetEnrollments removes an entry so the next pullEnrollments starts a
     * new request.
     */
    @Nullable
    private Map<String, Future<List<EnrollmentClass>>> classesByTerm;

    @Nullable
    ArrayAdapter<Terms> termAdapter;

    /**
     * Keyed by academic career code, with one stored request per code.
     */
    @Nullable
    private Map<String, Future<List<AcadCareers>>> acadCareersCache;

    @Nullable
    EnrollmentClass selectedSwapFromClass;

    @Nullable
    EnrollmentClass selectedSwapToClass;

    @Nullable
    EnrollmentClass selectedClass;

    @Nullable
    Terms selectedTerm;

    /**
     * Read only by getInstitution; setConfig updates it only when the new config carries a url.
     */
    @Nullable
    String url;

    // Set when cached classes of a term were dropped and need reloading
    boolean dirty;

    @Nullable
    JSONObject searchCriteria;

    /**
     * Private so that instances come only from getInstance.
     */
    private EnrollmentDataCache() {
    }

    /**
     * A null config, or a config without a url, leaves the previous url in place. Requests already
     * cached stay cached.
     */
    static void setConfig(@Nullable IntegrationConfigData config) {
        EnrollmentDataCache instance = getInstance();
        instance.configData = config;
        if (instance.configData != null && instance.configData.url != null) {
            instance.url = instance.configData.url;
        }
    }

    /**
     * Never starts a request. It waits on the stored Future and returns an empty list when there
     * is no map, no entry for the term, a null result or an exception.
     */
    @NonNull
    private List<EnrollmentClass> getCachedClasses(@NonNull String termNo) {
        if (classesByTerm == null) {
            return new ArrayList<>();
        }
        if (classesByTerm.get(termNo) == null) {
            return new ArrayList<>();
        }
        try {
            List<EnrollmentClass> data = classesByTerm.get(termNo)
                    .get();
            return (data == null ? new ArrayList<EnrollmentClass>() : data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Blocks through getCampuses. Campuses with a blank description are skipped, and for
     * duplicates the first wins: with two entries described "North", only the earlier one is kept.
     */
    @NonNull
    static Map<String, Campuses> getCampusMap() {
        List<Campuses> originalList = getInstance().getCampuses();
        if (originalList == null) {
            return new HashMap<>();
        }
        Map<String, Campuses> campusesMap = new HashMap<>();
        for (Campuses campuses : originalList) {
            String descr = campuses.CampusDescr;
            if (!GeneralUtils.isBlank(descr)) {
                if (!campusesMap.containsKey(descr)) {
                    campusesMap.put(descr, campuses);
                }
            }
        }
        return campusesMap;
    }

    /**
     * Volatile so the double-checked locking in getInstance cannot publish a partly built object
     * to another thread.
     */
    private static volatile EnrollmentDataCache instance = null;

    @NonNull
    static EnrollmentDataCache getInstance() {
        if (instance == null) {
            synchronized (EnrollmentDataCache.class) {
                if (instance == null) {
                    instance = new EnrollmentDataCache();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing while no term is selected.
     */
    void resetEnrollments() {
        if (selectedTerm == null) {
            return;
        }
        resetEnrollments(selectedTerm.TermNo);
    }

    /**
     * Blocks the calling thread, first on the institution lookup and then on the campus list. When
     * the url is missing it returns null without storing anything, so a later call tries again.
     */
    @Nullable
    List<Campuses> getCampuses() {
        if (campuses == null) {
            String institution = getInstitution();
            String url = configData == null ? null : configData.url;
            if (url == null) {
                return null;
            }
            campuses = MWAPIEnrollment.callCampusList(url, institution);
        }
        try {
            return campuses.get();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null term yields an empty list rather than null.
     */
    @NonNull
    List<EnrollmentClass> getEnrollments(@Nullable Terms term) {
        if (term == null) {
            return new ArrayList<>();
        }
        return getCachedClasses(term.TermNo);
    }

    /**
     * Same pattern as getCampuses, but cached per career code; a missing url returns null and
     * stores nothing.
     */
    @Nullable
    List<AcadCareers> getAcadCareers(@NonNull String acadCareer) {
        if (acadCareersCache == null) {
            acadCareersCache = new HashMap<>();
        }
        if (acadCareersCache.get(acadCareer) == null) {
            String url = configData == null ? null : configData.url;
            if (url == null) {
                return null;
            }
            acadCareersCache.put(acadCareer, MWAPIEnrollment.callAcadCareers(url, acadCareer));
        }
        try {
            return acadCareersCache.get(acadCareer).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches details for the class's own class number.
     */
    void pullClassDetail(@NonNull EnrollmentClass clazz, @Nullable ResultCallback<List<EnrollmentClass>> callback) {
        loadClassDetailsForSection(clazz, null, callback);
    }

    /**
     * A non-null classNo replaces clazz.classNo in the request. Results are not cached, so each
     * call sends a new request.
     */
    void loadClassDetailsForSection(@NonNull EnrollmentClass clazz,
                                    @Nullable String classNo,
                                    @Nullable ResultCallback<List<EnrollmentClass>> callback) {
        String url = configData.url;
        if (url == null) {
            if (callback != null) {
                callback.result(null);
            }
            return;
        }
        Future<List<EnrollmentClass>> future = MWAPIEnrollment.callClassesDetail(url,
                clazz.institution,
                clazz.termNo,
                classNo == null ? clazz.classNo : classNo,
                clazz.acadCareer);
        new EnrollmentTasks.FutureResultTask<>(future, callback).executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Active and all terms are cached separately; getTerms reads only the second, so it stays
     * empty until this has been called with active false.
     */
    void pullTerms(@Nullable ResultCallback<List<Terms>> callback, boolean active) {
        if (active) {
            if (activeTerms == null) {
                String url = configData.url;
                if (url == null) {
                    if (callback != null) {
                        callback.result(null);
                    }
                    return;
                }
                activeTerms = MWAPIEnrollment.callTerms(url, true);
            }
            new EnrollmentTasks.FutureResultTask<>(activeTerms, callback).executeOnExecutor(ThreadPool.getExecutor());
        }
        else {
            if (allTerms == null) {
                String url = configData.url;
                if (url == null) {
                    if (callback != null) {
                        callback.result(null);
                    }
                    return;
                }
                allTerms = MWAPIEnrollment.callTerms(url, false);
            }
            new EnrollmentTasks.FutureResultTask<>(allTerms, callback).executeOnExecutor(ThreadPool.getExecutor());
        }
    }

    /**
     * The Future is stored before its result arrives, so later calls for the same term share one
     * request. A request that failed stays stored until resetEnrollments removes it.
     */
    void pullEnrollments(@NonNull String termNo, @Nullable ResultCallback<List<EnrollmentClass>> resultCallback) {
        if (classesByTerm == null) {
            classesByTerm = new HashMap<>();
        }
        Future<List<EnrollmentClass>> future = classesByTerm.get(termNo);
        if (future == null) {
            String url = configData.url;
            if (url == null) {
                if (resultCallback != null) {
                    resultCallback.result(null);
                }
                return;
            }
            future = MWAPIEnrollment.callCurrentEnrollments(url, termNo);
            classesByTerm.put(termNo, future);
        }
        new EnrollmentTasks.FutureResultTask<>(future, resultCallback).executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Reads only what pullEnrollments already stored for the selected term.
     */
    @NonNull
    List<EnrollmentClass> getCurrentTermClasses() {
        if (selectedTerm == null) {
            return new ArrayList<>();
        }
        return getEnrollments(selectedTerm);
    }

    /**
     * Preloads the cache without a callback, so the result is kept only in the stored Future for a
     * later getAcadCareers.
     */
    void loadAcadCareers(@NonNull String acadCareer) {
        if (acadCareersCache == null) {
            acadCareersCache = new HashMap<>();
        }
        Future<List<AcadCareers>> future = acadCareersCache.get(acadCareer);
        if (future == null) {
            String url = configData.url;
            if (url == null) {
                return;
            }
            future = MWAPIEnrollment.callAcadCareers(url, acadCareer);
            acadCareersCache.put(acadCareer, future);
        }
        new EnrollmentTasks.FutureResultTask<>(future, null).executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Not cached: every call sends a new request.
     */
    void pullShoppingCart(@NonNull String termNo, @Nullable ResultCallback<List<EnrollmentClass>> callback) {
        String url = configData.url;
        if (url == null) {
            if (callback != null) {
                callback.result(null);
            }
            return;
        }
        Future<List<EnrollmentClass>> classes = MWAPIEnrollment.callShoppingCartList(url, termNo);
        new EnrollmentTasks.FutureResultTask<>(classes, callback).executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Uses the url field rather than configData.url. The Future is kept once created, so if it
     * throws, every later call also returns an empty string.
     */
    @NonNull
    String getInstitution() {
        if (institutionLookup == null) {
            institutionLookup = MWAPIEnrollment.callInstitutionDetails(url);
        }
        try {
            Institutions institution = institutionLookup.get();
            if (institution != null) {
                return institution.institution;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Without an existing map there is nothing to drop and dirty stays unchanged.
     */
    void resetEnrollments(@NonNull String termNo) {
        if (classesByTerm == null) {
            return;
        }
        classesByTerm.remove(termNo);
        dirty = true;
    }

    /**
     * Clears only the static reference. Callers still holding this object keep its data, and the
     * next getInstance builds an empty cache that needs setConfig again.
     */
    void reset() {
        instance = null;
    }

    /**
     * Never starts a request and returns an empty list when none is stored, the result is null or
     * the wait throws.
     */
    @NonNull
    List<Terms> getTerms() {
        if (allTerms == null) {
            return new ArrayList<>();
        }
        try {
            List<Terms> allTerms = this.allTerms.get();
            return allTerms == null ? new ArrayList<Terms>() : allTerms;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
