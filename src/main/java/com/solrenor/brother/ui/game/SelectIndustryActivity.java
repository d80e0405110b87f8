/*
 * Lets the user pick their own industry and up to five required industries from a server-fetched
 * list, then returns both to the caller. onCreate reads the "from", "meindustry" and
 * "otherindustry" extras. loadIndustries fetches the list, pre-checks tags whose ids match the
 * passed-in selection, and records their positions in selectedPositions. The own-industry row
 * opens SelectItemActivity with request code 1, and the choice comes back through onActivityResult
 * into meIndustry. The tag select listener keeps selectedPositions in step with the flow layout
 * and blocks any choice while meIndustry is null, and onRightButtonClick maps the stored positions
 * back to items of industries.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.request.GetIndustryRequest;
import com.solrenor.brother.match.IndustryData;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.tagflowlayout.TagAdapter;
import com.solrenor.brother.widget.tagflowlayout.TagClickListener;
import com.solrenor.brother.widget.tagflowlayout.TagFlowLayout;
import com.solrenor.brother.widget.tagflowlayout.TagSelectListener;

import java.util.ArrayList;
import java.util.List;

public class SelectIndustryActivity extends BaseTitleActivity {
    TextView industryText;
    View industryView;
    /**
     * Server list behind the tag adapter; getView and the positions in selectedPositions both
     * index into it, and it stays null until loadIndustries succeeds.
     */
    ArrayList<IndustryData.IndustryItem> industries;
    TagFlowLayout otherIndustryFlow;
    TagAdapter<IndustryData.IndustryItem> industryAdapter;

    /**
     * The user's own industry; null means none chosen yet, which makes the select listener undo
     * any tag selection.
     */
    KeyValue meIndustry;
    /**
     * Positions in industries of the currently checked tags; the select listener replaces the
     * whole list rather than appending to it.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    String fromSource;   // 不同的来源  有不同的显示和操作

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSource = getIntent().getStringExtra("from");

        meIndustry = (KeyValue) getIntent().getSerializableExtra("meindustry");
        if (meIndustry != null) {
            // Relies on createContentView having already assigned industryText by this point.
            industryText.setText(meIndustry.value);
        }
        // 创建约球的行业要求
        if ("createyueqiu".equals(fromSource)) {
            // Only the createyueqiu source gets this title and a confirm button on the right;
            // other sources keep the defaults.
            setTitle("行业要求");
            setRightText("确定");
        }
        // The request is asynchronous, so tags appear only once onSuccess has run.
        loadIndustries();
    }

    private void loadIndustries() {
        GetIndustryRequest getIndustryRequest = new GetIndustryRequest();
        apiClient.requestAsync(getIndustryRequest, IndustryData.class, new ApiCallback() {
            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(SelectIndustryActivity.this);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                ToastUtil.showResource(SelectIndustryActivity.this, R.string.request_net_err);
            }

            @Override
            public void onSuccess(final int statusCode, final Object response) {
                IndustryData resultEntity = (IndustryData) response;
                // A positive error_code is treated as success here; any other value shows
                // error_descr instead.
                if (resultEntity.error_code > 0) {
                    industries = resultEntity.industrys;
                    if (industries != null && industries.size() > 0) {
                        // The caller's earlier selection is matched by id, not by object identity,
                        // so items from an earlier fetch still match the fresh list.
                        ArrayList<IndustryData.IndustryItem> selectedIndustrys = (ArrayList<IndustryData.IndustryItem>) getIntent()
                                .getSerializableExtra("otherindustry");
                        if (selectedIndustrys != null) {
                            for (int i = 0; i < industries.size(); i++) {
                                IndustryData.IndustryItem industry = industries.get(i);
                                for (int s = 0; s < selectedIndustrys.size(); s++) {
                                    IndustryData.IndustryItem si = selectedIndustrys.get(s);
                                    if (industry.id.equals(si.id)) {
                                        // Tags are checked before the items are added to the
                                        // adapter.
                                        otherIndustryFlow.setItemChecked(i, true);
                                        selectedPositions.add(i);
                                        // Stopping at the first match adds each list position at
                                        // most once, even if the passed selection repeats an id.
                                        // For example, with industries ids [a,b,c] and a passed
                                        // selection [c,a], positions 0 and 2 are checked and
                                        // selectedPositions becomes [0,2], in list order.
                                        break;
                                    }
                                }
                            }
                        }
                        industryAdapter.addItems(industries);
                    } else {
                        // Reached when the call succeeded but the list is null or empty.
                        ToastUtil.showMessage(SelectIndustryActivity.this, "获取数据失败");
                    }
                } else {
                    ToastUtil.showMessage(SelectIndustryActivity.this, resultEntity.error_descr);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 1 is used both by the own-industry row and by the dialog's choose
            // button, so both land here.
            if (1 == requestCode) {
                //选择我的行业
                meIndustry = (KeyValue) data.getSerializableExtra("getselectitem");
                // meIndustry is assigned before this check, so a null result clears it and tag
                // selection is blocked again.
                if (meIndustry != null && !StringUtils.isEmpty(meIndustry.value)) {
                    industryText.setText(meIndustry.value);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.select_industry_me_industry) {
            // 选择我的行业
            Intent intent = new Intent(this, SelectItemActivity.class);
            intent.putExtra("titlename", "选择行业");
            // Passes the shown text so the picker can tick the matching row; when the text is
            // empty, the picker falls back to its first item.
            intent.putExtra("curitem", industryText.getText().toString());
            intent.putExtra("from", "yueqiuselectindustry");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected View createContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.select_industry_layout, null);
        industryView = contentView.findViewById(R.id.select_industry_me_industry);
        industryText = (TextView) contentView.findViewById(
                R.id.select_industry_me_industry_text);
        otherIndustryFlow = (TagFlowLayout) contentView.findViewById(
                R.id.select_industry_other_industry_flowview);
        industryText.setHint("请选择您的行业");
        // Builds a new view on every call without reusing convertView, and reads names from
        // industries, so it must only be asked for positions after addItems.
        industryAdapter = new TagAdapter<IndustryData.IndustryItem>(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout layout = new FrameLayout(SelectIndustryActivity.this);
                TextView text = new TextView(SelectIndustryActivity.this);
                text.setGravity(Gravity.CENTER);
                text.setBackgroundColor(getResources().getColor(R.color.white));
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);

                // A color state list, so the text color follows the view's state.
                text.setTextColor(
                        getResources().getColorStateList(R.color.text_color_black_blue));
                // 12dp converted to pixels, so the padding is the same physical size on any screen
                // density.
                int p = DensityUtil.dip2px(SelectIndustryActivity.this, 12);
                text.setPadding(p, p, p, p);
                text.setText(industries.get(position).name);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // Horizontal margins of 6dp and vertical margins of 8dp separate neighbouring
                // tags.
                params.leftMargin = params.rightMargin = DensityUtil.dip2px(
                        SelectIndustryActivity.this, 6);
                params.topMargin = params.bottomMargin = DensityUtil.dip2px(
                        SelectIndustryActivity.this, 8);
                params.gravity = Gravity.CENTER;
                layout.addView(text, params);
                return layout;
            }
        };
        otherIndustryFlow.setAdapter(industryAdapter);
        otherIndustryFlow.setTagCheckedMode(2);
        otherIndustryFlow.setOnTagClickListener(new TagClickListener() {

            @Override
            public void onTagClick(TagFlowLayout parentx, View view, int position) {
            }
        });

        otherIndustryFlow.setOnTagSelectListener(new TagSelectListener() {

            // Treats selectPosSet as every checked position, not just the one that changed.
            @Override
            public void onSelected(TagFlowLayout parent, int position, List<Integer> selectPosSet) {
                // 如果 没有选择自己行业  就不能选择其他行业 并提示您必须选择自己的行业
                if(meIndustry==null){
                    // Unchecks every reported tag, so no tag stays checked while there is no own
                    // industry.
                    for (int i = 0; i < selectPosSet.size(); i++) {
                        otherIndustryFlow.setItemChecked(selectPosSet.get(i), false);
                        industryAdapter.notifyDataSetChanged();
                    }
                    // Emptied so that the confirm button returns no other industries.
                    selectedPositions = new ArrayList<Integer>();
                    final ConfirmDialog dialog = new ConfirmDialog(SelectIndustryActivity.this);
                    dialog.setTitle("提示");
                    dialog.setMessage("选择行业要求前请先选择自己的行业");
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // Opens the same picker as the own-industry row, with request code 1, so the
                    // result goes through onActivityResult.
                    dialog.setPositiveButton("选择", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(SelectIndustryActivity.this,
                                    SelectItemActivity.class);
                            intent.putExtra("titlename", "选择行业");
                            intent.putExtra("curitem", industryText.getText().toString());
                            intent.putExtra("from", "yueqiuselectindustry");
                            startActivityForResult(intent, 1);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
                
                // With five already checked, tapping a sixth gives size 6: only that tag is
                // unchecked, a toast is shown, and selectedPositions keeps the previous five.
                if(selectPosSet!=null && selectPosSet.size()>5){
                    otherIndustryFlow.setItemChecked(position, false);
                    industryAdapter.notifyDataSetChanged();
                    ToastUtil.showMessage(SelectIndustryActivity.this, "最多只能选择5个行业要求");
                    return;
                }
                // The cast assumes the layout hands over an ArrayList; the same list object is
                // kept here.
                selectedPositions = (ArrayList<Integer>) selectPosSet;
            }
        });

        industryView.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        //点击右侧的确认按钮    
        ArrayList<IndustryData.IndustryItem> selectedOtherIndustrys = new ArrayList<IndustryData.IndustryItem>();
        // Maps positions back to items; with nothing selected, an empty list is returned.
        if (selectedPositions != null && selectedPositions.size() > 0) {
            for (int i = 0; i < selectedPositions.size(); i++) {
                // Positions must come from the current industries list, or the lookup picks the
                // wrong item or goes out of range.
                selectedOtherIndustrys.add(industries.get(selectedPositions.get(i)));
            }
        }
        Intent intent = new Intent();
        // meIndustry may still be null if the user never chose an own industry.
        intent.putExtra("meindustry", meIndustry);
        intent.putExtra("otherindustry", selectedOtherIndustrys);
        setResult(RESULT_OK, intent);
        finish();
    }
}
