/*
 * Shows a paged, searchable list of Course entries fetched with GetPostCourseListRequest and
 * returns the tapped one to the caller as the "addressbean" extra with RESULT_OK. pageIndex and
 * keyword are shared state: a search, the cancel button and the back key reset pageIndex to 1 and
 * reload, while onLoadNextPage, registered with the scroll listener, advances pageIndex and
 * appends the next page. Only a successful first page clears the list and inserts synthetic rows,
 * courseid "-1" and, when a stored location parses, "-2" with the city name, which bindItem draws
 * without an icon. The footer view moves between loading, end and retry states according to each
 * response.
 */
package com.solrenor.brother.ui.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.FooterView;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreListener;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreScrollListener;
import com.solrenor.brother.match.CourseListResponse;
import com.solrenor.brother.model.Course;
import com.solrenor.brother.request.GetPostCourseListRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.LocationHelper;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

public class SelectAddressActivity extends BaseTitleActivity implements LoadMoreListener {
    RecyclerView recyclerView;
    AddressAdapter addressAdapter;
    HeaderFooterAdapter headerAdapter;
    FooterView footerView;
    /**
     * 1-based page number sent as idx; reset to 1 for every new search and incremented only by
     * onLoadNextPage, while a retry keeps it unchanged.
     */
    int pageIndex = 1;
    /**
     * Rows requested per page; only a page with zero rows ends paging, so a short page such as 7
     * of 15 rows still leaves the footer loading.
     */
    int pageSize = 15;
    EditText searchEdit;
    ImageView clearButton;
    TextView cancelButton;
    /**
     * Search text sent with each request; null until the first search, and empty after a cancel or
     * back reset.
     */
    String keyword;


    /**
     * Builds the request from pageIndex and keyword at call time and merges the result into
     * addressAdapter, so later changes to those fields do not affect a request already sent.
     */
    private void loadAddresses() {
        GetPostCourseListRequest request = new GetPostCourseListRequest();
        request.idx = pageIndex;
        request.size = pageSize;
        request.search = keyword;
        apiClient.requestAsync(request, CourseListResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int status_code, String reason) {
                // The retry reruns loadAddresses with pageIndex unchanged, so the same page is
                // fetched again.
                footerView.showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadAddresses();
                    }
                });
            }

            @Override
            public void onSuccess(int status_code, Object data) {
                CourseListResponse response = (CourseListResponse) data;
                // A positive error_code is treated as success; zero or negative goes to the else
                // branch, which ends paging and shows error_descr.
                if (response.error_code > 0) {
                    if (pageIndex == 1) {
                        // First page: prepend the "hide location" and "current location" entries
                        addressAdapter.clear();
                        Course course = new Course();
                        course.courseid = "-1";
                        course.name = "不显示定位";
                        addressAdapter.add(course);
                        // The city is read from the "location" preference stored as JSON. The
                        // current-city entry is skipped when the preference is missing or did not
                        // parse.
                        LocationHelper.LocationInfo locationInfo = (LocationHelper.LocationInfo) JsonUtils.fromJson(PrefHelper.getString(SelectAddressActivity.this, "location", ""), LocationHelper.LocationInfo.class);
                        if (locationInfo != null) {
                            course = new Course();
                            course.courseid = "-2";
                            course.name = locationInfo.city;
                            addressAdapter.add(course);
                        }
                    }
                    // On page 1 the server rows follow the synthetic entries ("-1", then "-2" if
                    // present); on later pages they are appended after the existing rows.
                    addressAdapter.addAll(response.course_list);
                    // An empty page ends paging; any non-empty page keeps the footer in its
                    // loading state so another page can be requested.
                    if (response.course_list.size() == 0) {
                        footerView.showEnd("");
                    } else {
                        footerView.showLoading();
                    }
                } else {
                    footerView.showEnd("");
                    ToastUtil.showMessage(SelectAddressActivity.this, response.error_descr);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // A visible clear button means search text was entered, so back first resets to the
        // unfiltered first page, as the cancel button does, and only a later back finishes.
        if (clearButton.getVisibility() == View.VISIBLE) {
            searchEdit.setText("");
            clearButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            keyword = "";
            pageIndex = 1;
            loadAddresses();
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first page is requested here; its callbacks use addressAdapter and footerView, which
        // createContentView assigns.
        loadAddresses();
    }

    @Override
    public void onLoadNextPage(View view) {
        // The incremented page is kept even if the request fails; the footer's retry then
        // refetches that same page.
        pageIndex++;
        loadAddresses();
    }

    @Override
    protected View createContentView() {
        setTitleText("所在位置");
        View view = getLayoutInflater().inflate(R.layout.timeline_select_address_layout, null);
        cancelButton = (TextView) view.findViewById(R.id.search_cancle_btn);
        clearButton = (ImageView) view.findViewById(R.id.search_result_delete_btn);
        searchEdit = (EditText) view.findViewById(R.id.search_edit_text);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_sticky_recyclerview);
        addressAdapter = new AddressAdapter(this);
        // The RecyclerView is given the header/footer wrapper, while rows are added to and read
        // from addressAdapter.
        headerAdapter = new HeaderFooterAdapter(addressAdapter);
        recyclerView.setAdapter(headerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        footerView = new FooterView(this);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The same footerView is shown by the helper, handed to the scroll listener and switched
        // between states by loadAddresses.
        HeaderFooterHelper.setFooterView(recyclerView, footerView);
        LoadMoreScrollListener listener = new LoadMoreScrollListener();
        listener.setLoadMoreListener(this);
        listener.setFooterView(footerView);
        recyclerView.addOnScrollListener(listener);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color.color_dddcdc), 1));
        addressAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent();
                // The synthetic "-1" and "-2" rows are returned as well, so the caller can tell
                // them apart by courseid.
                intent.putExtra("addressbean", addressAdapter.getItem(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        cancelButton.setVisibility(View.INVISIBLE);
        clearButton.setVisibility(View.INVISIBLE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Both the keyboard's search action and a hardware search key start a new search
                // from page 1; returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    pageIndex = 1;
                    keyword = view.getText().toString();
                    loadAddresses();
                    KeyboardUtil.hideKeyboard(SelectAddressActivity.this, view);
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Buttons are only ever shown here, never hidden on empty text; hiding is done by
                // the cancel and back handlers.
                if (s != null && !StringUtils.isEmpty(s.toString())) {
                    cancelButton.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the text is cleared; keyword, the list and both buttons' visibility stay as
                // they are until cancel or back.
                searchEdit.setText("");
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the screen to its opening state: no keyword, page 1, hidden buttons,
                // then reloads the first page.
                searchEdit.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                keyword = "";
                pageIndex = 1;
                loadAddresses();
            }
        });
        return view;
    }

    class AddressAdapter extends BaseRecyclerAdapter<Course, AddressViewHolder> {
        protected AddressAdapter(Context context) {
            // Passes 0 and an empty list to the base adapter; rows are built in code by
            // onCreateViewHolder rather than inflated.
            super(context, 0, new ArrayList<Course>());
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
            return new AddressViewHolder(itemView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a horizontal layout with 12dp padding holding a 50x50dp image as child 0
            // and 15sp grey text as child 1; AddressViewHolder looks the children up by these
            // indexes.
            LinearLayout linearLayout = new LinearLayout(SelectAddressActivity.this);
            linearLayout.setBackgroundResource(R.drawable.white_cecece);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DensityUtil.dip2px(SelectAddressActivity.this, 12.0F);
            linearLayout.setPadding(padding, padding, padding, padding);
            ImageView imageView = new ImageView(SelectAddressActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            linearLayout.addView(imageView, DensityUtil.dip2px(SelectAddressActivity.this, 50.0F), DensityUtil.dip2px(SelectAddressActivity.this, 50.0F));
            TextView textView = new TextView(SelectAddressActivity.this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
            textView.setTextColor(getResources().getColor(R.color.color_666666));
            linearLayout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return createViewHolder((View) linearLayout, 0);
        }

        @Override
        protected void bindItem(AddressViewHolder holder, Course object, int postion) {
            // Rows with an empty courseid or the synthetic ids "-1" and "-2" get no icon, blue
            // text and no left margin, while server rows get the icon, grey text and a 15-pixel
            // margin; both branches set all three because holders are reused across row kinds.
            if (StringUtils.isEmpty(object.courseid) || object.courseid.equals("-1") || object.courseid.equals("-2")) {
                holder.iconView.setVisibility(View.GONE);
                holder.nameView.setTextColor(getResources().getColor(R.color.color_0099ff));
                ((LinearLayout.LayoutParams) holder.nameView.getLayoutParams()).leftMargin = 0;
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(getResources().getColor(R.color.color_666666));
                ((LinearLayout.LayoutParams) holder.nameView.getLayoutParams()).leftMargin = 15;
            }
            // The image is loaded for every row, including rows whose icon is hidden; the
            // synthetic rows never set coverpath.
            ImageLoader.load(holder.iconView, object.coverpath, R.drawable.app_icon);
            holder.nameView.setText(object.name);
        }
    }

    /**
     * Relies on the child order created in onCreateViewHolder; a different order would break the
     * casts here.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup viewGroup = (ViewGroup) itemView;
            iconView = (ImageView) viewGroup.getChildAt(0);
            nameView = (TextView) viewGroup.getChildAt(1);
        }
    }
}
