package com.valnovan.library;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;

import com.valnovan.library.comm.LibraryGlobal;
import com.valnovan.library.ui.androidbootstrap.TypefaceProvider;
import com.valnovan.library.utils.LibraryLogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Subclasses supply the image cache folder. onCreate sets up the global context, the image loader
 * and the icon sets.
 */
public abstract class LibraryApplication extends Application {

    private static final String TAG = "LibraryApplication";

    @TargetApi(9)
    @Override
    public void onCreate() {

        super.onCreate();
        // 全局获取Context对象的静态类
        LibraryGlobal.mContext = this.getApplicationContext();
        // This must run after LibraryGlobal.mContext is set, because initImageLoader reads it when
        // a cache directory is given.
        initImageLoader(getApplicationContext());

        // 将Iconify添加到AppCompat支持库
        TypefaceProvider.registerDefaultIconSets();

    }


    /**
     * 初始化ImageLoader
     *
     * @param context
     */
    public void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        File cacheDir = null;
        // getOwnCacheDirectory is called twice here, so both calls must return the same value. A
        // null result keeps the loader's default disk cache.
        if (getOwnCacheDirectory() != null) {
            cacheDir = StorageUtils.getOwnCacheDirectory(LibraryGlobal.mContext,getOwnCacheDirectory());
        }
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

        // Decoded images kept in the memory cache are capped at 480 x 800 pixels.
        config.memoryCacheExtraOptions(480, 800); // width, height
        config.threadPoolSize(3);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)); // You
        // can
        // pass
        // your
        // own
        // memory cache
        // implementation
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 2 * 1024 * 1024 = 2,097,152 bytes, the same size as the cache passed above.
        config.memoryCacheSize(2 * 1024 * 1024);
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024);
        // The most recently requested images are loaded first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.discCacheFileCount(100); // 缓存的文件数量
        // Only a custom cacheDir replaces the disk cache, with the same size and file count limits.
        if (cacheDir != null) {
            try {
                config.discCache(new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100));
            } catch (Throwable e) {
                LibraryLogUtils.e(TAG, e);
            }
        }
        config.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        config.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)); // connectTimeout(5s),
        // readTimeout(30s)超时时间

        config.writeDebugLogs(); // Remove for release app

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 指定图片缓存的文件夹
     * @return
     */
    public  abstract String getOwnCacheDirectory();
}
