/*
 * Drives a home screen with three data feeds: a rolling image banner, a paged house list, and an
 * area lookup for the chosen city. onCreateView shows a progress dialog and starts getData for the
 * first list page and GetImageTask for the banner, and the city spinner set up in
 * onActivityCreated starts GetAreaTask. GetImageTask fills images, then init builds one ImageView
 * per URL and starts a scheduler whose ViewPagerTask posts to handler, which steps the pager
 * forward; onDestroyView stops that scheduler. The house list is shared with HomePageAdapter, and
 * START carries the next page number between pull-up refreshes.
 */
package melmetix.system.homepage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.person.CommissionActivity;
import melmetix.system.person.LoginActivity;
import melmetix.system.person.PersonInfoActivity;
import melmetix.system.reportCustomer.HouseDetailActivity;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Loopj;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 * 
 */
@SuppressLint("DefaultLocale")
public class HomePageFragment extends Fragment implements View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout group;
    /**
     * Dot indicators under the banner, one per entry of images and in the same order; created in
     * GetImageTask.onPostExecute and recoloured by setImageBackground.
     */
    private ImageView[] mImageView;
    /**
     * Banner image URLs from the last successful GetImageTask reply; its size is the divisor in
     * every position-to-index mapping, so it must be non-empty once init has run.
     */
    private List<String> images = new ArrayList<String>();
    /**
     * One ImageView per banner URL, built by init; MyPagerAdapter reuses these few views for all
     * of its virtual positions.
     */
    private ArrayList<ImageView> imageSource = null;
    /**
     * Real banner index, from 0 to the image count minus 1, written by onPageSelected and by
     * ViewPagerTask; handler moves the pager without reading it.
     */
    private int currPage = 0;
    private int oldPage = 0;
    private ProgressDialog dialog;
    private MyPagerAdapter adapter;
    private ImageView iv_avatar;
    private Spinner sp_city;
    private TextView tv_commission, tv_my_recommend;
    private ListView listView;
    private boolean flag = true;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private boolean isAutoSelect = false;
    private LinearLayout ll_view;
    /**
     * Rows shown by HomePageAdapter, which holds this same list object; getData only appends, so
     * each loaded page goes below the earlier ones.
     */
    private List<HouseItem> list = new ArrayList<HouseItem>();
    /**
     * Month-day hour:minute pattern, used by formatDateTime.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private List<String> sp_city_list = new ArrayList<String>();
    private List<String> sp_area_list = new ArrayList<String>();
    private List<String> sp_renovation_list = new ArrayList<String>();
    /**
     * Area ids from GetAreaTask, appended in the same order as their names go into sp_area_list
     * after its fixed first entry.
     */
    private List<String> list_id = new ArrayList<String>();
    private ArrayAdapter<String> sp_city_adapter, sp_area_adapter, sp_renovation_adapter;
    /**
     * START is the 1-based page number sent as pageNo and raised after every non-empty page; COUNT
     * is the page size sent as pageCount; id and sortType are sent as areaId and sortType, both
     * starting at 0.
     */
    private int START = 1, COUNT = 10, id = 0, sortType = 0;
    private HomePageAdapter homepageadapter;
    private HttpUtil util;
    private TextView tv_recommend;
    /**
     * Banner timer made in init and shut down in onDestroyView; it stays null until the first
     * non-empty image list arrives.
     */
    private ScheduledExecutorService scheduled;

    
    /**
     * Bound to the looper of the thread that builds the fragment, normally the main thread, so
     * messages from the scheduler thread reach the ViewPager on the UI thread; every message,
     * whatever its what, moves the pager one item forward.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };
    
    /**
     * Plain factory with no arguments bundle; each call yields a new fragment.
     */
    public static HomePageFragment getInstance() {
        HomePageFragment fragment = new HomePageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        // The dialog is shown before any request starts and is handed to HttpUtil; getData's reply
        // paths and GetAreaTask's parsed results dismiss it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("加载中...");
        util = new HttpUtil(dialog);
        dialog.show();
        viewPager = (ViewPager)v.findViewById(R.id.media_path);
        iv_avatar = (ImageView)v.findViewById(R.id.main_avatar);
        sp_city = (Spinner)v.findViewById(R.id.city);
        tv_commission =(TextView) v.findViewById(R.id.my_commission);
        ll_view = (LinearLayout)v.findViewById(R.id.detail_pager);
        mPullRefreshScrollView = (PullToRefreshScrollView)v.findViewById(R.id.scroll);
        tv_recommend = (TextView)v.findViewById(R.id.recommend);
        tv_my_recommend = (TextView)v.findViewById(R.id.my_recommend);

        iv_avatar.setOnClickListener(this);
        tv_commission.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
        tv_my_recommend.setOnClickListener(this);
        group = (LinearLayout)v.findViewById(R.id.gruop_change);
        listView = (ListView)v.findViewById(R.id.lv_house);

        // Local handler, separate from the banner handler field, for messages from
        // HomePageAdapter: what 1 opens ReportActivity for the row at arg1 of the list stored as
        // the first entry of the "f_list" parcelable list; other codes are ignored.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                    	//推荐
                        Intent intent = new Intent(getActivity(), ReportActivity.class);
                        List<HouseItem> list = (List<HouseItem>) msg.getData().getParcelableArrayList("f_list").get(0);
                        intent.putExtra("recommend_name", list.get(msg.arg1).getHouseNmae());
                        intent.putExtra("report_id", list.get(msg.arg1).getHouse_id());
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };

        // The adapter gets the same list object that getData appends to, so calling
        // notifyDataSetChanged there is enough to show new rows.
        homepageadapter = new HomePageAdapter(list,false, getActivity(),handler);
        listView.setAdapter(homepageadapter);
        // A row tap both logs the visit through AddRecrodTask, which runs without blocking the
        // tap, and opens the detail screen with flag "1".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HouseDetailActivity.class);
                HouseItem item = (HouseItem)homepageadapter.getItem(position);
                intent.putExtra("house_id", item.getHouse_id());
                intent.putExtra("flag", "1");
                new AddRecrodTask().execute(item.getHouse_id());
                startActivity(intent);
            }
        });
        // The first page goes out with START at 1 while the banner loads in parallel; the two
        // replies may finish in either order.
        getData();
        new GetImageTask().execute();

        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("lastUpdateLabel");
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("PULLLABLE");
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("refreshingLabel");
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("releaseLabel");
        // Only pulling up at the bottom triggers onRefresh, which calls getData with the current
        // START, so each pull loads the next page rather than reloading the first.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared first so a recreated view does not repeat the entry; with one city, position 0
        // is the only choice.
        sp_city_list.clear();
        sp_city_list.add("成都");
        
        sp_city_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_simple_item, sp_city_list);
        sp_city.setAdapter(sp_city_adapter);
        // Spinner reports its initial selection as well, so areas load once on start; position p
        // asks for city id p+1, e.g. position 0 sends "1".
        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                new GetAreaTask().execute(position + 1 + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        // Sort labels: a placeholder first, then four commission and price orders.
        sp_renovation_list.clear();
        sp_renovation_list.add("排序方式");
        sp_renovation_list.add("佣金由高到低");
        sp_renovation_list.add("佣金由低到高");
        sp_renovation_list.add("价格由高到低");
        sp_renovation_list.add("价格由低到高");
        sp_renovation_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_simple_item, sp_renovation_list);
    }

    /**
     * Requests page START of COUNT houses for areaId id and sortType, signed with the upper-cased
     * Md5.getMD5Str of ServerUrl.SIGN, and appends each returned entry to list. Trace: the first
     * call sends pageNo 1 and gets 10 items, so START becomes 2; a later reply of 3 items raises
     * it to 3; an empty reply leaves it at 3 and shows a toast.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("areaId", id + "");
        params.put("sortType", sortType + "");
        params.put("pageNo", START + "");
        params.put("pageCount", COUNT + "");
        params.put("sign", (Md5.getMD5Str(ServerUrl.SIGN)).toUpperCase());
        Loopj.get(ServerUrl.GET_HOUSE, params, new TextHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // When success is false, the server's message is toasted and the dialog
                    // closed, without touching list or START.
                    if (jsonObject.getBoolean("success")){
                        dialog.dismiss();
                        JSONArray array = jsonObject.getJSONArray("agentHouseList");
                        if (array.length() != 0) {
                            // A short page (fewer than COUNT items) is handled exactly like a full
                            // one, so START still advances past it.
                            if (array.length() < COUNT) {
                                START++;
                                for (int i = 0; i < array.length(); i++) {
                                    HouseItem item = new HouseItem();
                                    JSONObject object = array.getJSONObject(i);
                                    item.setHouse_id(object.getString("houseAgentId"));
                                    item.setHouseAddress(object.getString("address"));
                                    item.setHouseNmae(object.getString("houseName"));
                                    // The commission string is stored in houseState, and the price
                                    // gets a per-square-metre unit suffix in houseSale.
                                    item.setHouseState(object.getString("commission"));
                                    item.setHouseSale(object.getString("price") + "元/㎡");
                                    item.setImageUrl(object.getString("thumb"));
                                    list.add(item);
                                }
                                // notifyDataSetChanged must follow the appends so the ListView
                                // sees the new count; onRefreshComplete then hides the pull-up
                                // spinner.
                                homepageadapter.notifyDataSetChanged();
                                mPullRefreshScrollView.onRefreshComplete();
                                flag = true;
                            } else {
                                START++;
                                for (int i = 0; i < array.length(); i++) {
                                    HouseItem item = new HouseItem();
                                    JSONObject object = array.getJSONObject(i);
                                    item.setHouse_id(object.getString("houseAgentId"));
                                    item.setHouseAddress(object.getString("address"));
                                    item.setHouseNmae(object.getString("houseName"));
                                    item.setHouseState(object.getString("commission"));
                                    item.setHouseSale(object.getString("price") + "元/㎡");
                                    item.setImageUrl(object.getString("thumb"));
                                    list.add(item);
                                }
                                homepageadapter.notifyDataSetChanged();
                                mPullRefreshScrollView.onRefreshComplete();
                                flag = true;
                            }
                        } else {
                            // No more items: START stays unchanged and only the refresh spinner is
                            // stopped. A fragment already left has no activity to toast in.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                            mPullRefreshScrollView.onRefreshComplete();
                        }
                        System.out.println("start = " + START);
                    } else {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure leaves list and START unchanged, so the next pull asks for the
                // same page again.
                mPullRefreshScrollView.onRefreshComplete();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    
    /**
     * 添加记录
     * 
     */
    public class AddRecrodTask extends AsyncTask<String, Void, String> {
        // Taken on the main thread when the task is made: the fragment may have left its activity
        // before doInBackground runs, and getActivity() then returns null.
        private final Context context = getActivity();

        /**
         * Posts houseId from params[0], angentId from SavaData.getId of the saved context, and
         * sign through util.postJsonContent on a worker thread.
         */
        @Override
        protected String doInBackground(String... params) {
            
            String path = ServerUrl.ADD_RECORD;
            String[] key = {"houseId", "angentId", "sign"};
            String[] value = {params[0], SavaData.getId(context) + "", (Md5.getMD5Str(ServerUrl.SIGN)).toUpperCase()};
            String s = util.postJsonContent(path, key, value, context);
            System.out.println("record" + s);
            return s;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                new JSONObject(result).getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Returns an empty string for 0; otherwise formats the epoch milliseconds with mDateFormat in
     * the device's default time zone.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before any banner images arrived; shutdown stops
        // further periodic ticks, so handler gets no more messages from this scheduler.
        if (scheduled != null) {
            scheduled.shutdown();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Runs on every start, so an avatar saved on another screen appears on return; a null path
        // keeps whatever the view already shows.
        super.onStart();
        String str = SavaData.getAvatar(getActivity());
        if(str != null){
            ImageLoader.getInstance().displayImage(str, iv_avatar);
        }
    }

    /**
     * 初始化image
     */
    private void init() {
        // Requires a non-empty images list, since the image count is used as a divisor below; each
        // call builds fresh views and a fresh scheduler.
        imageSource = new ArrayList<ImageView>();
        for (int i = 0; i < images.size(); i++) {
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // ImageLoader caches each banner image in memory and on disk, and FIT_XY stretches it
            // to the pager's bounds.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(images.get(i), image, options);
            imageSource.add(image);
        }
        MyPageChangeListener listener = new MyPageChangeListener();
        viewPager.setOnPageChangeListener(listener);
        // 从中间位置开始，使左右都能循环滑动
        int n = (Integer.MAX_VALUE / 2) % imageSource.size();
        // itemPosition is the largest multiple of the image count not above Integer.MAX_VALUE / 2,
        // so it maps to image 0: with 2 images, 1073741823 % 2 = 1 and itemPosition is 1073741822.
        int itemPosition = Integer.MAX_VALUE / 2 - n;
        viewPager.setCurrentItem(itemPosition);
        // A new single-thread scheduler starts on each init call. It first ticks after 1 second,
        // then every 5 seconds, until onDestroyView shuts it down.
        scheduled = Executors.newSingleThreadScheduledExecutor();
        ViewPagerTask pagerTask = new ViewPagerTask();
        scheduled.scheduleAtFixedRate(pagerTask, 1, 5, TimeUnit.SECONDS);
    }

    /**
     * Keeps the dots and page fields in step with the pager by reducing each virtual position
     * modulo the image count, e.g. position 7 with 3 images selects dot 1.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int position) {
            setImageBackground(position % imageSource.size());
            oldPage = position % imageSource.size();
            currPage = position % imageSource.size();
            
        }
    }

    /**
     * Runs on the scheduler thread every 5 seconds; it only updates currPage and posts an empty
     * message, leaving the page change to handler on the UI thread.
     */
    private class ViewPagerTask implements Runnable {
        public void run() {
            currPage = (currPage + 1) % images.size();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 改变小点的背景
     * 
     * @param selectItemsIndex
     */
    private void setImageBackground(int selectItemsIndex) {
        // Gives roll1 to the dot at selectItemsIndex and roll2 to all others; an index outside
        // mImageView leaves every dot as roll2.
        for (int i = 0; i < mImageView.length; i++) {
            if (i == selectItemsIndex) {
                mImageView[i].setImageResource(R.drawable.roll1);
            } else {
                mImageView[i].setImageResource(R.drawable.roll2);
            }
        }
    }

    /**
     * 
     * ViewPage适配器
     * 
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Left empty: views stay attached, and instantiateItem detaches each one from any old
         * parent before adding it again.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        /**
         * Integer.MAX_VALUE positions make the banner seem endless in both directions while only
         * images.size() views exist.
         */
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        /**
         * instantiateItem returns the view itself as the page key, so an identity comparison is
         * enough.
         */
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual position to an image index; the negative branch matters only for a
            // negative position, since Java's % keeps the sign of the dividend.
            final int n = position % imageSource.size();
            final int m = n < 0 ? n + imageSource.size() : n;
            ImageView view = imageSource.get(m);
            // One ImageView serves many positions, so it may still sit in the container for a
            // neighbouring page; it is removed first because Android throws when adding a view
            // that already has a parent.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup)vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        // A nonzero SavaData id sends the avatar tap to PersonInfoActivity and 0 sends it to
        // LoginActivity; the recommend button opens ReportActivity without the house extras that
        // the list-row path adds.
        switch (v.getId()) {
            // 个人
            case R.id.main_avatar:
                if(SavaData.getId(getActivity()) != 0){
                    Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // 推荐、
            case R.id.recommend:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                startActivity(intent);
                break;
                
            case R.id.my_commission:
                Intent intent1 = new Intent(getActivity(), CommissionActivity.class);
                startActivity(intent1);
                break;
            case R.id.my_recommend:
            	Intent intent2 = new Intent(getActivity(),MyRecommendActivity.class);
            	startActivity(intent2);
            	break;
            default:
                break;
        }
    }

    /**
     * 获取图片数据
     * 
     */
    private class GetImageTask extends AsyncTask<String, Void, String> {
        
        @Override
        protected String doInBackground(String... arg0) {
            String path = ServerUrl.GET_IMAGE;
            String[] key = {"sign"};
            String[] value = {(Md5.getMD5Str(ServerUrl.SIGN)).toUpperCase()};
            String s = util.getJsonContent(path, key, value, getActivity());
            System.out.println("json = " + s);
            return s;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                // With success true, images is rebuilt from houseImageList; otherwise the banner
                // stays as it was.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("success")){
                    JSONArray array = jsonObject.getJSONArray("houseImageList");
                    // a recreated view loads the images again
                    images.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        images.add(object.getString("houseImageUrl"));
                    }
                    // mImageView is sized before the empty check, so its length always matches
                    // images.
                    mImageView = new ImageView[images.size()];
                    // no image, no pages to roll
                    if (images.isEmpty()) {
                        return;
                    }

                    // init runs before the dots below are created, and the adapter is set last,
                    // once imageSource exists for instantiateItem.
                    init();

                    for (int i = 0; i < images.size(); i++) {
                        ImageView imageView = new ImageView(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // LayoutParams margins are in pixels, so the dots are 7 px apart.
                        params.rightMargin = 7;
                        imageView.setLayoutParams(params);
                        // Dots are inserted at index i so they line up with images; the first
                        // starts highlighted to match image 0.
                        group.addView(imageView, i);
                        mImageView[i] = imageView;

                        // 初始化第一张background
                        if (i == 0) {
                            mImageView[i].setImageResource(R.drawable.roll1);
                        } else {
                            mImageView[i].setImageResource(R.drawable.roll2);
                        }

                    }
                    adapter = new MyPagerAdapter();
                    viewPager.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
    
    /**
     * Fetches the areas of one city id, passed as params[0]; the city spinner starts it with
     * position + 1.
     */
    private class GetAreaTask extends AsyncTask<String, Void, String> {
        
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request: it resets the area names to one fixed
            // first entry and builds a fresh adapter over them.
            sp_area_list.clear();
            sp_area_list.add("区域不限");
            sp_area_adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_simple_item, sp_area_list);
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            String path = ServerUrl.GET_AREA;
            String[] key = {"cityId", "sign"};
            String[] value = {params[0], (Md5.getMD5Str(ServerUrl.SIGN)).toUpperCase()};
            String s = util.getJsonContent(path, key, value, getActivity());
            return s;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("success")){
                    JSONArray array = jsonObject.getJSONArray("areaList");
                    // Each area's name goes to sp_area_list and its id to list_id, in the same
                    // order.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        sp_area_list.add(object.getString("value"));
                        list_id.add(object.getString("id"));
                    }
                    // The dialog closes for either success value; a JSONException only prints the
                    // trace.
                    dialog.dismiss();
                } else {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
}
