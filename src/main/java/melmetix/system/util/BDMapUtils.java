package melmetix.system.util;

import com.baidu.lbsapi.tools.Point;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * Helpers for the Baidu map: coordinate conversion, centring and markers.
 */
public class BDMapUtils
{
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 腾讯(GCJ-02)坐标转百度(BD-09)坐标. The result's x is the Baidu longitude and y the Baidu
	 * latitude.
	 */
	public static Point tenxunToBDCoordinate(double lat, double lon)
	{
		double x = lon, y = lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new Point(z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006);
	}

	//把地图中心移到该点
	public static void setCenterPoint(LatLng point, BaiduMap baiduMap)
	{
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		baiduMap.setMapStatus(u);
	}

	//在该点添加一个标记
	public static void addMarker(BaiduMap baiduMap, int drawableId, LatLng point)
	{
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(drawableId);
		MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
		baiduMap.addOverlay(option);
	}
}
