/*
 * Fetches an image URL on an AsyncTask and, back on the UI thread, sets the image on the given
 * ImageView.
 */
package lorvaria.sdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.github.kevinsawicki.http.HttpRequest;

/**
 * 后台加载网络图片并显示
 */
public class NormalLoadPictrue {

	public void getPicture(final String url, final ImageView view) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					HttpRequest request = HttpRequest.get(url).readTimeout(10000).connectTimeout(10000);
					if (request.ok()) {
						return BitmapFactory.decodeStream(request.stream());
					}
				} catch (Exception e) {
					// 加载失败,保持原样
				}
				// Errors, a non-OK status and data that cannot be decoded all end with null here,
				// so the view keeps its current image.
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && view != null) {
					view.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
