/*
 * Provides one shared Volley ImageLoader whose cache keeps up to 20 bitmaps in memory and also
 * writes each stored bitmap to a file under the app cache directory. A lookup checks memory first,
 * then disk, and puts a disk hit back into memory. Call setApplicationContext before the first
 * getInstance, because the constructor builds the request queue from that context.
 */
package com.renvevik.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImageProvider {

    /**
     * Counts entries, not bytes, because sizeOf is not overridden, so the memory cache holds at
     * most 20 bitmaps whatever their size.
     */
    private final static int image_cache_capacity = 20;

    public static class ImageCacheDisk implements ImageLoader.ImageCache {

        private final LruCache<String, Bitmap> cache;
        private String m_imageCacheDirPath = "";

        public ImageCacheDisk() {
            cache = new LruCache<String, Bitmap>(image_cache_capacity) ;
            m_imageCacheDirPath = EnvironmentHelper.getCachePath() + "/images/";

            File imageCacheDir = new File(EnvironmentHelper.getCachePath() + "/images/");
            if(!imageCacheDir.exists()) {
                // mkdir creates only this last folder; getCacheDir has already created the cache
                // directory above it.
                imageCacheDir.mkdir();
            }
        }

        @Override
        public Bitmap getBitmap(String url) {
            Uri path = Uri.parse(url);
            Bitmap bitmap = cache.get(url);
            // On a memory miss the disk is tried. A null from disk (file absent or undecodable) is
            // returned as is and not cached.
            if(bitmap == null) {
                bitmap = readFromDisk(path);
                if(bitmap != null) {
                    cache.put(url, bitmap);
                }
            }

            return bitmap;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            Uri path = Uri.parse(url);
            // The disk write comes before the memory put, and a failed write is only logged, so
            // the bitmap still reaches memory.
            writeToDisk(path, bitmap);
            cache.put(url, bitmap);
        }

        /**
         * load image from cache and check if it normal image
         * @param path
         * @return null if not exist ot corrupted our return the image
         */
        @Nullable
        private Bitmap readFromDisk(Uri path) {
            // Layout is images/<second-to-last path segment>/<hash>_<last segment>. For a key with
            // segments [a, b, c.png] the file is images/b/<hex>_c.png.
            File image = new File(m_imageCacheDirPath + getFolderName(path) + getFileName(path));

            if (!image.exists()) {
                return null;
            }

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // decodeFile returns null for a file it cannot decode, which getBitmap treats as a
            // miss.
            return BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
        }

        private void writeToDisk(Uri path, @NonNull Bitmap bitmap) {

            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            FileOutputStream out;

            File dir = new File(m_imageCacheDirPath + getFolderName(path));

            if(!dir.exists()) {
                // getFolderName gives at most one segment, so a single mkdir under images/ is
                // enough.
                dir.mkdir();
            }

            // Names ending in .png are written as PNG; all others are written as JPEG at quality
            // 100.
            if(path.getLastPathSegment().endsWith(".png")) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }

            try {
                out = new FileOutputStream(dir.getPath() + "/" +  getFileName(path));
                bitmap.compress(compressFormat, 100, out);
                out.close();
            } catch (IOException e) {
                Log.e ("ImageProvider", "Error in write bitmap: " + path.toString() +" to disk. message:" + e.getMessage());
            }
        }

        private String getFolderName(Uri uri) {
            List<String> segments = uri.getPathSegments();
            String result = "";
            // With fewer than two segments the result is "", and the file goes directly into
            // images/.
            if(segments.size() >= 2) {
                result = segments.get(segments.size() - 2) + "/";
            }

            return result;
        }

        /**
         * The last path segment after a hash of the whole cache key (requested size, host, path
         * and query), so two images or two sizes that share a folder and name never share a file.
         */
        private String getFileName(Uri uri) {
            return Integer.toHexString(uri.toString().hashCode()) + "_" + uri.getLastPathSegment();
        }
    }

    private static Context m_context = null;

    static void setApplicationContext(Context context) {
        // Keeps the application context, so this long-lived singleton holds no reference to the
        // caller's activity.
        m_context = context.getApplicationContext();
    }

    private static ImageProvider m_instanse = null;

    private ImageLoader m_imageLoader;

    private ImageProvider() {
        m_imageLoader = new ImageLoader(Volley.newRequestQueue(m_context), new ImageCacheDisk());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one request queue.
     */
    public static synchronized ImageProvider getInstance() {
        if(m_instanse == null) {
            m_instanse = new ImageProvider();
        }
        return m_instanse;
    }

    public ImageLoader getImageLoader() {
        return m_imageLoader;
    }
}
