package net.taltaria.lottery.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.util.Constants;

import java.io.IOException;
import java.io.OutputStream;

public class ImageUtility {

	/** Loads the image at url into the view through AQuery, showing fallbackId if it fails. */
	public static void loadImage(ImageView imageView, String url, int targetWidth, int fallbackId, boolean memCache) {
		new AQuery(imageView).id(imageView).image(url, memCache, true, targetWidth, fallbackId);
	}

	/** Keeps a pending load from landing in the view; clearImage also empties the view. */
	public static void cancelAqueryLoad(ImageView imageView, boolean clearImage) {
		if (clearImage) {
			new AQuery(imageView).clear();
		} else {
			imageView.setTag(Constants.TAG_URL, null);
		}
	}

	/** Saves the bitmap as a JPEG in the gallery, the way a camera photo goes there; its Uri. */
	public static Uri addImageAsCamera(ContentResolver cr, Bitmap bitmap) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream out = cr.openOutputStream(uri);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return uri;
	}
}
