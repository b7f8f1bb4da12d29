/*
 * checkDownload shows the offer dialog, and confirming it calls download. download streams the
 * file on an AsyncTask into the app's external files directory behind a non-cancellable progress
 * bar, then opens it with the installer's view intent or shows a failure toast. The constructor's
 * context is used for the file path, the toast and the installer start, and the activity only for
 * the two dialogs.
 */
package net.taltaria.lottery.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.taltaria.lottery.type.SoftwareUpdate;
import net.taltaria.lottery.utils.Utils;

/**
 * Offers a new version of the app (a forced one can't be declined), downloads it with a progress
 * dialog and hands the file to the package installer.
 */
public class DownloadManager {

	private final Context context;
	private final boolean force;

	public DownloadManager(Context context, boolean force) {
		this.context = context;
		this.force = force;
	}

	public void checkDownload(final SoftwareUpdate update, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("发现新版本" + update.getAndroid_softname())
				.setMessage(update.getAndroid_updata_description())
				.setCancelable(!force)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(update.getAndroid_download_url(), activity);
					}
				});
		// A forced update has no decline button and, with setCancelable(!force), ignores back, so
		// updating is the only way out.
		if (!force) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	private void download(final String url, Activity activity) {
		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setTitle("正在下载新版本");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setCancelable(false);
		progress.show();
		// Each download writes the same update.apk, replacing an earlier one.
		final File file = new File(context.getExternalFilesDir(null), "update.apk");
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int done = 0;
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						done += n;
						// Content length is -1 when the server doesn't send it, and then the bar
						// stays at 0; otherwise, for example, 3,000,000 of 6,000,000 bytes shows
						// 50.
						if (length > 0) {
							publishProgress(done * 100 / length);
						}
					}
					out.close();
					in.close();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progress.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean done) {
				progress.dismiss();
				if (done) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// The flag lets the installer start even when the stored context is not an
					// activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					Utils.Toast(context, "下载失败，请稍后重试");
				}
			}
		}.execute();
	}
}
