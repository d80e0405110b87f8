/*
 * Shows the user's money summary as six sized circles. Each circle holds an amount and a caption.
 * onCreateView inflates the data-binding layout and sizes each circle by its index with
 * styleCircle. onViewCreated then calls loadSummary, which requests the summary and fills the
 * circles through bindSummary. The start time returned by the server is stored in queryStartTime
 * and sent back on the next request.
 */
package com.solrenor.brother.ui.accountbook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.binding.PersonalDataBaseBinding;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.model.MoneySummaryQuery;
import com.solrenor.brother.request.UserBillDataRequest;
import com.solrenor.brother.match.OpponentsResponse;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.util2.ToastUtil;

public class PersonalAccountBookFragment extends BaseFragment {

    PersonalDataBaseBinding binding;

    /**
     * Sent as query_start_time. It starts as whatever the caller set and is overwritten by each
     * successful response.
     */
    public String queryStartTime;

    /**
     * @param viewIndex view在布局中的位置
     * @param view
     */
    private void styleCircle(int viewIndex, View view) {
        // The size unit is a third of the screen width after subtracting 40dp. For example, with a
        // 1080px screen and 40dp converting to 120px, basicSize is 320.
        ViewGroup.LayoutParams rootViewLayoutParams;
        int padding = DensityUtil.dip2px(app, 40);
        int scrWidth = app.screenWidth;
        //屏幕宽度-padding , 宽度分3段
        int basicSize = (scrWidth - padding) / 3;

        // 消费概要的字号布局
        if (viewIndex == 0) {
            // Index 0 is enlarged by 1.15 twice, truncating in between. In the example, 320
            // becomes 368 and then 423.2, so the circle is 423px.
            float biggest = (int) (basicSize * 1.15f) * 1.15f;
            rootViewLayoutParams = view.getLayoutParams();
            view.getLayoutParams().height = (int) biggest;
            rootViewLayoutParams.width = (int) biggest;

            //设置属性,背景等
            view.setBackgroundResource(R.drawable.icon_circle_purpleblue);
            ((ViewGroup) view).getChildAt(0).setBackgroundResource(R.drawable.icon_circle_purpleblue_stroke_white);
        } else if (viewIndex == 1 || viewIndex == 2) {
            // Indexes 1 and 2 are enlarged once, so 320 gives 368px. Index 2 also gets a 20dp left
            // margin to separate it from index 1.
            float big = basicSize * 1.15f;
            rootViewLayoutParams = view.getLayoutParams();
            view.getLayoutParams().height = (int) big;
            rootViewLayoutParams.width = (int) big;
            // The cast requires the circle's parent to be a LinearLayout. The same holds for the
            // 10dp margin given to indexes 4 and 5 below.
            if (viewIndex == 2) {
                ((LinearLayout.LayoutParams) rootViewLayoutParams).leftMargin = DensityUtil.dip2px(app, 20);
            }
            //设置属性,背景等
            view.setBackgroundResource(R.drawable.icon_circle_darkblue);
            ((ViewGroup) view).getChildAt(0).setBackgroundResource(R.drawable.icon_circle_darkblue_stroke_white);
        } else {
            // Indexes 3 and above use the base size. Of these, only 4 and 5 get a margin, so index
            // 3 starts its row flush.
            rootViewLayoutParams = view.getLayoutParams();
            view.getLayoutParams().height = basicSize;
            rootViewLayoutParams.width = basicSize;
            if (viewIndex == 4 || viewIndex == 5) {
                ((LinearLayout.LayoutParams) rootViewLayoutParams).leftMargin = DensityUtil.dip2px(app, 10);
            }
            //设置属性,背景等
            view.setBackgroundResource(R.drawable.icon_circle_blue);
            ((ViewGroup) view).getChildAt(0).setBackgroundResource(R.drawable.icon_circle_blue_stroke_white);
        }
        ((ViewGroup) view.getParent()).requestLayout();
    }



    /**
     * @param view  数字所在的布局(圈圈)
     * @param money 数字文本金额
     * @param desc  说明文本
     */
    private void setSummaryItem(View view, String money, String desc) {
        // The circle layout must contain views with the money and title ids, or the text calls
        // below fail.
        TextView moneyTextView = view.findViewById(R.id.money);
        TextView titleTextView = view.findViewById(R.id.title);
        moneyTextView.setText(money);
        titleTextView.setText(desc);
    }

    private void bindSummary(MoneySummaryQuery summary) {
        // Each circle gets its matching summary field and a fixed caption, in the same index order
        // used by styleCircle in onCreateView.
        setSummaryItem(binding.totalFeeLayout, summary.sum_summary_money, "总费用");
        setSummaryItem(binding.gambleMoneyLayout, summary.sum_gamble_money, "游戏总输赢");
        setSummaryItem(binding.otherExpensesLayout, summary.sum_summary_other_expenses_moeny, "其他费用总和");
        setSummaryItem(binding.groupGambleLayout, summary.sum_group_gamble_money, "集体游戏总输赢");
        setSummaryItem(binding.personalGambleLayout, summary.sum_personal_gamble_money, "个人游戏总输赢");
        setSummaryItem(binding.ballFeeLayout, summary.sum_ball_fee, "总球费");
    }

    /**
     * Sends a show_type 0 request with the stored start time. The dialog is shown for every call,
     * and a failure shows a network-error toast.
     */
    public void loadSummary() {
        UserBillDataRequest request = new UserBillDataRequest();
        request.show_type = 0;
        request.query_start_time = queryStartTime;
        networkManager.requestAsync(request, OpponentsResponse.class, new ApiCallback() {

            @Override
            public void onFailure(int statusCode, String error) {
                ToastUtil.showResource(app, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(app);
            }

            @Override
            public void onSuccess(int statusCode, Object content) {
                if (getActivity() == null) {
                    return;
                }
                OpponentsResponse response = (OpponentsResponse) content;
                if (response.error_code > 0) {
                    // The server's start time is stored first, so a later call to loadSummary
                    // reuses it.
                    queryStartTime = response.user_bill_summary_info.query_start_time;
                    bindSummary(response.user_bill_summary_info);
                } else {
                    ToastUtil.showMessage(app, response.error_descr);
                }
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.game_accountbook_data_personal_layout, container, false);
        View root = binding.getRoot();
        // Indexes 0 to 5 decide each circle's size, colour and margin. Changing the order here
        // changes which figure gets the largest circle.
        styleCircle(0, binding.totalFeeLayout);
        styleCircle(1, binding.gambleMoneyLayout);
        styleCircle(2, binding.otherExpensesLayout);

        styleCircle(3, binding.groupGambleLayout);
        styleCircle(4, binding.personalGambleLayout);
        styleCircle(5, binding.ballFeeLayout);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The summary is requested on every view creation, after the circles are sized.
        loadSummary();
    }
}
