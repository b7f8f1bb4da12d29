/*
 * Declares two methods for setting an empty view, one public and one internal.
 */
package net.taltaria.lottery.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public abstract void setEmptyView(View emptyView);

	public abstract void setEmptyViewInternal(View emptyView);

}
