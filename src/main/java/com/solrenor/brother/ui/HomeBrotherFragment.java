/*
 * Builds a home tab of named modules, each a three-column grid of square icon cells, from the
 * public modules list. A tap on a cell opens a screen, a web page or a WeChat mini program, chosen
 * by the entry's action, url or small_program. rebuildModules calls addModule for each group, and
 * addModule calls addItem for each entry. The whole tab is rebuilt on refreshData and whenever it
 * becomes visible. Red dots come from a per-action preference and, for the cloud_court cell, from
 * an asynchronous count request whose reply is cached.
 */
package com.solrenor.brother.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.Analytics;
import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.emoji.PurchaseGate;
import com.solrenor.brother.match.DynamicNumResponse;
import com.solrenor.brother.match.ProjectListResult;
import com.solrenor.brother.request.MyNewsByCloudCourseRequest;
import com.solrenor.brother.ui.bookcourse.BrotherBookCourseActivity;
import com.solrenor.brother.ui.cloudcourse.CourseNewsStore;
import com.solrenor.brother.ui.cloudcourse.SelectCourseActivity;
import com.solrenor.brother.ui.jianghu.RecordAnalysisActivity;
import com.solrenor.brother.ui.jianghu.TopLineActivity;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RedPointImageView;
import com.solrenor.brother.widget.SudokuView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class HomeBrotherFragment extends HomeTabFragment {
    /**
     * Inflated once and returned by every later onCreateView call, so the tab keeps one view tree.
     */
    private View rootView;
    /**
     * Holds every module view; rebuildModules empties it. Its horizontal padding also narrows each
     * grid cell.
     */
    private LinearLayout contentLayout;
    public ArrayList<ProjectListResult.ProjectGroup> modules;

    /**
     * Inflates one cell for entry and places it at grid position index, row-major over the grid's
     * column count. With 3 columns, index 4 lands at column 1, row 1, counting from 0.
     */
    @SuppressLint("InflateParams")
    private void addItem(int index, SudokuView view, ProjectListResult.ProjectEntry entry) {
        LinearLayout item = (LinearLayout) app.getLayoutInflater().inflate(R.layout.home_tab_brother_item_layout, null);
        RedPointImageView image = (RedPointImageView) item.findViewById(R.id.brother_item_image);
        if (!StringUtils.isEmpty(entry.project_pic)) {
            ImageLoader.load(image, entry.project_pic);
        }

        // A stored true under jianghu_ plus the action marks the entry as new. The url branch
        // below writes false, and the dot is then gone after the next rebuild.
        if(PrefHelper.getBoolean(getContext(), "jianghu_" + entry.action, false)){
            image.setRedPointVisible(true);
        }

        TextView title = (TextView) item.findViewById(R.id.brother_item_text);
        title.setText(entry.name);

        // Square cell side: screen width minus the gaps between columns and the content padding,
        // divided by the column count. A 1080 px screen with gap 2, 3 columns and 30 px padding
        // per side gives (1080 - 4 - 60) / 3 = 338 px.
        int width = (app.screenWidth - view.getGapSize() * (view.getCountX() - 1)
                - contentLayout.getPaddingLeft() - contentLayout.getPaddingRight()) / view.getCountX();

        view.addView(item, new SudokuView.CellLayoutParams(index % view.getCountX(),
                index / view.getCountX(), width, width));
        if ("cloud_court".equals(entry.action)) {
            checkCloudCourse(item);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null in the score analysis and mini program branches, so the final check
                // launches nothing for them.
                Intent intent = null;
                if ("ranks".equals(entry.action)) {
                    intent = new Intent(app, TopLineActivity.class);
                    Analytics.trackEvent(app, "江湖_排行榜");
                } else if ("cloud_court".equals(entry.action)) {
                    intent = new Intent(app, SelectCourseActivity.class);
                    Analytics.trackEvent(app, "江湖_云端球场");
                } else if ("score_analysis".equals(entry.action)) {
                    // Access is checked asynchronously. The analysis screen opens from the
                    // callback only if access is granted; otherwise nothing happens.
                    PurchaseGate.checkJurisdiction(app, "basic_package_jurisdiction", new PurchaseGate.JurisdictionCallback() {
                        @Override
                        public void onResult(boolean hasJurisdiction) {
                            if (hasJurisdiction) {
                                Intent intent = new Intent(app, RecordAnalysisActivity.class);
                                startActivity(intent);
                                Analytics.trackEvent(app, "江湖_战绩分析");
                            }
                        }
                    });
                } else if ("golf_booking_course".equals(entry.action)) {
                    intent = new Intent(app, BrotherBookCourseActivity.class);
                    Analytics.trackEvent(app, "江湖_江湖订场");
                } else if (!StringUtils.isEmpty(entry.url)) {
                    intent = new Intent(app, GolfbWebViewActivity.class);
                    intent.putExtra("title", entry.name);
                    intent.putExtra("url", entry.url);
                    intent.putExtra("action", entry.action);

                    Analytics.trackEvent(app, "江湖_" + entry.name);
                    PrefHelper.putBoolean(getContext(), "jianghu_" + entry.action, false);
                } else if (!StringUtils.isEmpty(entry.small_program)) {
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(app, "YOUR_WECHAT_APP_ID");
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtil.showMessage(app, "您还没有安装微信，请安装微信后再试。");
                    } else {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = entry.small_program;
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                        // 拉起小程序
                        wxApi.sendReq(req);
                        Analytics.trackEvent(app, "江湖_" + entry.name);
                    }
                }

                if (null != intent) {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends the id of the last cached news reply and sets the red dot on view, the cloud court
     * cell, from the answer.
     */
    private void checkCloudCourse(View view) {
        MyNewsByCloudCourseRequest request = new MyNewsByCloudCourseRequest();
        DynamicNumResponse res = CourseNewsStore.getCachedNews(app);
        String lastId = res == null ? null : res.id;
        request.id = lastId;

        networkManager.requestAsync(request, DynamicNumResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, Object baseData) {
                if (getActivity() == null) {
                    return;
                }
                DynamicNumResponse response = (DynamicNumResponse) baseData;
                // Only a positive error_code caches the reply and updates the dot. Any other
                // reply, or a failure, leaves both as they were.
                if (response.error_code > 0) {
                    // Stamps the reply with the id that was sent, so the cache keeps that id and
                    // later requests repeat it.
                    response.id = lastId;
                    CourseNewsStore.cacheNews(app, response);
                    RedPointImageView image = (RedPointImageView) view.findViewById(R.id.brother_item_image);
                    // For example, dynamic_num 3 shows the dot and 0 hides it, even if the
                    // preference flag had shown it.
                    if (response.dynamic_num > 0) {
                        image.setRedPointVisible(true);
                    } else {
                        image.setRedPointVisible(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }
        });
    }

    /**
     * index only decides the top margin: 15 dp above every module except the first.
     */
    private void addModule(int index, String moduleName, ArrayList<ProjectListResult.ProjectEntry> list) {
        View module = app.getLayoutInflater().inflate(R.layout.home_tab_brother_module_layout, null);
        TextView text = (TextView) module.findViewById(R.id.module_title);
        SudokuView sudoku = (SudokuView) module.findViewById(R.id.module_content);

        text.setText(moduleName);
        sudoku.removeAllViews();
        int num = 1;
        if (list != null && list.size() != 0) {
            // Row count is the entry count divided by 3, rounded up: 7 entries give 2 + 1 = 3 rows
            // and 6 give 2. A null or empty list still gets one row.
            num = list.size() % 3 == 0 ? list.size() / 3 : 1 + list.size() / 3;
        }
        // addItem reads the column count for cell width and position, so it must be set before the
        // loop.
        sudoku.setCount(3, num);
        sudoku.setDrawLineType(2);

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                addItem(i, sudoku, list.get(i));
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (index > 0) {
            params.topMargin = DensityUtil.dip2px(app, 15.0F);
        }
        contentLayout.addView(module, params);
    }

    /**
     * Views are not reused, so each rebuild also repeats the cloud course request.
     */
    private void rebuildModules() {
        contentLayout.removeAllViews();
        if (null == modules || modules.size() <= 0) {
            return;
        }
        for (int i = 0; i < modules.size(); i++) {
            ProjectListResult.ProjectGroup m = modules.get(i);
            addModule(i, m.name, m.list);
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        rebuildModules();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = rootView;
        if (root != null) {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        } else {
            rootView = inflater.inflate(R.layout.home_tab_brother_layout, (ViewGroup) null);
        }

        contentLayout = (LinearLayout) rootView.findViewById(R.id.home_tab_brother_content);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebuilds only on becoming visible, so changes to modules show up on each switch to this tab.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            return;
        }
        rebuildModules();
    }
}
