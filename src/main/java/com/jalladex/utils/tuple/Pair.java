package com.jalladex.utils.tuple;

import androidx.annotation.Nullable;

import com.jalladex.utils.GeneralUtils;

/** Simple class that embeds 2 objects of different classes. This can be used for instance when you want to use a complex key for a HashMap. */
public class Pair<T1, T2> {
	
	/**
	 * Fields are mutable, so a tuple used as a HashMap key must not be changed while it is stored.
	 */
	@Nullable
	private T1      value1;
	@Nullable
	private T2      value2;
	
	
	/**
	 * Either value may be null; both are stored as given.
	 */
	public Pair(@Nullable T1 value1, @Nullable T2 value2) {
		this.value1 = value1;
		this.value2 = value2;
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null)
			return false;
		
		// instanceof also accepts subclasses, so a Pair can equal a Tuple3 that has the same
		// first two values.
		if (!(obj instanceof Pair))
			return false;
		
		Pair<?, ?> obj2 = (Pair<?, ?>) obj;
		
		// Two pairs with nulls in the same places are equal, matching hashCode, which counts a
		// null as 0.
		return GeneralUtils.equalsNullSafe(value1, obj2.value1)
		       && GeneralUtils.equalsNullSafe(value2, obj2.value2);
	}
	
	@Nullable
	public T1 getFirst() {
		return value1;
	}
	
	@Nullable
	public T2 getSecond() {
		return value2;
	}
	
	@Override
	public int hashCode() {
		// A sum, so swapping equal-typed values gives the same hash, as in (a, b) and (b, a).
		return (value1 == null ? 0 : value1.hashCode()) + (value2 != null ? value2.hashCode() : 0);
	}
	
	/**
	 * Changing a value also changes hashCode, see the note on the fields.
	 */
	public void setFirst(@Nullable T1 value1) {
		this.value1 = value1;
	}
	
	public void setSecond(@Nullable T2 value2) {
		this.value2 = value2;
	}
	
}
