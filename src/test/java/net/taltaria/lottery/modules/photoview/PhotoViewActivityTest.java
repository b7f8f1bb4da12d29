/*
 * Robolectric tests for the photo preview activity. start() passes an image url list with start
 * position 5, then runs pending main-looper work. The first test swipes back one page, checks the
 * "n/total" index, and checks that share and save compress only the shown page's drawing cache.
 * The second checks that the back button, an empty list or no list at all close the screen.
 */
package net.taltaria.lottery.modules.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import net.taltaria.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

	private PhotoViewActivity start(ArrayList<String> images) {
		Intent intent = new Intent();
		if (images != null) {
			intent.putStringArrayListExtra(PhotoViewActivity.KEY_IMAGE_ARRAY, images);
			// Position 5 is past the three images; the first test expects "3/3", so the screen
			// starts on the last image.
			intent.putExtra(PhotoViewActivity.KEY_IMAGE_START_POSITION, 5);
		}
		PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
		// Runs work the activity posted during setup, so the pager and index text are ready when
		// the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ArrayList<String> images() {
		return new ArrayList<>(Arrays.asList("http://img.forum.example/1.jpg", "http://img.forum.example/2.jpg",
				"http://img.forum.example/3.jpg"));
	}

	/** The pager's page at the given position (pages lie side by side, one width apart). */
	private static View page(ViewGroup pager, int position) {
		// Matches pages by left edge, since page n lies at n times the pager width whatever its
		// child order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + position);
	}

	private static boolean compressed(Bitmap bitmap) {
		// Robolectric's shadow bitmap adds "compressed as" to its description when the bitmap is
		// compressed.
		return shadowOf(bitmap).getDescription().contains("compressed as");
	}

	@Test
	public void indexFollowsSwipeAndShareAndSaveUseTheImageShown() {
		PhotoViewActivity activity = start(images());
		TextView info = activity.findViewById(R.id.img_index_info);
		assertEquals("3/3", info.getText().toString());

		ViewGroup pager = activity.findViewById(R.id.hacky_viewpager);
		// The drag moves right by 280 px in 60 ms, which turns the pager back from page 3 to page
		// 2.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 100, 0));
		// Two frames after the fling: the last scroll step, then the page settles.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		assertEquals("2/3", info.getText().toString());

		// Each page keeps one drawing-cache bitmap; compressing one marks its description.
		Bitmap shown = page(pager, 1).getDrawingCache();
		Bitmap first = page(pager, 0).getDrawingCache();
		Bitmap last = page(pager, 2).getDrawingCache();
		for (int id = 1; id <= 2; id++) {
			// Gives the content resolver output streams for media entries 1 and 2, so images
			// written there during share and save have somewhere to go.
			shadowOf(activity.getContentResolver()).registerOutputStream(
					Uri.parse("content://media/external/images/media/" + id), new ByteArrayOutputStream());
		}
		activity.findViewById(R.id.bt_share).performClick();
		// Share starts a chooser; the intent it wraps carries the image stream.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(compressed(shown));
		activity.findViewById(R.id.ib_save).performClick();
		assertEquals("已经保存到相册", ShadowToast.getTextOfLatestToast());
		// Neither neighbouring page was compressed, so share and save used only the page on
		// screen.
		assertFalse(compressed(first) || compressed(last));

		// A tap anywhere on the whole page closes the preview.
		activity.findViewById(R.id.fl_wholepage).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backButtonOrNoImagesCloseThePreview() {
		PhotoViewActivity activity = start(images());
		activity.findViewById(R.id.bt_back).performClick();
		assertTrue(activity.isFinishing());
		// Without images there is nothing to show, so both an empty list and a missing extra
		// finish the activity right away.
		assertTrue(start(new ArrayList<String>()).isFinishing());
		assertTrue(start(null).isFinishing());
	}
}
