package com.elrezo.imageloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.elrezo.helpers.EncryptionDecryptionHelper;

/**
 * Loads the grid thumbnails off the main thread and sets each on its ImageView, unless the view
 * has been recycled for another item in the meantime. Loaded thumbnails are cached by path.
 */
public class MyImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(60);

	private final Handler handler = new Handler(Looper.getMainLooper());

	public MyImageLoader(Context context) {
	}

	private interface Loader {
		Bitmap load();
	}

	private void display(final ImageView imageView, final String key, final Loader loader) {
		imageView.setTag(com.bgi.magiccode.R.id.thumbImage, key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loader.load();
				if (bitmap == null)
					return;
				cache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(imageView.getTag(com.bgi.magiccode.R.id.thumbImage)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/** A photo file on the phone, scaled down to about size pixels. */
	public void displayImage(final String path, ImageView imageView, final int size, String type) {
		display(imageView, type + path, new Loader() {
			public Bitmap load() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sample = 1;
				while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
					sample *= 2;
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
				return BitmapFactory.decodeFile(path, options);
			}
		});
	}

	/** A hidden photo, decrypted from the app's folder. */
	public void displayImage(ImageView imageView, final String encryptedPath, final int size) {
		display(imageView, encryptedPath, new Loader() {
			public Bitmap load() {
				return EncryptionDecryptionHelper.decryptAndGet(encryptedPath, size);
			}
		});
	}

	/** A video's thumbnail: the one given, else one made from the file. */
	public void displayVideoThumbnail(ImageView imageView, String videoPath, long videoId, int size, Bitmap thumbnail, String type) {
		displayVideoThumbnail(videoPath, imageView, size, type, thumbnail, type);
	}

	public void displayVideoThumbnail(final String videoPath, ImageView imageView, int size, String type, final Bitmap thumbnail, String kind) {
		display(imageView, kind + videoPath, new Loader() {
			public Bitmap load() {
				return thumbnail != null ? thumbnail : ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
			}
		});
	}
}
