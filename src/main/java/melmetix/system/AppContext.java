/*
 * Sets up the image loader once when the process starts, holds a map manager field for other
 * screens to fill, and offers a listener that logs the result of the map key check.
 */
package melmetix.system;

import android.app.Application;
import android.util.Log;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器，并保存地图管理器
 */
public class AppContext extends Application {

	/**
	 * 地图管理器，由MapActivity在第一次打开地图时创建
	 */
	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Other screens call ImageLoader.getInstance().displayImage, which needs this init first;
		// Application.onCreate runs it before any activity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 地图引擎的通用事件监听
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetPermissionState(int iError) {
			if (iError != 0) {
				// Any nonzero code is logged as a failure; zero logs nothing.
				Log.w("AppContext", "map key check failed: " + iError);
			}
		}
	}
}
