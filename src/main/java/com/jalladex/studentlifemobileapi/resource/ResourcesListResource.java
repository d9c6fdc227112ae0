/*
 * Wraps parsed resources so a whole list response travels as one AbstractResource, while also
 * acting as a List by forwarding every overridden List method to resourcesList. Writes through the
 * wrapper therefore change the very list given to the constructor. getList hands out an
 * independent ArrayList copy instead, and toJSONObject nests the elements under one "resources"
 * key.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of resources as one result (the body of a list request). It is also the list itself:
 * callers hand it on wherever a List of the resources is expected.
 */
public class ResourcesListResource<T extends AbstractResource> extends AbstractResource implements List<T> {

	/**
	 * Stored exactly as passed in rather than copied, so changes made through the wrapper or by
	 * the original holder are visible to both.
	 */
	@NonNull
	public final List<T> resourcesList;

	public ResourcesListResource(@Nullable List<T> resources) {
		super();
		// A null argument becomes a fresh empty ArrayList, which keeps every forwarding method
		// below free of null checks.
		this.resourcesList = resources == null ? new ArrayList<T>() : resources;
	}

	/** The list of a result, or null when there is no result (a failed request). */
	@Nullable
	public static <T extends AbstractResource> List<T> getList(@Nullable ResourcesListResource<? extends T> result) {
		// The copy lets callers add, remove or sort without touching the result. For example, a
		// result holding 3 resources gives a new 3-element list, and a null result gives null.
		return result == null ? null : new ArrayList<T>(result.resourcesList);
	}

	/** A list result is written as a JSON object holding the array under "resources". */
	@NonNull
	@Override
	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			// A JSONException is rethrown as IllegalStateException, so this method never returns a
			// partially filled object.
			obj.put("resources", resourceListToJSONArray(resourcesList));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return obj;
	}

	// ---- List<T>, backed by resourcesList ----

	@Override public int size() { return resourcesList.size(); }
	/**
	 * Each method here delegates straight to resourcesList, so support for add or remove, and any
	 * exception thrown, is whatever that list provides.
	 */
	@Override public boolean isEmpty() { return resourcesList.isEmpty(); }
	@Override public boolean contains(Object o) { return resourcesList.contains(o); }
	@NonNull @Override public Iterator<T> iterator() { return resourcesList.iterator(); }
	@NonNull @Override public Object[] toArray() { return resourcesList.toArray(); }
	@NonNull @Override public <A> A[] toArray(@NonNull A[] a) { return resourcesList.toArray(a); }
	@Override public boolean add(T t) { return resourcesList.add(t); }
	@Override public boolean remove(Object o) { return resourcesList.remove(o); }
	@Override public boolean containsAll(@NonNull Collection<?> c) { return resourcesList.containsAll(c); }
	@Override public boolean addAll(@NonNull Collection<? extends T> c) { return resourcesList.addAll(c); }
	@Override public boolean addAll(int index, @NonNull Collection<? extends T> c) { return resourcesList.addAll(index, c); }
	@Override public boolean removeAll(@NonNull Collection<?> c) { return resourcesList.removeAll(c); }
	@Override public boolean retainAll(@NonNull Collection<?> c) { return resourcesList.retainAll(c); }
	@Override public void clear() { resourcesList.clear(); }
	@Override public T get(int index) { return resourcesList.get(index); }
	@Override public T set(int index, T element) { return resourcesList.set(index, element); }
	@Override public void add(int index, T element) { resourcesList.add(index, element); }
	@Override public T remove(int index) { return resourcesList.remove(index); }
	@Override public int indexOf(Object o) { return resourcesList.indexOf(o); }
	@Override public int lastIndexOf(Object o) { return resourcesList.lastIndexOf(o); }
	@NonNull @Override public ListIterator<T> listIterator() { return resourcesList.listIterator(); }
	@NonNull @Override public ListIterator<T> listIterator(int index) { return resourcesList.listIterator(index); }
	@NonNull @Override public List<T> subList(int fromIndex, int toIndex) { return resourcesList.subList(fromIndex, toIndex); }

	@Override
	public boolean equals(Object o) {
		// Equal to any List holding the same elements in the same order, so a wrapper and a plain
		// ArrayList of the same resources compare equal.
		return o == this || (o instanceof List && resourcesList.equals(o));
	}

	@Override
	public int hashCode() {
		// Uses the wrapped list's hash, so equal lists hash alike as the List contract requires.
		return resourcesList.hashCode();
	}

}
