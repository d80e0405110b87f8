/*
 * Picks a province, or a province and city, and returns the choice as a HashMap under the "result"
 * extra. With selectType "pro", a tap on a province returns proname and procode at once. Otherwise
 * an instance with no "proindex" lists provinces and starts a second instance of itself for
 * request code 1 with the tapped index. That child lists the province's cities and returns all
 * four keys. The parent then passes the child's map on unchanged in onActivityResult and finishes,
 * so the chain unwinds in one step. Province data comes from the bundled area.json, or else from
 * the network.
 */
package com.solrenor.brother.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.FileUtils2;
import com.solrenor.brother.match.ProvCityResponse;
import com.solrenor.brother.model.CityInfo;
import com.solrenor.brother.model.Province;
import com.solrenor.brother.request.GetProvCityListRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择省份或城市
 */
public class SelectLocationActivity extends BaseTitleActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    ListView listView;
    LocationAdapter adapter;
    ArrayList<Province> provinces = new ArrayList<Province>();
    ArrayList<CityInfo> cities = new ArrayList<CityInfo>();
    /**
     * -1 means this instance lists provinces; any other value is the index into provinces whose
     * cities are listed.
     */
    private int provinceIndex = -1;
    private String selectType;

    /**
     * Prefers the asset file. A non-empty list from it replaces provinces synchronously and no
     * request is made. A read or parse failure, or an empty list, falls through to an asynchronous
     * GetProvCityListRequest.
     */
    private void loadAreaData() {
        ProvCityResponse response = null;

        // 读取本地 area.json
        try {
            String json = FileUtils2.readStream(getAssets().open("area.json"));
            response = (ProvCityResponse) JsonUtils
                    .fromJson(json, ProvCityResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response != null && response.prov_city_info_list != null
                && response.prov_city_info_list.size() > 0) {
            provinces = response.prov_city_info_list;
            return;
        }

        // 请求cache 5 天失效
        ApiRequest request = new GetProvCityListRequest();
        request.setSaveTime(432000000);
        request.setSaveTime(432000000);

        apiClient.requestAsync(request, ProvCityResponse.class,
                new ApiCallback() {
                    @Override
                    public void onSuccess(int position, Object data) {
                        ProvCityResponse rs = (ProvCityResponse) data;
                        // A response without a list leaves provinces as is.
                        if (rs.prov_city_info_list == null) {
                            return;
                        }
                        provinces = rs.prov_city_info_list;
                        // The data arrives after createContentView has already tried to pick
                        // cities, so the choice is repeated here with the same bounds check. The
                        // adapter is then told to redraw.
                        if (provinces.size() > provinceIndex && provinceIndex >= 0) {
                            cities = provinces.get(provinceIndex).city_info_list;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int position, String errString) {

                    }
                });
    }

    @Override
    protected View createContentView() {
        Intent intent = getIntent();
        // Read before loadAreaData and before the adapter is first drawn, because both depend on
        // whether this instance is in province or city mode.
        provinceIndex = intent.getIntExtra("proindex", -1);
        selectType = intent.getStringExtra("selectType");
        setTitleText(R.string.create_team_address);

        setRightVisible(false);

        @SuppressLint("InflateParams")
        View root = getLayoutInflater().inflate(R.layout.select_location, null);
        listView = (ListView) root
                .findViewById(R.id.select_location_listivew_id);
        listView.setOnItemClickListener(this);
        adapter = new LocationAdapter();
        listView.setAdapter(adapter);

        loadAreaData();
        // Covers the synchronous asset path. If provinceIndex is -1 or beyond the loaded list,
        // cities stays empty and the list shows no rows.
        if (provinces.size() > provinceIndex && provinceIndex >= 0) {
            cities = provinces.get(provinceIndex).city_info_list;
        }
        return root;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the child started with request code 1 is handled. A cancelled child leaves this
        // instance open so another province can be chosen.
        if (resultCode == RESULT_OK && requestCode == 1) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> locationInfo = (HashMap<String, Object>) data
                    .getSerializableExtra("result");
            if (locationInfo != null) {
                Intent intent = new Intent();
                intent.putExtra("result", locationInfo);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Province-only mode returns at once. The child started below gets no "selectType" extra,
        // so it always runs the city branch.
        if ("pro".equals(selectType)) {
            HashMap<String, Object> location = new HashMap<String, Object>();
            location.put("proname", provinces.get(position).prov_name);
            location.put("procode", provinces.get(position).prov_code);
            Intent intent = new Intent();
            intent.putExtra("result", location);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        if (provinceIndex == -1) {
            Intent intent = new Intent(this, SelectLocationActivity.class);
            // id is the row position, because getItemId returns position, so the child's proindex
            // is the tapped province's index.
            intent.putExtra("proindex", (int) id);
            startActivityForResult(intent, 1);
        } else {
            HashMap<String, Object> location = new HashMap<String, Object>();
            location.put("proname", provinces.get(provinceIndex).prov_name);
            location.put("procode", provinces.get(provinceIndex).prov_code);
            // cities is indexed by id, which equals position. For example, tapping the third city
            // gives id 2 and returns cities.get(2).
            location.put("cityname", cities.get((int) id).city_name);
            location.put("citycode", cities.get((int) id).city_code);
            Intent intent = new Intent();
            intent.putExtra("result", location);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Every method switches on provinceIndex, so the same adapter shows provinces when it is -1
     * and the chosen province's cities otherwise.
     */
    class LocationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (provinceIndex == -1)
                return provinces.size();
            else
                return cities.size();
        }

        @Override
        public Object getItem(int position) {
            if (provinceIndex == -1)
                return provinces.get(position);
            else
                return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.select_location_item, null);
            }
            TextView name = (TextView) convertView
                    .findViewById(R.id.select_location_item_name);
            if (provinceIndex == -1)
                name.setText(provinces.get(position).prov_name);
            else
                name.setText(cities.get(position).city_name);

            // Each recycled or new row is given a full-width layout with a fixed height of 55 dp,
            // converted to pixels by DensityUtil.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
                    getApplicationContext(), 55)));
            return convertView;
        }
    }
}
