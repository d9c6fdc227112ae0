/*
 * Narrows Tuple4 to non-null values: each getter and setter is overridden only to redeclare
 * @NonNull and delegates straight to Tuple4, so storage, equals and hashCode are inherited
 * unchanged.
 */
package com.jalladex.utils.tuple;

import android.support.annotation.NonNull;

/** Equivalent to Tuple4, but constructed with non-null values and declaring get1, get2, get3 and get4 as returning non-null values */
@SuppressWarnings("ConstantConditions")
public class Tuple4NN<T1, T2, T3, T4> extends Tuple4<T1, T2, T3, T4> {
	
	public Tuple4NN(@NonNull T1 value1, @NonNull T2 value2, @NonNull T3 value3, @NonNull T4 value4) {
		super(value1, value2, value3, value4);
	}
	
	@NonNull
	@Override
	public T1 getFirst() {
		return super.getFirst();
	}
	
	@NonNull
	@Override
	public T2 getSecond() {
		return super.getSecond();
	}
	
	@NonNull
	@Override
	public T3 get3() {
		return super.get3();
	}
	
	@NonNull
	@Override
	public T4 get4() {
		// The returned value is non-null only if callers respected the constructor and setter
		// annotations.
		return super.get4();
	}
	
	@Override
	public void setFirst(@NonNull T1 value1) {
		super.setFirst(value1);
	}
	
	@Override
	public void setSecond(@NonNull T2 value2) {
		super.setSecond(value2);
	}
	
	@Override
	public void set3(@NonNull T3 value3) {
		super.set3(value3);
	}
	
	@Override
	public void set4(@NonNull T4 value4) {
		super.set4(value4);
	}
	
}
