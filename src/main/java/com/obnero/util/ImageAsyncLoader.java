/*
 * Loads images off the calling thread and hands them back through a Handler bound to the caller's
 * Looper. One executor runs every load. A map of soft references from URL to Drawable lets later
 * requests reuse a drawable until the garbage collector clears it. The context-based path
 * downloads into the app cache directory and decodes the file, while the ImageView path fetches
 * through ImageUtils. Both loadDrawable overloads create their Handler on the calling thread, so
 * they must be called on a thread that has a Looper, usually the main thread.
 */
package com.obnero.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageAsyncLoader {

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, ImageView imageView);
    }

    /**
     * Maps each URL to a soft reference; an entry whose referent was reclaimed, or was null to
     * begin with, counts as a miss and is loaded again. Worker threads write to it from their run
     * methods.
     */
    private HashMap<String, SoftReference<Drawable>> imageCache;
    private final String TAG = "Stone-ImageAsyncLoader";
    private ThreadPoolExecutor executor;
    private BlockingQueue<Runnable> queue;

    public ImageAsyncLoader() {
        imageCache = new HashMap<String, SoftReference<Drawable>>();
        queue = new LinkedBlockingQueue<Runnable>();
        // The queue is unbounded, so the executor never starts more than its one core thread and
        // loads run one at a time; the 180-second idle limit applies only to threads above the
        // core size.
        executor = new ThreadPoolExecutor(1, 50, 180, TimeUnit.SECONDS ,queue);
        Log.e(TAG, "ImageAsyncLoader()");
    }

    public interface ImageLoadCallback {
        public void imageLoaded(Drawable imageDrawable);
    }

    /**
     * Returns the cached drawable at once when its soft reference is still live; otherwise it
     * returns null and later delivers the result, possibly null, to imageLoadCallback on this
     * thread's Looper.
     */
    public Drawable loadDrawable(final Context context, final String imageUrl
    		,final ImageLoadCallback imageLoadCallback) {
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }

        // The Handler is created on the calling thread, so handleMessage runs there and the
        // callback can touch views.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                if (imageLoadCallback != null)
                    imageLoadCallback.imageLoaded((Drawable) message.obj);
            }

        };

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(context, imageUrl);
                // Even a null result is cached; the next call sees an empty reference and
                // downloads again.
                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));

                Message message = handler.obtainMessage();
                message.obj = drawable;
                handler.sendMessage(message);
            }
        });

        return null;
    }

    /**
     * Downloads into the cache dir named after the URL's last path segment, then decodes from that
     * file. Two URLs ending in the same name share one file; a failed download deletes its partial
     * file.
     */
    public Drawable loadImageFromUrl(Context context, String imageUrl) {
        BitmapDrawable drawable = null;
        try {
            if (TextUtils.isEmpty(imageUrl)) {
                return null;
            } else {
                // 获取图片名称
                String imageName = imageUrl.substring(imageUrl.lastIndexOf(File.separator) + 1);
                // 文件的全路径
                File file = new File(context.getCacheDir(), imageName);
                // 判断文件的目录是存在和否为目录
                if (!file.exists() && !file.isDirectory()) {
                    FileOutputStream output = null;
                    InputStream input = null;
                    try {
                        output = new FileOutputStream(file);
                        URL url = new URL(imageUrl);
                        input = url.openStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read reports the end of the stream.
                        while ((len = input.read(buffer, 0, buffer.length)) > 0) {
                            output.write(buffer, 0, len);
                        }
                    } catch (Exception e) {
                        // A failed download leaves no file behind, so the next load fetches it again.
                        file.delete();
                    } finally {
                        try {
                            output.close();
                            input.close();
                        } catch (IOException e) {
                            Log.e(TAG + "异常", e.getMessage(), e);
                        }
                    }
                }
                // 从本地途径获取图片对象
                if (file.isFile()) {
                    // 加载
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;

                    // Decodes the whole file at full size; decodeFile returns null for unreadable
                    // data, and the drawable then wraps no bitmap.
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());

                    drawable = new BitmapDrawable(bmp);
                }
            }
        } catch (Exception e) {
            Log.e(TAG + "异常：", e.getMessage(), e);
        }
        return drawable;
    }

    /**
     * Uses a two-pass decode: the first pass only fills outWidth and outHeight, and the second
     * decodes at the reduced sample size.
     */
    public Bitmap decodeScaledBitmapFromSdCard(String filePath, int reqWidth, int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Returns 1 when the image already fits both bounds. For example, an image 2000 wide and 1000
     * high with a 500 by 500 request gives a height ratio of 2 and a width ratio of 4, so
     * inSampleSize is 2 and the decode is 1000 by 500.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Fetches the bitmap through ImageUtils.getBitmap; any exception is logged and null is
     * returned.
     */
    public Drawable loadImageFromUrl(String imageUrl, boolean isRound) {
        // 根据传过来的imageUrl生成一个BitmapDrawable
        BitmapDrawable drawable = null;

        try {
            Bitmap bitmap = ImageUtils.getBitmap(imageUrl);
            drawable = new BitmapDrawable(bitmap);
        } catch (Exception e) {
            Log.e(TAG + "异常", e.toString());
        }
        return drawable;
    }

    /**
     * Starts an asynchronous load into imageView; a null result, or one with no positive intrinsic
     * width, leaves the view's current image in place.
     */
    public void setViewImage(ImageView imageView, String imageUrl) {
        loadDrawable(new ImageCallback() {

            @Override
            public void imageLoaded(Drawable imageDrawable, ImageView imageView) {

                if (imageDrawable != null && imageDrawable.getIntrinsicWidth() > 0) {
                    imageView.setImageDrawable(imageDrawable);
                }
            }

        }, imageView, imageUrl, false);
    }

    /**
     * Always returns null; the result, from cache or network, arrives in imageCallback on the
     * caller's Looper together with the same imageView.
     */
    public Drawable loadDrawable(final ImageCallback imageCallback, final ImageView imageView,
            final String imageUrl, boolean isRound) {

        // 初始化消息对象为更新UI做准备
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageView);
            }
        };

        // 为线程设置新的任务处理
        executor.execute(new ImageThread(handler, imageUrl, isRound));

        return null;
    }

    /**
     * Runs on the executor: it checks the cache, loads on a miss and posts the result to the
     * handler.
     */
    class ImageThread implements Runnable {
        private Handler handler;
        private String imageUrl;
        private boolean isRound = false;

        public ImageThread(Handler handler, String imageUrl, boolean isRound) {
            this.handler = handler;
            this.imageUrl = imageUrl;
            this.isRound = isRound;
        }

        public void run() {
            Drawable drawable = null;
            // 判断是否已经使用过该图片，如果使用过就读取缓存
            if (imageCache.containsKey(imageUrl)) {
                SoftReference<Drawable> softReference = imageCache.get(imageUrl);
                if (softReference.get() != null) {
                    drawable = softReference.get();
                }
            }
            // 新的图片或已被回收的图片需要重新加载
            if (drawable == null) {
                Drawable loadedDrawable = loadImageFromUrl(imageUrl, isRound);
                if (loadedDrawable != null) {
                    // Only non-null loads are cached, so a failed URL is retried on its next
                    // request.
                    imageCache.put(imageUrl, new SoftReference<Drawable>(loadedDrawable));
                }
                drawable = loadedDrawable;
            }
            // The message has what 0 and obj set to the drawable, which is null when loading
            // failed.
            Message message = handler.obtainMessage(0, drawable);
            handler.sendMessage(message);
        }
    }
}
