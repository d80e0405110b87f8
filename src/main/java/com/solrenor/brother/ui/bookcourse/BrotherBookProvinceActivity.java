/*
 * Lists all provinces for booking and opens the course list for the chosen one. A header of up to
 * six hot cities comes from the caller as the serializable "hotcitys" extra and is built once in
 * onCreate as a 3-column grid above the list. The full province list is then fetched and appended
 * to ProvinceAdapter. A hot-city tap and a list tap both start BrotherBookCourseListActivity with
 * the province code as "pid" and its name as "title", but only a list tap also finishes this
 * screen.
 */
package com.solrenor.brother.ui.bookcourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.match.ProvinceListResponse;
import com.solrenor.brother.model.Province;
import com.solrenor.brother.request.ProvincesRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.SudokuView;

import java.util.ArrayList;

// 全部省份
public class BrotherBookProvinceActivity extends BaseTitleActivity {
    RecyclerView recyclerView;
    HeaderFooterAdapter headerAdapter;
    ProvinceAdapter provinceAdapter;
    /**
     * Hot cities from the launching intent; when null the header shows only its title and an empty
     * grid.
     */
    private ArrayList<Province> hotCities;

    /**
     * Builds the header in code and installs it on recyclerView through HeaderFooterHelper, above
     * the province items.
     */
    private void showHotCities() {
        LinearLayout headerView = new LinearLayout(this);
        headerView.setOrientation(LinearLayout.VERTICAL);

        int margin = DensityUtil.dip2px(BrotherBookProvinceActivity.this, 15);
        // 15dp on each side; these 30dp in total are subtracted again when the cell width is
        // computed.
        headerView.setPadding(margin, margin, margin, margin);

        TextView titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setTextColor(getResources().getColor(R.color.color_666666));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setText("热门城市");

        headerView.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(BrotherBookProvinceActivity.this, 50));

        final SudokuView sudokuView = new SudokuView(this);
        sudokuView.removeAllViews();
        // Three columns; two rows when there are more than three hot cities, otherwise one. With 4
        // cities the second row holds one cell.
        sudokuView.setCount(3, hotCities != null && hotCities.size() > 3 ? 2 : 1);
        sudokuView.setGapSize(DensityUtil.dip2px(this, 5));

        if (hotCities != null) {
            // At most six cells, which is what the two-row grid can hold.
            int itemCount = hotCities.size() > 6 ? 6 : hotCities.size();
            for (int i = 0; i < itemCount; i++) {
                final Province province = hotCities.get(i);
                FrameLayout itemView = new FrameLayout(this);
                itemView.setBackgroundResource(R.drawable.white_cecece);

                TextView nameView = new TextView(this);
                nameView.setTextColor(getResources().getColor(R.color.color_333333));
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                nameView.setGravity(Gravity.CENTER);
                nameView.setText(province.prov_name);
                itemView.addView(nameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // Screen width minus the horizontal padding and the gaps between columns, divided
                // by the column count. Example: if screenWidth is 1080 px at 3 px per dp, this
                // gives (1080 - 90 - 15 * 2) / 3 = 320 px, and cellHeight is 320 / 16 * 9 = 180
                // px, a 16:9 cell.
                int cellWidth = (screenWidth - DensityUtil.dip2px(this, 30) - sudokuView.getGapSize() * (sudokuView.getCountX() - 1)) / sudokuView.getCountX();
                int cellHeight = (int) ((float) cellWidth / 16.0f * 9.0f);
                // Cell i goes to column i % 3 and row i / 3, so index 4 lands in column 1 of row
                // 1.
                sudokuView.addView(itemView, new SudokuView.CellLayoutParams(i % sudokuView.getCountX(), i / sudokuView.getCountX(), cellWidth, cellHeight));
                // Unlike a list tap, this keeps the province screen on the back stack.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(BrotherBookProvinceActivity.this, BrotherBookCourseListActivity.class);
                        intent.putExtra("pid", province.prov_code);
                        intent.putExtra("title", province.prov_name);
                        startActivity(intent);
                    }
                });
            }
        }

        headerView.addView(sudokuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        HeaderFooterHelper.setHeaderView(recyclerView, headerView);
    }

    /**
     * Fetches the whole province list in one request, with no paging, and shows the progress
     * dialog for its whole duration.
     */
    private void loadProvinces() {
        ProvincesRequest request = new ProvincesRequest();
        apiClient.requestAsync(request, ProvinceListResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String errorMessage) {
                ToastUtil.showResource(BrotherBookProvinceActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(BrotherBookProvinceActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                ProvinceListResponse res = (ProvinceListResponse) response;
                // A positive error_code counts as success; otherwise error_descr is shown and the
                // list stays empty.
                if (res.error_code > 0) {
                    showProvinces(res.provinces);
                } else {
                    ToastUtil.showMessage(BrotherBookProvinceActivity.this, res.error_descr);
                }
            }
        });
    }

    private void showProvinces(ArrayList<Province> provinces) {
        // Appends to whatever the adapter holds; nothing clears it first, and loadProvinces runs
        // once from onCreate.
        provinceAdapter.addAll(provinces);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("全部省份");

        // Read before showHotCities, which depends on it; the unchecked cast expects the caller to
        // have put an ArrayList of Province.
        hotCities = (ArrayList<Province>) getIntent().getSerializableExtra("hotcitys");
        showHotCities();

        loadProvinces();
    }

    @Override
    protected View createContentView() {
        View convertView = getLayoutInflater().inflate(R.layout.recyclerview_layout, null);
        recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerview_layout);
        provinceAdapter = new ProvinceAdapter(BrotherBookProvinceActivity.this, R.layout.select_location_item);
        // The wrapper lets the hot-city header sit above the adapter's items.
        headerAdapter = new HeaderFooterAdapter(provinceAdapter);
        recyclerView.setAdapter(headerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider thickness is passed as a literal 1 and is not converted through dip2px.
        recyclerView.addItemDecoration(new DividerItemDecoration(BrotherBookProvinceActivity.this, getResources().getColor(R.color.color_dddcdc), 1));

        provinceAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(BrotherBookProvinceActivity.this, BrotherBookCourseListActivity.class);
                intent.putExtra("pid", provinceAdapter.getItem(position).prov_code);
                intent.putExtra("title", provinceAdapter.getItem(position).prov_name);
                startActivity(intent);
                // Closes the province picker after a list choice so back returns past it.
                finish();
            }
        });

        return convertView;
    }

    class ProvinceAdapter extends BaseRecyclerAdapter<Province, ProvinceAdapter.ProvinceViewHolder> {
        protected ProvinceAdapter(Context context, int layoutRes) {
            super(context, layoutRes);
        }

        public class ProvinceViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;

            public ProvinceViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.select_location_item_name);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
            return new ProvinceViewHolder(itemView);
        }

        @Override
        protected void bindItem(ProvinceViewHolder holder, Province data, int position) {
            holder.nameView.setText(data.prov_name);
        }
    }
}
