/*
 * Opens MapActivity under Robolectric in two ways and checks the BaiduMap it sets up on bmapView.
 * The first way is tapping house_address on the house page. The second is an intent carrying
 * coordinates directly. The first test compares the map centre with
 * BDMapUtils.tenxunToBDCoordinate applied to the fixed point (30.648, 104.088). It also checks the
 * zoom, the map type and the single marker. The second test checks the conversion against a fixed
 * expected pair, to within 1e-5 degrees.
 */
package melmetix.system.reportCustomer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.baidu.lbsapi.tools.Point;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melmetix.system.R;
import melmetix.system.TestEnv;
import melmetix.system.util.BDMapUtils;

/** The map of the house, centred on its converted position at zoom 15, with a marker. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	/**
	 * Runs once for the class, so TestEnv.backend() has been called before either test builds an
	 * activity.
	 */
	@BeforeClass
	public static void backend() {
		TestEnv.backend();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, so the map has its
	 * status and overlays before the caller reads them.
	 */
	private static BaiduMap map(Intent intent) {
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void centresOnConvertedHouseWithMarker() {
		// The intent is the one the house page starts, so this also checks the extras that page
		// hands to MapActivity.
		HouseDetailActivity detail = HouseDetailActivityTest.open(true);
		BaiduMap map = map(HouseDetailActivityTest.tap(detail, R.id.house_address));
		// The asserts below read Point with longitude in x and latitude in y.
		Point bd = BDMapUtils.tenxunToBDCoordinate(30.648, 104.088);
		LatLng centre = map.getMapStatus().target;
		assertEquals(bd.y, centre.latitude, 1e-9);
		assertEquals(bd.x, centre.longitude, 1e-9);
		assertEquals(15f, map.getMapStatus().zoom, 0);
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
		// Exactly one overlay is allowed: the marker, which must sit at the centre and use the
		// loc_log icon.
		assertEquals(1, map.getOverlays().size());
		MarkerOptions marker = (MarkerOptions) map.getOverlays().get(0).getOptions();
		assertEquals(centre, marker.getPosition());
		assertEquals(R.drawable.loc_log, marker.getIcon().getResourceId());
	}

	/** GCJ-02 to BD-09 on a published pair: Beijing railway station (39.90245, 116.42703) is (39.90851, 116.43351). */
	@Test
	public void convertsKnownPoint() {
		// houseLau and houseLon are the extras MapActivity reads as latitude and longitude; the
		// 1e-5 tolerance absorbs rounding in the expected pair.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("houseLau", 39.90245).putExtra("houseLon", 116.42703);
		LatLng centre = map(intent).getMapStatus().target;
		assertEquals(39.90851, centre.latitude, 1e-5);
		assertEquals(116.43351, centre.longitude, 1e-5);
	}
}
