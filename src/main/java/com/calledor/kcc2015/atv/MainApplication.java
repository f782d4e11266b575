/*
 * Clears an app folder on external storage at startup and sets up the shared ImageLoader singleton
 * for the whole process. A static self-reference and static title and colour strings are kept here
 * so any screen can read what another screen stored through the instance getters and setters.
 */
package com.calledor.kcc2015.atv;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class MainApplication extends Application {

	/**
	 * Assigned as the first step of onCreate, so it is set before the folder cleanup and image
	 * loader setup that follow.
	 */
	public static MainApplication application = null;

	private static File cacheDir;

	private int mainEventId;

	public int contact_module_id = 0;

	private static String app_name = ""; //어플명
	private static String design_maincolor = ""; //상해디자인컬러
	private static String design_subcolor = ""; //홈 상단/그리드 배경컬러
	public void onCreate() {
		application = this;

		super.onCreate();

		String app_data_path = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + getPackageName() + "/";
		File f = new File(app_data_path);
		// File.delete only removes a directory once it is empty, which is why each listed entry is
		// deleted before the folder itself.
		if (f.exists()) { // 기존 저장된 폴더가 있으면 전부 삭제 (이미지, 데이터 파일)
			String[] deleteFile = f.list();
			for (String fileName : deleteFile) {
				File delFile = new File(app_data_path + fileName);
				delFile.delete();
			}
			f.delete();
		}

		Log.i("MainApp application path", app_data_path);

		initImageLoader(getApplicationContext());

	}

	public int getMainEventId() {
		return mainEventId;
	}

	public void setMainEventId(int mainEventId) {
		this.mainEventId = mainEventId;
	}


    public void setMainColor(String maincolor) {design_maincolor = maincolor;}

    public void setSubColor(String subcolor) {design_subcolor = subcolor;}

    public String getMainColor() {return design_maincolor;}

    public String getSubColor() {return design_subcolor;}

    public void setAppTitle(String title) {app_name = title;}

    public String getAppTitle() {return app_name;}



	/**
	 * Static so it can be called with any Context; it must run before any ImageLoader use, because
	 * the singleton is only configured by this init call.
	 */
	public static void initImageLoader(Context con) {
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.
		cacheDir = new File(Environment.getExternalStorageDirectory(),	"UniversalImageLoader/Cache");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(con)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
				.discCache(new UnlimitedDiscCache(cacheDir))
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}

	public static class Extra {
		public static final String IMAGES = "com.calledor.kcc2015.IMAGES";
		public static final String IMAGE_POSITION = "com.calledor.kcc2015.IMAGE_POSITION";
	}

}
