/*
 * Loads images for ImageViews from URLs and other sources through a list of loaders, saves each
 * one in a file named by the MD5 of its url, decodes it downsampled to the view or screen size,
 * and shows it on the main thread. display() first looks in memoryCache and in the in-use drawable
 * map, then in a fresh cache file, and otherwise hands the url to the first loader that accepts
 * it. viewUrls and urlViews are shared by display and DisplayTask: requests for a url already
 * loading join that load, and a reused view only receives the image if its latest url still
 * matches. Copies of a CacheDrawable share one reference count, and when the last copy is
 * finalized its bitmap moves to memoryCache. display must be called on the main thread.
 */
package com.solrenor.brother.image;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Image loader with a bitmap memory cache and a drawable cache,
 * backed by cache files on disk.
 */
public class ImageLoader2 {
    // bitmaps of drawables that are no longer in use
    static MemoryCache memoryCache;
    // drawables currently in use
    private static final DiskCache diskCache = DiskCache.getInstance();
    /**
     * Ends with "/" and is joined directly to md5(url). initCacheDir sets it on its first call and
     * never changes it afterwards.
     */
    private static String cacheDir;// 缓存位置

    /**
     * Created lazily by display on the first request that has a url. DownloadCallback posts
     * progress through it, so that first display must run before any load.
     */
    private static Handler mainHandler;
    /**
     * Filled once from the default display. The screen size is the decode target whenever the view
     * has not been laid out yet.
     */
    private static DisplayMetrics displayMetrics;
    // 是否先只解析图片高宽，以计算缩放比例
    private static boolean decodeBoundsEnabled = true;

    // Keep ImageView and Url Mapping
    private static final ConcurrentHashMap<ImageView, String> viewUrls = new ConcurrentHashMap<>(); // image view -> url mapping
    /**
     * A non-empty list for a url means a load is in flight, so later requests only add their view
     * to it. The entry is removed by DisplayTask.deliverBitmap, or when a loader throws.
     */
    private static final ConcurrentHashMap<String, ArrayList<ImageView>> urlViews = new ConcurrentHashMap<>(); // url->image view mapping

    // 线程池，多余的线程，闲置60s
    private static final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    /**
     * Holds the bitmap of each live CacheDrawable. It is added in the constructor and removed by
     * discard and by the last finalize.
     */
    private static final HashSet<Bitmap> activeBitmaps = new HashSet<>();

    private static final UrlLoader urlLoader = new UrlLoader();
    private static final FileLoader fileLoader = new FileLoader();
    private static final ResourceLoader resourceLoader = new ResourceLoader();
    private static final ContentLoader contentLoader = new ContentLoader();
    private static final AssetLoader assetLoader = new AssetLoader();
    /**
     * display walks this list in order and uses the first loader whose accepts() returns true, so
     * the order below decides which loader wins when more than one accepts a url.
     */
    private static final ArrayList<Loader> loaders = new ArrayList<>();

    static {
        loaders.add(urlLoader);
        loaders.add(resourceLoader);
        loaders.add(fileLoader);
        loaders.add(contentLoader);
        loaders.add(assetLoader);
    }

    /**
     * Integer.MAX_VALUE means the file never goes stale. Otherwise a file modified at time T with
     * the default 259200000 ms stays fresh until T plus three days.
     */
    private static boolean isFresh(File file, long cacheDuration) {
        return cacheDuration == Integer.MAX_VALUE || System.currentTimeMillis() < file.lastModified() + cacheDuration;
    }


    /**
     * 删除过期的缓存
     *
     * @param context
     * @param cacheDuration 缓存过期时间
     */
    public static void trimCache(Context context, long cacheDuration) {

        // trimCache builds both paths itself instead of using cacheDir, so it covers both
        // directories. Each path ends with "/", so a file name can be appended directly.
        String externalCacheDir = getExternalCacheDirPath(context);//扩展卡缓存目录
        String internalCacheDir = getInternalCacheDir(context);//内部缓存目录

        //先删除扩展卡缓存
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(externalCacheDir);

            // A missing external directory is created and the method returns at once, so the
            // internal directory is not trimmed in that call.
            if (!file.exists()) {
                file.mkdirs();
                return;
            }

            String[] cacheFiles = file.list();
            if (cacheFiles != null && cacheFiles.length > 0) {
                for (String fileName : cacheFiles) {
                    File file2 = new File(externalCacheDir + fileName);
                    // A file is deleted once the current time passes its last-modified time plus
                    // cacheDuration.
                    if ((System.currentTimeMillis() > (file2.lastModified() + cacheDuration))) {
                        file2.delete();
                    }
                }
            }
        }

        //再删除内部缓存
        File file = new File(internalCacheDir);

        if (!file.exists()) {
            file.mkdirs();
            return;
        }

        String[] cacheFiles = file.list();

        // A null listing (an I/O error) and an empty directory both end the trim here.
        if (cacheFiles == null || cacheFiles.length <= 0) {
            return;
        }

        for (String fileName : cacheFiles) {
            File file2 = new File(internalCacheDir + fileName);
            if ((System.currentTimeMillis() > (file2.lastModified() + cacheDuration))) {
                file2.delete();
            }
        }

    }

    /**
     * Runs the task on the same cached thread pool that decodes cache files.
     */
    public static void execute(Runnable task) {
        executor.execute(task);
    }


    /**
     * 获得内部缓存目录， 保存到内部存储，应用卸载后会被删除
     *
     * @param context
     * @return
     */
    private static String getInternalCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/zimageloader/";
    }

    /**
     * 设置缓存目录
     *
     * @param context
     *
     * @return 缓存目录
     */
    private static String initCacheDir(Context context) {
        // The directory is chosen only on the first call: external if storage is mounted then,
        // otherwise internal. Later changes in storage state do not switch it.
        if (cacheDir == null) {

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {// 判断是否有扩展卡
                cacheDir = getExternalCacheDirPath(context);
            } else {// 没有扩展卡
                cacheDir = getInternalCacheDir(context);
            }
        }

        if (cacheDir != null) {
            File cacheF = new File(cacheDir);

            // Checked on every call because display calls this for each request, so a deleted
            // directory is recreated before the next file is written.
            if (!cacheF.exists()) {
                cacheF.mkdirs();
            }
        }

        return cacheDir;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static String getCacheDirPath() {
        return cacheDir;
    }

    public static String getCacheFilePath(Context context, String url) {
        if (cacheDir == null) {
            initCacheDir(context);
        }
        // Same name that display builds, so a caller can find the file a load wrote for this url.
        String path = cacheDir + md5(url);
        return path;
    }

    /**
     * The in-use drawable map is checked first. memoryCache is consulted only when no drawable is
     * registered for the url, and unlike display this lookup leaves the bitmap in memoryCache.
     */
    public static Bitmap getCachedBitmap(String url) {
        if (diskCache.get(url) != null) {
            if (diskCache.get(url) instanceof BitmapDrawable) {
                return ((BitmapDrawable) diskCache.get(url))
                        .getBitmap();
            }

        } else if (memoryCache != null && memoryCache.get(url) != null) {
            return memoryCache.get(url);

        }
        return null;
    }


    public static ImageRequest newRequest(Context context) {
        ImageRequest request = new ImageRequest(context);
        return request;
    }

    public static void display(final ImageRequest request) {
        if (request == null) {
            return;
        }


        // Off the main thread the request is dropped without any callback, since the views, maps
        // and handler below are only touched from the main thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            return;
        }

        initCacheDir(request.context);

        // With no url the placeholder is shown. Removing the view's pending url means a load still
        // running for this view will skip it on delivery.
        if (request.url == null || request.url.length() == 0) {

            if (request.imageView != null) {
                viewUrls.remove(request.imageView);
                request.imageView.setImageDrawable(request.getDrawable());
            }

            return;
        }

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();

            WindowManager wmManager = (WindowManager) request.context.getSystemService(Context.WINDOW_SERVICE);
            wmManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        int targetWidth;
        int targetHeight;

        // the view has been rendered
        if (request.imageView != null && request.imageView.getWidth() > 0) {
            targetWidth = request.imageView.getWidth();
        } else {
            // the view is not rendered, use screen width as target width
            targetWidth = displayMetrics.widthPixels;
        }

        // the view has been rendered
        if (request.imageView != null && request.imageView.getHeight() > 0)
            targetHeight = request.imageView.getHeight();
        else {
            // the view is not rendered, use screen height as target height
            targetHeight = displayMetrics.heightPixels;
        }

        final String path = cacheDir + md5(request.url);

        final File cacheFile = new File(path);

        //初始化内存缓存
        if (memoryCache == null) {
            ActivityManager am = ((ActivityManager) request.context.getSystemService(Context.ACTIVITY_SERVICE));
            // One eighth of the app memory class, in bytes. For example, a class of 64 gives 64 *
            // 1048576 / 8 = 8388608.
            int mem = am.getMemoryClass() * 1024 * 1024 / 8;
            memoryCache = new MemoryCache(mem);
        }

        // 优先读取内存缓存
        Drawable drawable = null;
        // remove rather than get: a bitmap found here is wrapped below in a new CacheDrawable,
        // which registers it in the in-use map instead.
        Bitmap bm = memoryCache.remove(request.url);
        if (bm == null) {
            drawable = diskCache.get(request.url);
        }

        // 已经是过期缓存
        if (drawable != null || bm != null) {
            // Staleness is only judged when the cache file still exists; if the file was deleted,
            // the in-memory copy is used as is.
            if (cacheFile.exists()) {
                if (!isFresh(cacheFile, request.cacheDuration)) {
                    // discard marks the shared RefCount, so when the last copy is finalized its
                    // bitmap is not returned to memoryCache.
                    if (drawable instanceof CacheDrawable) {
                        ((CacheDrawable) drawable).discard();
                    }
                    drawable = null;
                    bm = null;
                }
            }
        }

        if (drawable != null || bm != null) {
            if (request.imageView != null) {
                viewUrls.remove(request.imageView);
                // Each view gets its own copy sharing the RefCount, so the count equals the number
                // of live copies.
                if (drawable instanceof CacheDrawable) {
                    CacheDrawable cd = (CacheDrawable) drawable;
                    drawable = cd.copyWithResources(request.context.getResources());
                } else if (bm != null) {
                    drawable = new CacheDrawable(request.url, request.context.getResources(), bm);
                }

                request.imageView.setImageDrawable(drawable);
            }
            if(request.callback!=null) {
                if (bm == null && drawable instanceof CacheDrawable) {
                    bm = ((CacheDrawable) drawable).getBitmap();
                }
                // The last argument, true, tells the callback that the image came from memory
                // without a load.
                request.callback.onLoaded(request.imageView, bm, request.url, true);
            }
            return ;

        }

        // The placeholder is shown and the view's latest url is recorded. This replaces any
        // earlier url on a reused view, so that earlier load skips the view when it delivers.
        if (request.imageView != null) {
            request.imageView.setImageDrawable(request.getDrawable());
            viewUrls.put(request.imageView, request.url);
        }

        ArrayList<ImageView> views = urlViews.get(request.url);
        // Joins the load already in flight. The joining request's own callback is never invoked,
        // because DisplayTask only holds the request that started the load. A list left empty by a
        // request without a view does not count, so the next request starts a new load.
        if (views != null && views.size() != 0) {
            if(request.imageView!=null) {
                views.add(request.imageView);
            }
            return;
        }

        views = new ArrayList<ImageView>();
        if(request.imageView!=null) {
            views.add(request.imageView);
        }
        urlViews.put(request.url, views);

        // Integer.MAX_VALUE as a limit keeps the sampling loop at ratio 0, so that side is decoded
        // unscaled.
        if(targetWidth<=0)
            targetWidth = Integer.MAX_VALUE;
        if(targetHeight<=0){
            targetHeight = Integer.MAX_VALUE;
        }
        final DownloadCallback callback = new DownloadCallback(path, request, targetWidth, targetHeight);
        final DisplayTask task = new DisplayTask(request, callback);
        // A fresh cache file is decoded on the pool at background priority. The call to
        // onDataReady passes no loader and no stream, only the path, so it only decodes. The
        // bitmap is then delivered on the main thread.
        if (cacheFile.exists()) {
            try {
                if (isFresh(cacheFile, request.cacheDuration)) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                            // The decoded bitmap is stored in callback.bitmap. The post below runs
                            // after this returns, so deliverBitmap sees the result.
                            callback.onDataReady(null, null, path, cacheFile.length());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    task.deliverBitmap();
                                }
                            });
                        }
                    });
                    return;
                }

            } catch (Exception e2) {
                // A failure here falls through to the loaders, so the image is fetched again.
                e2.printStackTrace();
            }
        }

        for (Loader loader : loaders) {
            if (loader.accepts(request.url)) {
                try {
                    // The loader receives both the callback, to write and decode the data, and the
                    // task, for delivery.
                    loader.load(request.context, request.url, path, callback, task);
                } catch (Exception e2) {
                    // clear async map, 下次还可以再次请求
                    urlViews.remove(request.url);
                    if (request.imageView != null) {
                        viewUrls.remove(request.imageView);
                    }
                }
                return;
            }
        }
        // No loader accepts the url, so the placeholder set above is applied again.
        if (request.imageView != null) {
            request.imageView.setImageDrawable(request.getDrawable());
        }
    }

    /**
     * 按最大宽高缩放采样，解码图片文件
     *
     * @param context
     * @param url
     * @param imgPath   图片文件路径
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @return 解码后的图片，失败时为null
     */
    private static Bitmap decodeSampledBitmap(Context context, String url, String imgPath, int maxWidth, int maxHeight) {
        InputStream inputStream = null;
        BitmapFactory.Options first = null;
        BitmapFactory.Options second = null;
        try {
            // When disabled, second stays null and the file is decoded at full size.
            if (decodeBoundsEnabled) {
                first = new BitmapFactory.Options();
                //只解析图片高宽， 不解析图片数据
                first.inJustDecodeBounds = true;
                inputStream = new BufferedInputStream(new FileInputStream(imgPath), 8192);
                // With inJustDecodeBounds only outWidth and outHeight are filled in. The check
                // just guards against a bitmap being returned anyway.
                Bitmap tempBmp = BitmapFactory.decodeStream(inputStream, null, first);
                if (tempBmp != null && !tempBmp.isRecycled()) {
                    tempBmp.recycle();
                    tempBmp = null;
                }
                // The bounds pass has consumed the stream, so the file is reopened for the real
                // decode.
                inputStream.close();
                inputStream = null;
                second = new BitmapFactory.Options();

                // ratio is the smallest shift that brings the shorter side within its limit. For
                // example, 3000x4000 with maxWidth 1080: 3000 → 1500 → 750, so ratio is 2 and
                // inSampleSize is 4, giving about 750x1000. When the bounds are unknown (-1), the
                // loop ends at ratio 0.
                int ratio = 0;
                if (first.outWidth < first.outHeight) {//长图
                    while (first.outWidth >> ratio > maxWidth) {
                        ratio += 1;
                    }

                } else {//宽图
                    while (first.outHeight >> ratio > maxHeight) {
                        ratio += 1;
                    }

                }

                second.inSampleSize = 1 << ratio;

            }

            inputStream = new BufferedInputStream(new FileInputStream(imgPath), 8192);
            Bitmap tmpBitmap = BitmapFactory.decodeStream(inputStream, null, second);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                } finally {
                    inputStream = null;
                }
            }
            return tmpBitmap;

        } catch (IOException e) {

        } catch (OutOfMemoryError e) {
            // Out of memory is reported as a null bitmap, the same as an I/O failure.
            System.gc();
        } finally {
            first = null;
            second = null;
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    public static String md5(String string) {
        // Null is returned for a null or empty string, so no file name is produced.
        if (string == null || string.equals("")) {
            return null;
        }

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The hash has 16 bytes, so the result is 32 hex characters. The string is encoded with
        // the platform default charset.
        byte[] hash = digest.digest(string.getBytes());
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            String tmp = Integer.toHexString(0xFF & hash[i]);
            // Bytes below 16 give one hex digit and are padded: 0x0a becomes "0a", which keeps
            // every name 32 characters long.
            if (tmp.length() == 1) {
                hex.append("0" + tmp);// 将所有一位的16进制数，前面加0补位
            } else {
                hex.append(tmp);
            }
        }

        return hex.toString().toLowerCase(Locale.CHINA);
    }

    /**
     * 获扩展卡的缓存目录
     *
     * @param context
     * @return
     */
    private static String getExternalCacheDirPath(Context context) {
        String externalDir;
        File externalCacheDir = context.getExternalCacheDir();

        // Builds the conventional app cache path on external storage from the package name.
        if (externalCacheDir == null) {// 取不到时使用默认的扩展卡缓存路径
            externalCacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/cache");
        }


        externalDir = externalCacheDir.getPath() + "/zimageloader/";

        return externalDir;
    }

    /**
     * Receives data from a loader, or only a cache path, writes any stream into the cache file,
     * and decodes it into bitmap using width and height as limits. deliverBitmap then reads bitmap
     * on the main thread.
     */
    private static class DownloadCallback implements Loader.LoadCallback {
        public Bitmap bitmap;
        public int width;
        public int height;

        private String path;
        public ImageRequest request;

        public DownloadCallback(String path, ImageRequest request, int tWidth, int tHeight) {
            this.path = path;
            this.request = request;
            this.width = tWidth;
            this.height = tHeight;
        }

        @Override
        public void onDataReady(final Loader loader, final InputStream inputStream, String localPath, final long length) {
            // No stream and no path means the load failed. The partial file is kept only if the
            // loader reports itself cancelled.
            if (inputStream == null && localPath == null) {
                if (loader != null && !loader.isCancelled()) {
                    // 下载失败，删除缓存文件
                    new File(path).delete();
                }
                return;
            }

            try {

                String outPath = path;
                if (inputStream != null) {
                    // Copies in 8 KB chunks and posts the running total and the declared length
                    // after each chunk.
                    BufferedInputStream bis = new BufferedInputStream(inputStream, 8 * 1024);
                    FileOutputStream fos = null;
                    BufferedOutputStream bos = null;
                    int total = 0;
                    int count;
                    byte data[] = new byte[8 * 1024];
                    fos = new FileOutputStream(path);
                    bos = new BufferedOutputStream(fos, 8 * 1024);
                    while ((count = bis.read(data)) != -1) {
                        bos.write(data, 0, count);
                        total += count;

                        // Each posted Runnable captures its own total, because total keeps
                        // changing as the loop continues.
                        final int currentCount = total;
                        if (request.callback != null) mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.callback.onProgress(currentCount, length);
                            }
                        });

                    }
                    // The output is closed before decoding so that every byte is on disk when the
                    // file is reopened.
                    bos.close();
                    bos = null;
                    // 数据已写入缓存文件，从缓存文件解码
                    localPath = outPath;

                }

                //生成缩小版本
                bitmap = ImageLoader2.decodeSampledBitmap(request.context, request.url, localPath, width, height);
            } catch (Exception e) {

                // 下载失败，删除缓存文件
                new File(path).delete();
            } finally {
                // A file that could not be decoded is deleted unless the load was cancelled; a
                // decoded one stays as the disk cache of the url.
                if (bitmap == null && (loader == null || !loader.isCancelled())) {
                    new File(path).delete();
                }
            }
        }
    }

    /**
     * BitmapDrawable that keeps its url registered in the in-use map while any copy is alive. All
     * copies of one image share a RefCount.
     */
    private static class CacheDrawable extends BitmapDrawable {
        private static class RefCount {
            /**
             * count is the number of live copies. discarded is set once the cache file is found
             * stale.
             */
            int count;
            boolean discarded;
        }

        RefCount state;
        String url;

        public CacheDrawable(String u, Resources res, Bitmap bitmap) {
            this(u, res, bitmap, new RefCount());
        }

        private CacheDrawable(String u, Resources res, Bitmap bitmap,
                              RefCount s) {
            super(res, bitmap);
            url = u;
            state = s;
            // The newest copy replaces the map entry for the url, and any bitmap for the url in
            // memoryCache is dropped, so one url never sits in both caches.
            activeBitmaps.add(bitmap);
            memoryCache.remove(url); // remove from memory cache
            diskCache.put(url, this); // add to drawable cache
            state.count++;
        }

        public CacheDrawable copyWithResources(Resources res) {
            // Shares state with this drawable, so the count rises by one, while each copy uses the
            // Resources of its own view.
            CacheDrawable drawable = new CacheDrawable(url, res, getBitmap(), state);
            return drawable;
        }

        /**
         * The url leaves the in-use map at once, but views still showing a copy keep drawing its
         * bitmap.
         */
        public void discard() {
            state.discarded = true;
            diskCache.remove(this.url);
            activeBitmaps.remove(getBitmap());
        }

        // when the last copy is finalized, move the bitmap to the memory cache unless discarded
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            // Runs on the finalizer thread whenever the garbage collector reclaims a copy, so a
            // bitmap can stay registered long after its views drop it.
            state.count--;
            if (state.count == 0) {
                if (!state.discarded) memoryCache.put(url, getBitmap());
                activeBitmaps.remove(getBitmap());
                diskCache.remove(this.url);
            }
        }
    }


    // 加载图片
    public static class DisplayTask {

        private ImageRequest request;
        /**
         * The callback whose bitmap field the decode has filled.
         */
        private DownloadCallback task;

        public DisplayTask(ImageRequest request, DownloadCallback task) {
            this.request = request;
            this.task = task;
        }

        public void deliverBitmap() {
            // Returns without touching urlViews when not on the main thread.
            if (Looper.myLooper().equals(Looper.getMainLooper()) == false) {
                return;
            }

            Drawable drawable = null;

            if (task.bitmap != null) {

                // One drawable instance is set on every waiting view, and its RefCount starts at
                // 1.
                drawable = new CacheDrawable(request.url, request.context.getResources(), task.bitmap);
                if (request.fadeIn) {
                    drawable.setAlpha(0);
                    final Drawable fadedDrawable = drawable;
                    // Animates the drawable's alpha from 0 to 255 over 300 ms, independent of the
                    // view.
                    ValueAnimator animator = ValueAnimator.ofInt(0, 255).setDuration(300);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            fadedDrawable.setAlpha((Integer) animation.getAnimatedValue());
                        }
                    });
                    animator.start();
                }
            }
            if (drawable == null) {
                // use placeholder drawable
                drawable = request.getDrawable();

                // The placeholder is not cached under the url, so later requests for this url
                // load it again.
            }

            // 绑定图片到ImageView，ImageView可能已被复用，所以再次对比ImageView对应的url
            ArrayList<ImageView> views = urlViews.remove(request.url);
            for (ImageView v : views) {
                String url = viewUrls.get(v);
                // not matched, task is stopped
                if (!request.url.equals(url)) {
                    continue;
                }

                // The view stops waiting, so a later request with this url goes through display
                // again.
                viewUrls.remove(v);
                if (drawable != null) {
                    // set image bitmap
                    v.setImageDrawable(drawable);
                }
                // The last argument, false, marks a fresh load. Only the starting request's view
                // triggers the callback, so a request made without a view gets no onLoaded from
                // here.
                if (request.callback != null && v == request.imageView) request.callback.onLoaded(v, task.bitmap, request.url, false);
            }
        }
    }
}
