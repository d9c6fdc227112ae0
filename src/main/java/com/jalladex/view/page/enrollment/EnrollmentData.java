/*
 * Holds one shared set of enrollment state: the middleware URL, cached Futures for the
 * institution, terms and campuses, per-term Futures for academic careers and enrollments, and the
 * user's current selections that the enrollment pages pass to each other. pullTerms and
 * pullEnrollments reuse a cached Future, while pullClassDetail and pullShoppingCart make a new one
 * on every call; all of them hand the Future to HandleListAsync on the thread pool, which reports
 * through the callback. The get methods block on the cached Future and turn failures into an empty
 * list or null. initInstance must run before any pull method, because those read configData.url
 * without checking configData for null.
 */
package com.jalladex.view.page.enrollment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;

import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.AcadCareers;
import com.jalladex.middlewareapi.resource.Campuses;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.Institutions;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.jalladex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Singleton storage of all Enrollment data
 * Must call initInstance() first if the contained data is requested
 */

class EnrollmentData {

	private static EnrollmentData INSTANCE;
	/**
	 * The second null check, made while holding the class lock, stops a thread that waited on the
	 * lock from replacing an instance another thread has just created.
	 */
	@NonNull static EnrollmentData getInstance() {
		if (INSTANCE == null) {
			synchronized (EnrollmentData.class) {
				if (INSTANCE == null) {
					INSTANCE = new EnrollmentData();
				}
			}
		}
		return INSTANCE;	
	}

	//------------------------------------------

	static void initInstance(@Nullable IntegrationConfigData configData) {
		// A null config, or one without a url, clears configData but keeps whatever value the url
		// field already had.
		final EnrollmentData inst = getInstance();
		inst.configData = configData;
		if(inst.configData!=null && inst.configData.url!=null){
			inst.url = inst.configData.url;
		}
	}
	
	//------------------------------------------

	@NonNull static Map<String, Campuses> buildCampusDescrMap() {
		final List<Campuses> items = getInstance().getCampuses();
		if (items == null) {
			return new HashMap<>();
		}

		final Map<String, Campuses> map = new HashMap<>();
		for (final Campuses campuses : items) {
			final String campusDescr = campuses.CampusDescr;
			if (Utils.isTrimmedStringNullOrEmpty(campusDescr) || map.containsKey(campusDescr)) {
				continue;
			}
			map.put(campusDescr, campuses);
		}
		return map;
	}

	//------------------------------------------

	@Nullable IntegrationConfigData configData;
	private Future<Institutions> futureInstitutions;
	private Future<List<Terms>> futureTerms;
	private Future<List<Campuses>> futureCampuses;
	/**
	 * One Future per term number, so each term's careers are fetched at most once while the entry
	 * stays in the map.
	 */
	private Map<String, Future<List<AcadCareers>>> futureTermAcadcareers;
	private Map<String, Future<List<EnrollmentClass>>> futureTermEnrollments;
	/**
	 * Only getInstitution reads this field; the other fetches read configData.url.
	 */
	String url;
	//------------------------------------------
	//Persistence
	@Nullable Terms selectedTerm;
	/**
	 * Shared so that every page's term spinner shows the same term list and positions.
	 */
	ArrayAdapter<Terms> termAdapter;

	JSONObject searchCriteria;
	EnrollmentClass selectedClass;
	EnrollmentClass selectedSwapFromClass;
	EnrollmentClass selectedSwapToClass;

	//if true, requires the enrollments list UI to refresh bc of an enroll action against the current term
	boolean isEnrollmentsUIRefreshRequired;
	
	//------------------------------------------
	private EnrollmentData() {}

	/**
	 * Clears only the static reference; anyone still holding the old instance keeps its data, and
	 * the next getInstance starts with empty caches.
	 */
	void reset() {
		INSTANCE = null;
	}

	/**
	 * Blocks until the terms fetch finishes. It gives an empty list before pullTerms has ever
	 * started a fetch, or when the fetch fails.
	 */
	@NonNull List<Terms> getTerms() {
		if (futureTerms == null) {
			return new ArrayList<>();
		}

		try {
			final List<Terms> terms = futureTerms.get();
			return terms!=null ? terms : new ArrayList<>();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	void pullTerms(@Nullable IAsyncCallback<List<Terms>> asyncCallback) {
		// The Future is kept once created, so later calls deliver the same cached result again. A
		// missing url reports null at once and caches nothing, so the next call tries again.
		if (futureTerms == null) {
			String url = configData.url;
			if(url==null) {
				if(asyncCallback!=null) {
					asyncCallback.onComplete(null);
				}
				return;
			}
			futureTerms = MWAPIEnrollment.callTerms(url, false);
		}

		new AbstractEnrollmentSubPage.HandleListAsync<>(futureTerms, asyncCallback).executeOnExecutor(ThreadPool.getExecutor());
	}

	/**
	 * Runs the fetch with no callback only to fill the cache that getAcadCareers later blocks on.
	 * It silently does nothing when there is no url.
	 */
	void prefetchAcadCareers(@NonNull String termNo) {
		if (futureTermAcadcareers == null) {
			futureTermAcadcareers = new HashMap<>();
		}

		if (futureTermAcadcareers.get(termNo) == null) {
			String url = configData.url;
			if (url == null) {
				return;
			}
			futureTermAcadcareers.put(termNo, MWAPIEnrollment.callAcadCareers(url, termNo));
		}

		new AbstractEnrollmentSubPage.HandleListAsync<>(futureTermAcadcareers.get(termNo), null)
				.executeOnExecutor(ThreadPool.getExecutor());
	}

	/**
	 * Run Future again
	 */
	void pullClassDetail(@NonNull EnrollmentClass ec, @Nullable IAsyncCallback<List<EnrollmentClass>> asyncCallback) {
		pullClassDetail(ec, null, asyncCallback);
	}

	/**
	 * Run Future again
	 */
	void pullClassDetail(@NonNull EnrollmentClass ec, @Nullable String classNo, @Nullable IAsyncCallback<List<EnrollmentClass>> asyncCallback) {
		// classNo, when given, replaces ec.classNo; institution, term and career still come from
		// ec.
		final String url = configData.url;
		if(url==null) {
			if(asyncCallback!=null) {
				asyncCallback.onComplete(null);
			}
			return;
		}
		final Future<List<EnrollmentClass>> futureClassDetail = MWAPIEnrollment.callClassesDetail(
				url, ec.institution, ec.termNo, classNo==null ? ec.classNo : classNo, ec.acadCareer);
		new AbstractEnrollmentSubPage.HandleListAsync<>(futureClassDetail, asyncCallback).executeOnExecutor(ThreadPool.getExecutor());
	}

	/**
	 * Run Future again
	 */
	void pullShoppingCart(@NonNull String cartKey, @Nullable IAsyncCallback<List<EnrollmentClass>> asyncCallback) {
		final String url = configData.url;
		if(url==null) {
			if(asyncCallback!=null) {
				asyncCallback.onComplete(null);
			}
			return;
		}
		// Not cached: each call fetches the cart for cartKey again.
		final Future<List<EnrollmentClass>> futureShoppingCart = MWAPIEnrollment.callShoppingCartList(url, cartKey);
		new AbstractEnrollmentSubPage.HandleListAsync<>(futureShoppingCart, asyncCallback).executeOnExecutor(ThreadPool.getExecutor());
	}

	void pullEnrollments(@NonNull String termNo, @Nullable IAsyncCallback<List<EnrollmentClass>> asyncCallback) {
		if (futureTermEnrollments == null) {
			futureTermEnrollments = new HashMap<>();
		}

		// A term's Future stays cached until resetEnrollments removes it.
		if (futureTermEnrollments.get(termNo) == null) {
			String url = configData.url;
			if(url==null) {
				if(asyncCallback!=null) {
					asyncCallback.onComplete(null);
				}
				return;
			}
			futureTermEnrollments.put(termNo, MWAPIEnrollment.callCurrentEnrollments(url, termNo));
		}

		new AbstractEnrollmentSubPage.HandleListAsync<>(futureTermEnrollments.get(termNo), asyncCallback).executeOnExecutor(ThreadPool.getExecutor());
	}

	void resetEnrollments() {
		if (selectedTerm == null) {
			return;
		}
		resetEnrollments(selectedTerm.TermNo);
	}

	void resetEnrollments(@NonNull String termNo) {
		// When nothing was ever pulled, the refresh flag is not set either.
		if (futureTermEnrollments == null) {
			return;
		}

		futureTermEnrollments.remove(termNo);
		isEnrollmentsUIRefreshRequired = true;
	}

	@NonNull List<EnrollmentClass> getEnrollments() {
		if (selectedTerm == null) {
			return new ArrayList<>();
		}

		return getEnrollments(selectedTerm);
	}

	@NonNull List<EnrollmentClass> getEnrollments(@Nullable Terms termsItem) {
		return termsItem==null ? new ArrayList<>() : getEnrollments(termsItem.TermNo);
	}

	/**
	 * Blocks until the term's fetch finishes; an empty list covers "never pulled" as well as a
	 * failed or null result.
	 */
	@NonNull private List<EnrollmentClass> getEnrollments(@NonNull String termNo) {
		if (futureTermEnrollments == null) {
			return new ArrayList<>();
		}

		if (futureTermEnrollments.get(termNo) == null) {
			return new ArrayList<>();
		}

		try {
			final List<EnrollmentClass> enrollItems = futureTermEnrollments.get(termNo).get();
			return enrollItems!=null ? enrollItems : new ArrayList<>();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	/**
	 * Unlike prefetchAcadCareers, this tolerates a null configData, and it answers null rather
	 * than an empty list. It shares the prefetch cache, so a prefetched term returns without a new
	 * request.
	 */
	@Nullable List<AcadCareers> getAcadCareers(@NonNull String termNo) {
		if (futureTermAcadcareers == null) {
			futureTermAcadcareers = new HashMap<>();
		}
		if (futureTermAcadcareers.get(termNo) == null) {
			String url = configData == null ? null : configData.url;
			if (url == null) {
				return null;
			}
			futureTermAcadcareers.put(termNo, MWAPIEnrollment.callAcadCareers(url, termNo));
		}

		try {
			return futureTermAcadcareers.get(termNo).get();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Nullable String getInstitution() {
		if (futureInstitutions == null) {
			// The Future is kept once made, so a failed institution fetch keeps returning null on
			// every later call.
			futureInstitutions = MWAPIEnrollment.callInstitutionDetails(url);
		}
		try {
			final Institutions institutions = futureInstitutions.get();
			if(institutions!=null) {
				return institutions.institution;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Nullable List<Campuses> getCampuses() {
		if (futureCampuses == null) {
			// On the first call this also blocks on the institution fetch. Nothing is cached when
			// the institution or url is missing, so the next call tries again.
			final String institution = getInstitution();
			final String url = configData == null ? null : configData.url;
			if (institution == null || url == null) {
				return null;
			}
			futureCampuses = MWAPIEnrollment.callCampusList(url, institution);
		}

		try {
			return futureCampuses.get();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
