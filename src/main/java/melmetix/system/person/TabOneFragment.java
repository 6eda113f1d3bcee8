/*
 * Lists the signed-in agent's customers, keeping only those whose house lies in area id 183.
 * onCreateView builds an adapter over the fragment's list and, when the saved agent id is not 0,
 * starts MyTask. The task posts the agent id with house and status set to 0, then rebuilds the
 * list from the reply on the main thread. Each row keeps a customer id, which a tap passes to
 * CustomerDetailActivity as the customerId extra.
 */
package melmetix.system.person;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altavik.system.common.ServerUrl;

import melmetix.system.R;
import melmetix.system.homepage.CustomerDetailActivity;
import melmetix.system.util.HttpUtil;
import melmetix.system.util.Md5;
import melmetix.system.util.SavaData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabOneFragment extends Fragment {
	private  HttpUtil util;
	private ListView listView;
	private MyCustomerAdapter adapter;
	private  List<MyCustomerItem>  list=new ArrayList<MyCustomerItem>();

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout attributes on fragment_tab's root view are not applied
		// against the container.
		View v = inflater.inflate( R.layout.fragment_tab, null);   
		util = new HttpUtil();
		listView = (ListView) v.findViewById(R.id.tab_list);
		// The adapter wraps the same list object that MyTask fills, so the list field must not be
		// reassigned, or the view would stop seeing new rows.
		adapter = new MyCustomerAdapter(list,getActivity());
		listView.setAdapter(adapter);
		list.clear();
		// A saved id of 0 means no agent is signed in: no request is sent and the list stays
		// empty.
		if(SavaData.getId(getActivity())!=0){
		    new MyTask().execute();
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes the adapter's rows as last notified, so the tapped item's id is
				// that customer's.
				MyCustomerItem item = (MyCustomerItem) adapter.getItem(position);
				Intent intent = new Intent(getActivity(),CustomerDetailActivity.class);
				intent.putExtra("customerId", item.getId());
				startActivity(intent);
			}
		});
		return v;
	}	
	
	private class MyTask extends AsyncTask<String, Void, String>{
		// Taken on the main thread when the task is made: the fragment may have left its activity
		// before doInBackground runs, and getActivity() then returns null.
		private final Context context = getActivity();

		@Override
		protected String doInBackground(String... arg0) {
			String path = ServerUrl.REPORT_CUSTOMER_LIST;
			String[] key={"agentId","houseId","statusId","sign"};
			// agentId is sent as the saved id in decimal text, while houseId and statusId are 0 in
			// every request.
			String[] value={SavaData.getId(context)+"","0","0",Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()};
			String s = util.getJsonContent(path,key,value,context);
			System.out.println("customer_list = "+s);
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getBoolean("success")){
					// An earlier task may still have been running when the view was made again, so
					// each reply replaces the rows rather than adding to them.
					list.clear();
					adapter.notifyDataSetChanged();
					JSONArray jsonArray = jsonObject.getJSONArray("customerList");
					for(int i=0;i<jsonArray.length();i++){
						MyCustomerItem myCustomerItem;
						JSONObject json = jsonArray.getJSONObject(i);
						// Each customer nests its agent link, house and area as JSON strings that
						// are parsed again at each level: houseAgentId, then houseBaseId, then
						// areaId. A missing key at any level throws JSONException, which ends the
						// loop and keeps the rows added so far.
						JSONObject houseAgent = new JSONObject(json.getString("houseAgentId"));
						JSONObject houseBase = new JSONObject(houseAgent.getString("houseBaseId"));
						JSONObject area = new JSONObject(houseBase.getString("areaId"));
						// Only area id 183 passes. The row's property is the house subject and its
						// state is the area's value text.
						if(area.getInt("id")==183){
							myCustomerItem = new MyCustomerItem();
							myCustomerItem.setName(json.getString("customerName"));
							myCustomerItem.setPhone(json.getString("customerTelephone"));
							myCustomerItem.setProperty(houseBase.getString("subject"));
							myCustomerItem.setState(area.getString("value"));
							myCustomerItem.setId(json.getString("id"));
							list.add(myCustomerItem);
						}
							
					    // Runs after every element, whether kept or not, so the list refreshes as
					    // rows are added.
					    adapter.notifyDataSetChanged();
						
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

		
		
	}

}
