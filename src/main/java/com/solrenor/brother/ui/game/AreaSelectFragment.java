/*
 * Shows a list of provinces and, when one is tapped, opens the course list for that province.
 * onCreateView attaches a ProvinceAdapter to the ListView; the adapter reads the provinces field
 * on every call. loadAreaData then fills that field, first from the bundled area.json asset and,
 * only if that yields no provinces, from a network request. The tapped row's index is used
 * directly against the same provinces list to pick the code and name that are passed on.
 */
package com.solrenor.brother.ui.game;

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
import com.solrenor.brother.match.ProvCityResponse;
import com.solrenor.brother.model.Province;
import com.solrenor.brother.request.GetProvCityListRequest;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.FileUtils2;
import com.solrenor.brother.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * @Description: 球场选择，选择地区
 */
public class AreaSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * 非空时作为 SelectCourseActivity.EXTRA_FROM 传给球场列表页
     */
    public String selectedValue;

    ListView listView;
    ProvinceAdapter adapter;

    /**
     * Replaced as a whole by loadAreaData; the adapter and the click handler index it directly, so
     * row positions always match entries of the current list.
     */
    ArrayList<Province> provinces = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //初始化布局
        View respView = app.getLayoutInflater().inflate(R.layout.select_location, null);
        //初始化listview
        listView = (ListView) respView.findViewById(R.id.select_location_listivew_id);
        listView.setOnItemClickListener(this);
        //初始化adapter
        adapter = new ProvinceAdapter();
        listView.setAdapter(adapter);

        // Runs after the adapter is attached; the asset branch only reassigns provinces without a
        // notify, which works because the ListView has not laid out its rows yet.
        loadAreaData();
        return respView;
    }

    /**
     * 加载地区数据，本地 area.json 无数据时从接口获取
     */
    private void loadAreaData() {
        ProvCityResponse resp = null;
        // Any failure opening or parsing the asset is only logged, leaving resp null so the
        // network fallback runs.
        try {
            InputStream is = app.getAssets().open("area.json");
            String respJson = FileUtils2.readStream(is);
            resp = (ProvCityResponse) JsonUtils.fromJson(respJson, ProvCityResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing response, a null list or an empty list all fall through to the request.
        if (resp != null && resp.prov_city_info_list != null && resp.prov_city_info_list.size() > 0) {
            provinces = resp.prov_city_info_list;
            return;
        }
        ApiRequest req = new GetProvCityListRequest();
        // Five days written out in milliseconds: 5 × 24 × 60 × 60 × 1000 = 432,000,000, which
        // stays below the int maximum of about 2.1 billion.
        req.setSaveTime(5 * 24 * 60 * 60 * 1000);
        networkManager.requestAsync(req, ProvCityResponse.class, new ApiCallback() {
            // Failures are ignored, so the list simply stays empty.
            @Override
            public void onFailure(int statusCode, String responseString) {
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                ProvCityResponse resp = (ProvCityResponse) response;
                provinces = resp.prov_city_info_list;
                // The notify is needed here because this response arrives after the list is
                // already displayed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 列表项点击
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(app, CourseListActivity.class);
        // The extra is only added for a non-empty selectedValue, so otherwise the course list
        // finds it absent.
        if (!StringUtils.isEmpty(selectedValue)) {
            intent.putExtra(SelectCourseActivity.EXTRA_FROM, selectedValue);
        }
        intent.putExtra("code", provinces.get(i).prov_code);
        intent.putExtra("title", provinces.get(i).prov_name);
        // Started through app rather than the fragment, so the result for request code 100 comes
        // back to that object's onActivityResult.
        app.startActivityForResult(intent, 100);
    }

    class ProvinceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return provinces.size();
        }

        @Override
        public Object getItem(int i) {
            return provinces.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A row is inflated only when no recycled view is offered; the name is rebound every
            // time.
            if (convertView == null) {
                convertView = app.getLayoutInflater()
                        .inflate(R.layout.select_location_item, null);
            }
            TextView itemTextView = (TextView) convertView.findViewById(R.id.select_location_item_name);
            itemTextView.setText(provinces.get(i).prov_name);

            // Fixes each row's height at 55dp converted to pixels, and applies it on every bind so
            // recycled rows get it too.
            AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(app, 55));
            convertView.setLayoutParams(itemParams);
            return convertView;
        }
    }
}
