package com.jalladex.utils.tuple;

import android.support.annotation.Nullable;

import com.jalladex.utils.GeneralUtils;

/** Stores three values in the tuple.
 * <br/>
 * Note that all objects in this class can be null.
 */
public class Tuple3<T1, T2, T3> extends Pair<T1, T2> {
	
	@Nullable
	private T3  value3;
	
	
	public Tuple3(@Nullable T1 value1, @Nullable T2 value2, @Nullable T3 value3) {
		super(value1, value2);
		this.value3 = value3;
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null)
			return false;
		
		// Comparing a Tuple3 with a plain Pair gives false here, while the reverse comparison
		// can give true.
		if (!(obj instanceof Tuple3))
			return false;
		
		Tuple3<?, ?, ?> obj2 = (Tuple3<?, ?, ?>) obj;
		
		// The super call compares the first two values; this line adds the third.
		return super.equals(obj)
		       && GeneralUtils.equalsNullSafe(value3, obj2.value3);
	}
	
	@Nullable
	public T3 get3() {
		return value3;
	}
	
	@Override
	public int hashCode() {
		// Adds the third value's hash to the sum of the first two; a null value adds 0.
		return super.hashCode()
		       + (value3 == null ? 0 : value3.hashCode());
	}
	
	public void set3(@Nullable T3 value3) {
		this.value3 = value3;
	}
	
}
