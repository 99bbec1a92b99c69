/*
 * Shows pictures in ImageViews. load first checks a memory cache keyed by URL, target size and
 * crop flag. On a miss it shows the default picture and passes the work to a pool of three
 * threads. A worker decodes, resizes, caches and posts the result back to the main thread, where
 * it is shown only if the view's tag still holds the same key. The cache and pool are static and
 * shared by all instances; the default picture and size limits belong to each instance.
 */
package com.galvomex.unit.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures (http URLs or local files) into ImageViews off the UI thread, showing the
 * default picture meanwhile. Loaded pictures are kept in memory by URL and size.
 */
public class BitmapManager {
	/**
	 * Guarded by synchronizing on itself, because workers and the main thread both use it. Nothing
	 * here removes entries.
	 */
	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so results are set on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap defaultBmp;
	/**
	 * 0 means no limit: resize returns the picture unchanged when either bound is 0 or less.
	 */
	private int maxWidth;
	private int maxHeight;

	public BitmapManager(Bitmap def) {
		this(def, 0, 0);
	}

	/** Pictures larger than maxWidth x maxHeight are scaled down to fit. */
	public BitmapManager(Bitmap def, int maxWidth, int maxHeight) {
		this.defaultBmp = def;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	public void loadPic(Context context, String url, ImageView imageView) {
		load(url, imageView, maxWidth, maxHeight, false);
	}

	/** Crops the picture to width x height from its centre. */
	public void loadCutPic(Context context, String url, ImageView imageView, int width, int height) {
		load(url, imageView, width, height, true);
	}

	private void load(final String url, final ImageView imageView, final int width, final int height,
			final boolean cut) {
		// The size is part of the key, so the same URL loaded at two sizes is cached twice. For
		// example, a 100x80 crop of "a.jpg" is stored as "a.jpg#100x80c".
		final String key = url + "#" + width + "x" + height + (cut ? "c" : "");
		// The tag is set before any early return, so a later load on the same view replaces a
		// pending one.
		imageView.setTag(key);
		Bitmap bmp;
		synchronized (cache) {
			bmp = cache.get(key);
		}
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = resize(decode(url), width, height, cut);
				// On failure the default picture stays and nothing is cached, so the next load of
				// this key tries again.
				if (loaded == null)
					return;
				synchronized (cache) {
					cache.put(key, loaded);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled view may have been given another picture meanwhile.
						if (key.equals(imageView.getTag()))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private static Bitmap decode(String url) {
		try {
			if (url == null)
				return null;
			// Anything that does not start with "http" is read as a local file path.
			if (!url.startsWith("http"))
				return BitmapFactory.decodeFile(url);
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The download is read fully into memory before it is decoded from the byte array.
			RequestUrl.copy(in, out);
			in.close();
			byte[] bytes = out.toByteArray();
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap resize(Bitmap bmp, int width, int height, boolean cut) {
		if (bmp == null || width <= 0 || height <= 0)
			return bmp;
		if (cut) {
			// Cropping uses the larger scale so the picture covers the target, and takes a centred
			// region with the target's aspect ratio. Example: 400x300 to 100x100 gives a scale of
			// max(0.25, 0.333)=0.333, so a 300x300 region starting at x=50, y=0 is scaled to
			// 100x100. Small pictures are scaled up.
			float scale = Math.max((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
			int w = Math.min(bmp.getWidth(), Math.round(width / scale));
			int h = Math.min(bmp.getHeight(), Math.round(height / scale));
			Bitmap part = Bitmap.createBitmap(bmp, (bmp.getWidth() - w) / 2, (bmp.getHeight() - h) / 2, w, h);
			return Bitmap.createScaledBitmap(part, width, height, true);
		}
		// Fitting only scales down and keeps the aspect ratio. 800x600 into 400x400 gives a scale
		// of 0.5 and a 400x300 result; a picture that already fits comes back as it is.
		float scale = Math.min(1f, Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight()));
		if (scale >= 1f)
			return bmp;
		// max(1, ...) keeps a very thin picture from getting a side of zero.
		return Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
				Math.max(1, (int) (bmp.getHeight() * scale)), true);
	}
}
