/*
 * Lays out a header label, the subclass's view taking the spare height and a footer label, with
 * both labels at zero height until shown. onInterceptTouchEvent claims a gesture once it moves
 * past the touch slop in a direction the subclass reports ready. onTouchEvent then grows the
 * matching label with the finger. On release past mHeaderHeight it calls refresh, which holds the
 * label at that height, marks refreshing and calls the listeners. onRefreshComplete must follow to
 * collapse the labels and allow the next pull.
 */
package net.taltaria.lottery.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view T between a header (pull down at its top) and a footer (pull up at its end,
 * Mode BOTH): pulled past the header height and released, it refreshes and calls the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_START, BOTH
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private float mStartY;
	// 1 while pulling down, -1 while pulling up, 0 otherwise.
	private int mPull;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels, for example 120 at density 2.0; it is the drag needed to refresh and
		// the label's height while refreshing.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = newLabel(context);
		mFooter = newLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader);
		// Height 0 with weight 1 gives the content all the space left after the labels.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter);
	}

	private static TextView newLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * Shows the refreshing header and calls the listener as a pull down does (doScroll is not used).
	 */
	public final void setRefreshing(boolean doScroll) {
		refresh(1);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mPull = 0;
		show(mHeader, 0, "");
		show(mFooter, 0, "");
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mPull = 0;
		} else if (mPull == 0 && !mRefreshing) {
			float dy = ev.getY() - mStartY;
			if (dy > mTouchSlop && isReadyForPullStart()) {
				// Example: with a 16 px slop, moving 20 px down on a view at its top starts a pull
				// down.
				mPull = 1;
			} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
				mPull = -1;
			}
		}
		return mPull != 0;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		if (!onInterceptTouchEvent(ev)) {
			// Claiming ACTION_DOWN keeps the gesture's later events coming here, so a pull can
			// still start from them.
			return ev.getAction() == MotionEvent.ACTION_DOWN;
		}
		// Measured from the down point, slop included; for example, with a 120 px header, 130 px
		// of drag shows the past-height text.
		int distance = (int) Math.abs(ev.getY() - mStartY);
		boolean past = distance >= mHeaderHeight;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			show(mPull > 0 ? mHeader : mFooter, distance, past ? "松开刷新" : mPull > 0 ? "下拉刷新" : "上拉加载");
		} else if (ev.getAction() == MotionEvent.ACTION_UP && past) {
			refresh(mPull);
		} else if (ev.getAction() != MotionEvent.ACTION_DOWN) {
			// Reached on cancel or on a release short of the header height: the labels collapse
			// and the pull resets.
			onRefreshComplete();
		}
		return true;
	}

	private void refresh(int pull) {
		mRefreshing = true;
		mPull = 0;
		show(pull > 0 ? mHeader : mFooter, mHeaderHeight, "正在刷新…");
		// With both listener kinds set, each is called for one refresh.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
		if (mOnRefreshListener2 != null) {
			if (pull > 0) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private static void show(TextView label, int height, String text) {
		label.setText(text);
		label.getLayoutParams().height = height;
		label.requestLayout();
	}
}
