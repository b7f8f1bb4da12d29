/*
 * A WebView whose only addition is the constructor used when inflating it from a layout.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The forum's web view.
 */
public class LiveWebView extends WebView {

	public LiveWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
