package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.listeners.ClickListener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a UI block shows. The block class is the type argument T (or, for params classes that do
 * not fix it, the class the params class is nested in).
 *
 * @param <T> the block these params are for
 */
public abstract class AbstractUIBParams<T extends AbstractUIB> {

	@NonNull protected final Context context;
	@Nullable ClickListener onClickListener;
	@Nullable @ColorInt Integer backgroundColor;
	@Nullable private Object associatedObject;

	protected AbstractUIBParams(@NonNull Context context) {
		this.context = context;
	}

	/** Click on the whole block. Returns these params, typed as the caller needs. */
	@SuppressWarnings("unchecked")
	public <S extends AbstractUIBParams<T>> S setOnClickListener(@Nullable ClickListener onClickListener) {
		this.onClickListener = onClickListener;
		// The cast is not checked at runtime, so S must be a type these params really are.
		return (S) this;
	}

	@Nullable
	public ClickListener getOnClickListener() {
		return onClickListener;
	}

	/** Background colour of the whole block (none by default). */
	@SuppressWarnings("unchecked")
	public <S extends AbstractUIBParams<T>> S setBackgroundColor(@ColorInt int color) {
		this.backgroundColor = color;
		return (S) this;
	}

	/** Keeps the data object the block shows, e.g. to find it again on click. */
	@SuppressWarnings("unchecked")
	public <S extends AbstractUIBParams<T>> S setAssociatedObject(@Nullable Object associatedObject) {
		this.associatedObject = associatedObject;
		return (S) this;
	}

	/** The object kept by {@link #setAssociatedObject}; null for null params. */
	@Nullable
	public static Object getAssociatedObject(@Nullable AbstractUIBParams<?> params) {
		return params == null ? null : params.associatedObject;
	}

	/** The block class that shows params of the given class. */
	@NonNull
	@SuppressWarnings("unchecked")
	static Class<? extends AbstractUIB> getUIBClass(@NonNull Class<?> paramsClass) {
		// Maps each superclass's type variables to what the class below bound them to.
		final Map<TypeVariable<?>, Type> bindings = new HashMap<>();
		Class<?> c = paramsClass;
		// Stops before AbstractUIBParams itself; its T is read when the previous class's
		// superclass is it.
		while (c != null && c != AbstractUIBParams.class) {
			final Type sup = c.getGenericSuperclass();
			if (sup instanceof ParameterizedType) {
				final ParameterizedType pt = (ParameterizedType) sup;
				final TypeVariable<?>[] vars = ((Class<?>) pt.getRawType()).getTypeParameters();
				final Type[] args = pt.getActualTypeArguments();
				for (int i = 0; i < vars.length; i++) {
					Type arg = args[i];
					while (arg instanceof TypeVariable && bindings.containsKey(arg)) arg = bindings.get(arg);
					bindings.put(vars[i], arg);
				}
				if (pt.getRawType() == AbstractUIBParams.class) {
					final Type t = bindings.get(AbstractUIBParams.class.getTypeParameters()[0]);
					// AbstractUIB itself or an unresolved variable falls through to the
					// enclosing-class search.
					if (t instanceof Class && AbstractUIB.class.isAssignableFrom((Class<?>) t) && t != AbstractUIB.class)
						return (Class<? extends AbstractUIB>) t;
					// A parameterized block type gives its raw class.
					if (t instanceof ParameterizedType) return (Class<? extends AbstractUIB>) ((ParameterizedType) t).getRawType();
				}
			}
			c = c.getSuperclass();
		}
		// Fallback: the nearest enclosing class that is a block.
		for (Class<?> e = paramsClass.getEnclosingClass(); e != null; e = e.getEnclosingClass())
			if (AbstractUIB.class.isAssignableFrom(e)) return (Class<? extends AbstractUIB>) e;
		// Thrown when neither step finds a block class.
		throw new IllegalArgumentException("No UI block class for " + paramsClass.getName());
	}
}
