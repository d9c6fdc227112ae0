/*
 * Extends Tuple3 with a fourth nullable value, which is added to the inherited equality check and
 * hash sum of the first three values.
 */
package com.jalladex.utils.tuple;

import android.support.annotation.Nullable;

import com.jalladex.utils.GeneralUtils;

/** Stores four values in the tuple.
 * <br/>
 * Note that all objects in this class can be null.
 */
public class Tuple4<T1, T2, T3, T4> extends Tuple3<T1, T2, T3> {
	
	@Nullable
	private T4  value4;
	
	
	public Tuple4(@Nullable T1 value1, @Nullable T2 value2, @Nullable T3 value3, @Nullable T4 value4) {
		super(value1, value2, value3);
		this.value4 = value4;
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null)
			return false;
		
		// A Tuple4 compared with a plain Tuple3 gives false here, while the reverse comparison can
		// give true.
		if (!(obj instanceof Tuple4))
			return false;
		
		Tuple4<?, ?, ?, ?> obj2 = (Tuple4<?, ?, ?, ?>) obj;
		
		return super.equals(obj)
		       && GeneralUtils.equalsNullSafe(value4, obj2.value4);
	}
	
	@Nullable
	public T4 get4() {
		return value4;
	}
	
	@Override
	public int hashCode() {
		// A null fourth value adds 0, so a tuple (a, b, c, null) hashes like a Tuple3 (a, b, c).
		return super.hashCode()
		       + (value4 == null ? 0 : value4.hashCode());
	}
	
	public void set4(@Nullable T4 value4) {
		this.value4 = value4;
	}
	
}
