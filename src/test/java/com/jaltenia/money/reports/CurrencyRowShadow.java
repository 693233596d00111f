package com.jaltenia.money.reports;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaltenia.money.uielements.CurrencyRowInList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Work-around until the shared row_currency_in_list wraps its views in an inner RelativeLayout
 * (CurrencyRowInList narrows its view to the first child, which must be a ViewGroup): moves the
 * row's views into such a layout before the real initialize runs.
 */
@Implements(CurrencyRowInList.class)
public class CurrencyRowShadow extends org.robolectric.shadows.ShadowViewGroup {
	@RealObject
	CurrencyRowInList real;

	@Implementation
	protected void initialize() {
		ViewGroup root = ReflectionHelpers.getField(real, "view");
		if (!(root.getChildAt(0) instanceof ViewGroup)) {
			RelativeLayout inner = new RelativeLayout(root.getContext());
			while (root.getChildCount() > 0) {
				View v = root.getChildAt(0);
				root.removeViewAt(0);
				inner.addView(v);
			}
			root.addView(inner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		reflector(Row.class, real).initialize();
	}

	@ForType(CurrencyRowInList.class)
	interface Row {
		@Direct
		void initialize();
	}
}
