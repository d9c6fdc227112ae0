package com.jalladex.utils.tuple;

import android.support.annotation.NonNull;

/** Equivalent to Pair, but constructed with non-null values and declaring get1 and get2 as returning non-null values */
@SuppressWarnings("ConstantConditions")
public class Tuple2NN<T1, T2> extends Pair<T1, T2> {
	
	/**
	 * The non-null contract is only declared by annotations; nothing checks it when the object is
	 * built or the values are set.
	 */
	public Tuple2NN(@NonNull T1 value1, @NonNull T2 value2) {
		super(value1, value2);
	}
	
	/**
	 * Narrows the inherited nullable return by annotation only; the value is the one passed in or
	 * set.
	 */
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
	 * Overridden only to declare the parameter as non-null for callers.
	 */
	@Override
	public void setFirst(@NonNull T1 value1) {
		super.setFirst(value1);
	}
	
	@Override
	public void setSecond(@NonNull T2 value2) {
		super.setSecond(value2);
	}
	
}
