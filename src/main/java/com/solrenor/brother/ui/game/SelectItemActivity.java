/*
 * A single-choice list screen: the caller passes a title, the current choice and a "from" source,
 * and the screen returns the tapped row as a KeyValue of key and label under "getselectitem".
 * onCreate fills the parallel arrays items (labels) and itemKeys (keys). They come straight from
 * extras, from RuleLabels applied to each key, or, for industry selection, asynchronously from the
 * server in loadIndustries. ItemAdapter lists the labels and ticks the one equal to selectedItem,
 * which defaults to the first label. The click listener indexes both arrays with the same
 * position, so they must share length and order.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.request.GetIndustryRequest;
import com.solrenor.brother.match.IndustryData;
import com.solrenor.brother.emoji.RuleLabels;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseTitleActivity;

public class SelectItemActivity extends BaseTitleActivity {
    private ListView listView;
    /**
     * Compared by label text, not by key, so every row whose label matches gets the tick.
     */
    private String selectedItem = "";
    private String fromSource;

    /**
     * Parallel to itemKeys: the same index gives a row's label and its key.
     */
    public String[] items = null;
    public String[] itemKeys = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("titlename"));
        selectedItem = getIntent().getStringExtra("curitem");
        fromSource = getIntent().getStringExtra("from");
        // Without a confirm button, tapping a row returns immediately.
        setRightVisible(false);

        // 球童模式下,底下会有记分说明,需要额外的处理
        if ("caddiemode".equals(fromSource)) {
            items = getIntent().getStringArrayExtra("items");
            itemKeys = getIntent().getStringArrayExtra("itemKeys");
            // 追加记分说明
            TextView privacyTextView = new TextView(this);
            privacyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            privacyTextView.setTextColor(getResources().getColor(R.color.color_999999));
            int p = DensityUtil.dip2px(this, 15);
            privacyTextView.setPadding(p, p, p, p);
            privacyTextView.setLineSpacing(1.0f, 1.2f);
            privacyTextView.setText(Html.fromHtml(new StringBuffer()
                    .append("<font color='#00ccff'>不公开球童记分：</font>")
                    .append("<font color='#999999'>您可以选择指定的球童记分，除此之外，所有球童均不可见本场比赛。</font>")
                    .append("<br/><br/>")
                    .append("<font color='#00ccff'>公开球童记分：</font>")
                    .append("<font color='#999999'>本球场的所有球童均可看到您这场比赛，并帮助您记分。</font>")
                    .toString()));
            // The footer is added as not selectable, so taps on it never reach onItemClick.
            listView.addFooterView(privacyTextView, null, false);
        } else if ("yueqiuselectsex".equals(fromSource)) {
            // 对应于约球的性别选择
            items = getIntent().getStringArrayExtra("items");
            itemKeys = getIntent().getStringArrayExtra("itemKeys");
        } else if ("yueqiuselectindustry".equals(fromSource)) {
            // Leaves items null here, so the adapter is only set once the request returns.
            loadIndustries();
        } else if ("gambleRuleFengding".equals(fromSource)) {
            itemKeys = getIntent().getStringArrayExtra("itemKeys");
            // Each label is derived from the key at the same index, which keeps the two arrays
            // aligned.
            items = new String[itemKeys.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = RuleLabels.capRuleLabel(itemKeys[i]);
            }
        } else if ("gambleRuleDingdong".equals(fromSource)) {
            itemKeys = getIntent().getStringArrayExtra("itemKeys");
            items = new String[itemKeys.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = RuleLabels.drawRuleLabel(itemKeys[i]);
            }
        } else if ("gambleRuleBaodong".equals(fromSource)) {
            itemKeys = getIntent().getStringArrayExtra("itemKeys");
            items = new String[itemKeys.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = RuleLabels.packageRuleLabel(itemKeys[i]);
            }
        } else {
            items = getIntent().getStringArrayExtra("items");
            itemKeys = getIntent().getStringArrayExtra("itemKeys");
        }
        // When items is null (the industry source, or missing extras), the list stays without an
        // adapter for now.
        if (items != null) {
            // An absent or empty "curitem" falls back to the first label.
            if (TextUtils.isEmpty(selectedItem)) {
                selectedItem = items[0];
            }
            listView.setAdapter(new ItemAdapter());
        }

    }

    /**
     * 如果是选择行业的, 不需要传item和itemkey数据 可以从网络获取
     */
    private void loadIndustries() {
        GetIndustryRequest getIndustryRequestEntity = new GetIndustryRequest();
        apiClient.requestAsync(getIndustryRequestEntity, IndustryData.class,
                new ApiCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ProgressHelper.showDialog(SelectItemActivity.this);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        ProgressHelper.dismissDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        ToastUtil.showResource(SelectItemActivity.this, R.string.request_net_err);
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          final Object response) {
                        IndustryData resultEntity = (IndustryData) response;
                        // As in SelectIndustryActivity, a positive error_code counts as success.
                        if (resultEntity.error_code > 0) {
                            // item 是name key是id
                            items = new String[resultEntity.industrys.size()];
                            itemKeys = new String[resultEntity.industrys.size()];
                            for (int i = 0; i < resultEntity.industrys.size(); i++) {
                                items[i] = resultEntity.industrys.get(i).name;
                                itemKeys[i] = resultEntity.industrys.get(i).id;
                            }

                            if (StringUtils.isEmpty(selectedItem)) {
                                selectedItem = items[0];
                            }

                            // A new adapter replaces any earlier one, so the fetched rows and the
                            // tick are shown together.
                            listView.setAdapter(new ItemAdapter());
                        } else {
                            ToastUtil.showMessage(SelectItemActivity.this,
                                    resultEntity.error_descr);
                        }
                    }
                });
    }

    @SuppressLint("InflateParams")
    @Override
    public View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.selectitemactivity, null);
        listView = (ListView) view.findViewById(R.id.itemlistview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View views,
                                    int position, long id) {
                Intent i = new Intent();
                i.putExtra(
                        "getselectitem",
                        new KeyValue(itemKeys[(int) id], items[(int) id]));
                setResult(RESULT_OK, i);
                finish();
            }

        });

        return view;
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The click listener depends on the id being equal to the position.
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView.
            View view = getLayoutInflater().inflate(R.layout.selectitem, null);
            TextView itemContent = (TextView) view
                    .findViewById(R.id.itemcontent);
            ImageView gou = (ImageView) view.findViewById(R.id.itemgou);

            itemContent.setText(items[position]);
            // selectedItem is never null here, because onCreate or onSuccess fall back to items[0]
            // before any adapter is set.
            if (selectedItem.equals(items[position])) {
                gou.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tick's space, so row text lines up whether
                // or not it is ticked.
                gou.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
