package com.jalladex.utils.tuple;

import android.support.annotation.NonNull;

/** Equivalent to Tuple3, but constructed with non-null values and declaring get1, get2 and get3 as returning non-null values */
@SuppressWarnings("ConstantConditions")
public class Tuple3NN<T1, T2, T3> extends Tuple3<T1, T2, T3> {
	
	/**
	 * Non-null is declared only through annotations and is not checked at run time.
	 */
	public Tuple3NN(@NonNull T1 value1, @NonNull T2 value2, @NonNull T3 value3) {
		super(value1, value2, value3);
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
	
	/**
	 * Same value as Tuple3.get3(); only the nullability annotation differs.
	 */
	@NonNull
	@Override
	public T3 get3() {
		return super.get3();
	}
	
	@Override
	public void setFirst(@NonNull T1 value1) {
		super.setFirst(value1);
	}
	
	@Override
	public void setSecond(@NonNull T2 value2) {
		super.setSecond(value2);
	}
	
	/**
	 * Overridden only to mark the parameter as non-null.
	 */
	@Override
	public void set3(@NonNull T3 value3) {
		super.set3(value3);
	}
	
}
