package com.jalladex.androidutils.view.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;

/**
 * Row holder kept in its root view's tag, so list rows can be recycled: the holder is built from
 * a source (activity, page...) and a parent, inflates {@link #getLayoutResId()}, and shows an item
 * through {@link #setViewHolderContent}.
 *
 * @param <S> what the holder is built from
 * @param <T> the item it shows
 */
public abstract class AbstractViewHolder<S, T> {

	@NonNull public final View rootView;

	protected AbstractViewHolder(S source, ViewGroup parent) {
		// inflateView and getLayoutResId run from this constructor, before the subclass's fields
		// are initialised.
		this.rootView = inflateView(source, parent);
		// getViewHolder reuses a row only while this tag is still the holder. Any other tag makes
		// it build a new holder.
		this.rootView.setTag(this);
	}

	@LayoutRes
	protected abstract int getLayoutResId();

	@NonNull
	protected abstract View inflateView(S source, ViewGroup parent);

	/** Shows the item; called for each (re)bind, so it must set every optional part. */
	public abstract void setViewHolderContent(T item);

	/**
	 * The holder of convertView when it was made by the same holder class, else a new holder
	 * (built by its (source, ViewGroup) constructor). A non-null item is shown in it.
	 */
	@NonNull
	public static <VH extends AbstractViewHolder<?, T>, T> VH getViewHolder(@NonNull Class<VH> holderClass, Object source, @Nullable ViewGroup parent, @Nullable View convertView, @Nullable T item) {
		VH holder = null;
		// Requires an exact class match. A holder of a subclass or superclass is not reused.
		if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass() == holderClass)
			holder = holderClass.cast(convertView.getTag());
		if (holder == null) holder = newHolder(holderClass, source, parent);
		// A null item leaves the holder showing what it showed before, such as a recycled row's
		// old item.
		if (item != null) holder.setViewHolderContent(item);
		return holder;
	}

	/** Same as {@link #getViewHolder}, returning the row view. */
	@NonNull
	public static <VH extends AbstractViewHolder<?, T>, T> View getViewHolderRootView(@NonNull Class<VH> holderClass, Object source, @Nullable ViewGroup parent, @Nullable View convertView, @Nullable T item) {
		return getViewHolder(holderClass, source, parent, convertView, item).rootView;
	}

	@NonNull
	private static <VH> VH newHolder(@NonNull Class<VH> holderClass, Object source, @Nullable ViewGroup parent) {
		for (Constructor<?> c : holderClass.getDeclaredConstructors()) {
			final Class<?>[] types = c.getParameterTypes();
			// A null source matches any first parameter type, and the second parameter must accept
			// a ViewGroup. The first match returned by getDeclaredConstructors wins.
			if (types.length == 2 && (source == null || types[0].isInstance(source)) && types[1].isAssignableFrom(ViewGroup.class)) {
				try {
					// Lets private and protected constructors be used, such as the protected ones
					// in this hierarchy.
					c.setAccessible(true);
					return holderClass.cast(c.newInstance(source, parent));
				}
				catch (Exception e) {
					throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
				}
			}
		}
		throw new IllegalStateException(holderClass.getName() + " has no (source, ViewGroup) constructor");
	}
}
