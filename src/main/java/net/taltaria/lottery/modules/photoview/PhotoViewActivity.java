/*
 * Shows a full-screen, swipeable preview of a list of image paths passed in through the launching
 * Intent, starting at a given page, with a "current/total" counter. The pager adapter builds one
 * PhotoView per page and records the page currently shown in tempPhotoView. The share and save
 * buttons act on that view's drawing cache, and tapping the page or the back button closes the
 * screen.
 */
package net.taltaria.lottery.modules.photoview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.ImageUtility;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.widget.photoview.HackyViewPager;
import net.taltaria.lottery.widget.photoview.PhotoView;

/**
 * 文件描述： 图片预览主界面
 */
public class PhotoViewActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private HackyViewPager mViewPager;
	private TextView imgIndexInfo;
	private ArrayList<String> mImages;
	private Animation imgIndexShowAnim;
	private Button backButton;
	private Button shareButton;
	private Button saveButton;
	private FrameLayout wholePage;
	public static final String KEY_IMAGE_ARRAY = "key_image_array";
	public static final String KEY_IMAGE_START_POSITION = "key_image_start_position";

	/**
	 * Set by the adapter's setPrimaryItem; stays null until the pager has shown a page, and while
	 * it is null, share and save do nothing with an image.
	 */
	private PhotoView tempPhotoView;

	/***
	 * @description 启动图片预览
	 */
	public static boolean start(Context context, ArrayList<String> imgsPath, int startShowPosition) {
		// Returns false without launching when the context or list is null; startShowPosition is
		// passed on unchecked and is only clamped later for the counter text.
		if (context == null || imgsPath == null) {
			return false;
		}
		Intent intent = new Intent(context, PhotoViewActivity.class);
		intent.putStringArrayListExtra(KEY_IMAGE_ARRAY, imgsPath);
		intent.putExtra(KEY_IMAGE_START_POSITION, startShowPosition);
		context.startActivity(intent);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoview);
		mViewPager = (HackyViewPager) findViewById(R.id.hacky_viewpager);
		imgIndexInfo = (TextView) findViewById(R.id.img_index_info);

		wholePage = (FrameLayout) findViewById(R.id.fl_wholepage);
		// A tap anywhere on the root layout closes the preview.
		wholePage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoViewActivity.this.finish();
			}
		});

		backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoViewActivity.this.finish();
			}
		});

		shareButton = (Button) findViewById(R.id.bt_share);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The subject and link default to one site's values and are replaced when the
				// app's package name starts with the bbs prefix.
				String title = "示例网";
				String text = "http://www.site.example";
				String packName = CommonUtil.getPackname(PhotoViewActivity.this);
				if (packName != null && packName.startsWith("net.taltaria.bbs")) {
					title = "示例论坛";
					text = "http://h5.bbs.site.example";
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				Uri imageUri = null;
				// Writes the current page's drawing cache into the MediaStore image table to get a
				// shareable content URI; if there is no cache or the insert returns null, a
				// text-only share is sent instead.
				if (tempPhotoView != null && tempPhotoView.getDrawingCache() != null) {
					String uri_string = MediaStore.Images.Media.insertImage(getContentResolver(), tempPhotoView.getDrawingCache(), null,
							null);
					if (uri_string != null) {
						imageUri = Uri.parse(uri_string);
					}
				}
				if (imageUri != null) {
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					shareIntent.setType("image/*");
				} else {
					shareIntent.setType("text/plain");
				}
				// The link goes into both the sms_body extra and EXTRA_TEXT, so both SMS apps and
				// generic share targets receive it.
				shareIntent.putExtra("sms_body", text);
				if (title != null) {
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				}
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				PhotoViewActivity.this.startActivity(Intent.createChooser(shareIntent, "分享一下"));
			}
		});

		saveButton = (Button) findViewById(R.id.ib_save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no current page or no drawing cache, the tap is ignored silently, with no
				// toast.
				if (tempPhotoView != null && tempPhotoView.getDrawingCache() != null) {
					ContentResolver cr = getContentResolver();
					try {
						// The URI returned by ImageUtility.addImageAsCamera becomes the data of a
						// media-scanner broadcast, so the gallery picks up the saved image.
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ImageUtility.addImageAsCamera(cr,
								tempPhotoView.getDrawingCache()));
						sendBroadcast(scanIntent);
						Utils.Toast(PhotoViewActivity.this, "已经保存到相册");
					} catch (Exception e) {
						Log.d("save picture: ", String.valueOf(e.getMessage()));
						// On failure, the message tells a missing external storage apart from any
						// other error.
						boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
						if (!sdCardExist) {
							Utils.Toast(PhotoViewActivity.this, "没有SD卡，不能保存图片到相册");
						} else {
							Utils.Toast(PhotoViewActivity.this, "保存图片到相册失败");
						}
					}
				}
			}
		});

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
			return;
		}

		Serializable imagesObj = bundle.getSerializable(KEY_IMAGE_ARRAY);
		// Any non-ArrayList extra calls finish() without returning; mImages then stays null, so
		// the check below returns.
		if (imagesObj instanceof ArrayList<?>) {
			mImages = (ArrayList<String>) imagesObj;
		} else {
			finish();
		}

		if (mImages == null || mImages.size() <= 0) {
			finish();
			return;
		}

		// Defaults to 0 when the start-position key is absent.
		final int position = bundle.getInt(KEY_IMAGE_START_POSITION);

		// Set up ViewPager and backing adapter
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new SamplePagerAdapter(mImages));
		mViewPager.setCurrentItem(position, false);
		// Keeps every page alive off screen, so swiping back never reloads an image. With one
		// image the limit is 0, which ViewPager raises to its minimum of 1.
		mViewPager.setOffscreenPageLimit(mImages.size() - 1);
		showImgIndexInfo(position, false);// false 不使用动画
	}

	/***
	 * @description 设置图片顺序信息
	 */
	private void showImgIndexInfo(int index, boolean useAnim) {
		// Converts a 0-based index to a 1-based count clamped to 1..total. For example, index 4
		// with 3 images gives 5, which is clamped to 3 and shown as "3/3".
		int cIndex = index + 1;
		final int total = mImages.size();
		if (cIndex <= 0) {
			cIndex = 1;
		} else if (cIndex > total) {
			cIndex = total;
		}
		imgIndexInfo.setText(cIndex + "/" + total);
		if (useAnim) {
			imgIndexInfo.startAnimation(getImgIndexInfoShowAnim());
		}
	}

	/**
	 * 
	 * @description 获取图片序号显示动画
	 */
	private Animation getImgIndexInfoShowAnim() {
		// Loaded on first use and then reused for every later call.
		if (imgIndexShowAnim == null) {
			imgIndexShowAnim = AnimationUtils
					.loadAnimation(this, R.anim.img_index_show);
		}
		return imgIndexShowAnim;
	}

	/**
	 * Required by View.OnClickListener but never registered; each button has its own listener.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * ViewPager 的PagerAdapter，将图片列表转换成所需页面
	 * 。
	 * 
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private final List<String> images;

		public SamplePagerAdapter(List<String> imagePaths) {
			images = imagePaths;
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PhotoView whose image loads asynchronously, with a placeholder
			// shown until it arrives.
			PhotoView photoView = new PhotoView(container.getContext());
			String imagePath = images.get(position);
			ImageUtility.loadImage(photoView, imagePath, 0, R.drawable.placeholder, false);
			container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return photoView;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Called by ViewPager for the page in view, which keeps tempPhotoView pointing at what
			// share and save will use.
			tempPhotoView = (PhotoView) object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PhotoView photoView = (PhotoView) object;
			// Cancels any pending load for this view before removing it, so a late result does not
			// target a detached view.
			ImageUtility.cancelAqueryLoad(photoView, true);
			container.removeView(photoView);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * 当ViewPager选中的页面发生变化时的处理
	 **/
	public void onPageSelected(int position) {
		// Updates the counter without animation on every page change.
		showImgIndexInfo(position, false);
	}

}
