/*
 * Shows a list of provinces; tapping one opens CourseListActivity with that province's code and
 * name. The list first comes from the bundled area.json asset, parsed into a ProvCityResponse.
 * Only when that yields no provinces is a GetProvCityListRequest sent, and its result replaces the
 * list and refreshes the adapter. loadProvinces runs in onCreateView after the adapter is
 * attached, so the asset path fills provinces before the list first draws and needs no notify
 * call.
 */
package com.solrenor.brother.ui.cloudcourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.FileUtils2;
import com.solrenor.brother.match.ProvCityResponse;
import com.solrenor.brother.model.Province;
import com.solrenor.brother.request.GetProvCityListRequest;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.ui.game.CourseListActivity;

import java.util.ArrayList;

public class LocationListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    ListView provinceListView;

    LocationListAdapter adapter;

    /**
     * The adapter reads this field on every call, so it is replaced wholesale rather than filled
     * in place.
     */
    ArrayList<Province> provinces = new ArrayList<Province>();

    private void loadProvinces() {
        ProvCityResponse localCity = null;
        // Any failure to read or parse the asset is only logged and handled like an empty asset,
        // which falls through to the network request.
        try {
            String content = FileUtils2.readStream(app.getAssets().open("area.json"));
            localCity = (ProvCityResponse) JsonUtils.fromJson(content, ProvCityResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (localCity != null && localCity.prov_city_info_list != null && localCity.prov_city_info_list.size() > 0) {
            provinces = localCity.prov_city_info_list;
            return;
        }

        // The bundled asset had no provinces, so ask the server instead
        ApiRequest req = new GetProvCityListRequest();
        req.setSaveTime(432000000);
        networkManager.requestAsync(req, ProvCityResponse.class, new ApiCallback() {

            @Override
            public void onFailure(int statusCode, String errMsg) {
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                ProvCityResponse localCity2 = (ProvCityResponse) response;
                // No error_code check is made here. A response without a list leaves provinces as is.
                if (localCity2 != null && localCity2.prov_city_info_list != null) {
                    provinces = localCity2.prov_city_info_list;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = app.getLayoutInflater().inflate(R.layout.select_location, null);
        provinceListView = (ListView) view.findViewById(R.id.select_location_listivew_id);
        provinceListView.setOnItemClickListener(this);
        adapter = new LocationListAdapter();
        provinceListView.setAdapter(adapter);
        loadProvinces();
        return view;
    }

    class LocationListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return provinces.size();
        }

        @Override
        public Object getItem(int position) {
            return provinces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * No view holder is used, so the name view is looked up on every bind. Each row's height
         * is fixed at 55dp through new layout params.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = app.getLayoutInflater().inflate(R.layout.select_location_item, null);
            }
            TextView letterTextView = (TextView) view.findViewById(R.id.select_location_item_name);
            letterTextView.setText(provinces.get(position).prov_name);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(app, 55.0F)));
            return view;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
        Intent intent = new Intent(app, CourseListActivity.class);
        intent.putExtra("code", provinces.get(i).prov_code);
        intent.putExtra("title", provinces.get(i).prov_name);
        app.startActivity(intent);
    }

}
