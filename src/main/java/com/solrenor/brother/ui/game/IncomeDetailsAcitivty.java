/*
 * Shows a game's income breakdown: it requests the income detail for the game id passed in the
 * intent, shows the total in diamonds, and lists every paying user grouped under one section per
 * charge item. The response callback stores summaryMoney and chargeItems, then bindIncomeData
 * flattens all items' users into ChargeAdapter.items and computes, per charge item, the flat index
 * where its users start plus a title string. ChargeAdapter uses those offsets both to map a row to
 * its section header and to number rows from 1 within each section. The adapter is wrapped in a
 * HeaderFooterAdapter for the RecyclerView and also handed to a SectionDecoration as its header
 * provider.
 */
package com.solrenor.brother.ui.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.common.recycler.section.SectionDecoration;
import com.solrenor.brother.common.recycler.section.SectionHeaderProvider;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.match.IncomeResponse;
import com.solrenor.brother.model.GroupMember2;
import com.solrenor.brother.request.GetGameIncomeDetailRequest;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseTitleActivity;

import java.util.ArrayList;

public class IncomeDetailsAcitivty extends BaseTitleActivity {
	private TextView totalNumView;
	private RecyclerView recyclerView;
	/**
	 * Also the SectionHeaderProvider for sectionDecoration; its items, sectionOffsets and
	 * sectionTitles are rewritten together by bindIncomeData and must stay in step with each
	 * other.
	 */
	private ChargeAdapter<GroupMember2> chargeAdapter;
    private HeaderFooterAdapter headerAdapter;
    private SectionDecoration sectionDecoration;
	private String gameId;
	/**
	 * Raw total from the response, kept as a string and parsed only for display.
	 */
	private String summaryMoney;
	/**
	 * One entry per charge item, each with a name, a cost string and its users; the order here
	 * fixes the section order in the list.
	 */
	private ArrayList<IncomeResponse.ChargeItem> chargeItems;

    /**
     * Sends the request asynchronously with a progress dialog shown from onStart to onComplete. A
     * response whose error_code is greater than zero counts as success; any other value shows
     * error_descr as a toast, and a transport failure shows the generic network error string.
     */
    private void loadIncomeDetails() {

        GetGameIncomeDetailRequest request = new GetGameIncomeDetailRequest();
        request.gameid = gameId;
        apiClient.requestAsync(request, IncomeResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int returnCode, String errMsg) {
                ToastUtil.showResource(IncomeDetailsAcitivty.this, R.string.request_net_err);

            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(IncomeDetailsAcitivty.this);
            }

            @Override
            public void onSuccess(int returnCode, Object obj) {
                IncomeResponse result = (IncomeResponse) obj;
                if (result.error_code > 0) {
                    summaryMoney= result.summary_money;
                    chargeItems=result.charge_items;


                    // bindIncomeData writes to totalNumView and chargeAdapter, which
                    // createContentView creates, so those must exist before this callback runs.
                    bindIncomeData();
                } else {
                    ToastUtil.showMessage(IncomeDetailsAcitivty.this, result.error_descr);
                }
            }
        });
    }
	private void bindIncomeData(){
        // The (int) cast drops any fraction of the parsed total, so a parsed 1250.7 is shown as
        // 1250 diamonds; section titles below treat each cost the same way.
        totalNumView.setText("收入："+(int) NumberParser.parseFloat(summaryMoney)+"钻石");

        //绑定显示报名列表
        chargeAdapter.items.clear();
        // A new int array starts filled with zeros, which the summing loop below depends on; with
        // no charge items both arrays are empty and no title is set.
        chargeAdapter.sectionOffsets = new int[chargeItems.size()];
        chargeAdapter.sectionTitles = new String[chargeAdapter.sectionOffsets.length];
        if (!chargeItems.isEmpty()) {
            chargeAdapter.sectionOffsets[0] = 0;
            chargeAdapter.sectionTitles[0] = chargeItems.get(0).name+"("+(int) NumberParser.parseFloat(chargeItems.get(0).cost)+"钻石)"+chargeItems.get(0).users.size()+"人";
        }
        // Offset i is the number of users in all earlier items, that is, the flat row of item i's
        // first user. For user counts 3, 2, 4 the offsets are 0, 3, 5. The inner loop re-sums from
        // the start each time, so the work grows with the square of the item count.
        for (int i = 1; i < chargeItems.size(); i++) {
            for (int j = 0; j < i; j++) {
                chargeAdapter.sectionOffsets[i] += chargeItems.get(j).users.size();
            }
            chargeAdapter.sectionTitles[i] = chargeItems.get(i).name+"("+(int) NumberParser.parseFloat(chargeItems.get(i).cost)+"钻石)"+chargeItems.get(i).users.size()+"人";
        }
        // Users are appended in charge item order, which is the order the offsets above assume.
        ArrayList  users=new ArrayList();
        for(int i=0;i<chargeItems.size();i++){

            users.addAll(chargeItems.get(i).users);

        }
        chargeAdapter.items.addAll(users);
        chargeAdapter.notifyDataSetChanged();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK with no data, whether or not the income load succeeded.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("收入明细");
		// The income request is keyed on this id, so it is read before loadIncomeDetails sends the
		// request.
		this.gameId = getIntent().getStringExtra("gameid");
		loadIncomeDetails();

	}


	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(R.layout.game_income_detail_layout, null);
		totalNumView = (TextView) view.findViewById(R.id.income_detail_total_num);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_layout);
		//绑定报名列表
		 chargeAdapter = new ChargeAdapter<>( IncomeDetailsAcitivty.this);
		// The RecyclerView gets the wrapping adapter, while chargeAdapter itself is what the
		// decoration and bindIncomeData work with.
		headerAdapter = new HeaderFooterAdapter(chargeAdapter);
		recyclerView.setAdapter(headerAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(IncomeDetailsAcitivty.this);
		recyclerView.setLayoutManager(layoutManager);
		sectionDecoration = new SectionDecoration( chargeAdapter);
		recyclerView.addItemDecoration(sectionDecoration);
		recyclerView.addItemDecoration(
				new DividerItemDecoration(IncomeDetailsAcitivty.this, getResources().getColor(R.color.color_dddcdc), 1));

		return view;
	}

    @Override
	protected void onRightImageClick() {
		super.onRightImageClick();
		ArrayList<ListPopupWindow.Item> items = new ArrayList<>();
		items.add(new ListPopupWindow.Item(1, "收入明细"));
		items.add(new ListPopupWindow.Item(2, "取消"));
		ListPopupWindow lpw = new ListPopupWindow(this, items, Gravity.BOTTOM);
		lpw.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View view, int id, int position) {
			}
		});
		lpw.show();
	}

	/**
	 * Inner, non-static class, so it can use the activity's getLayoutInflater and getResources.
	 * Rows are the flattened users; sectionOffsets[k] is the first row of section k and
	 * sectionTitles[k] its header text, both indexed by charge item.
	 */
	public class ChargeAdapter<T extends GroupMember2> extends RecyclerView.Adapter<ChargeAdapter<T>.UserViewHolder>
			implements SectionHeaderProvider {
        public Context context;
        public ArrayList<T> items = new ArrayList<T>();
		public int[] sectionOffsets;
		public String[] sectionTitles;

		protected ChargeAdapter(Context context) {
            this.context = context;
		}

		public class UserViewHolder extends RecyclerView.ViewHolder {
			public TextView nicknameView;
			public TextView orderNumView;
			public ImageView coverView;
			public TextView signView;
			public View leftLayout;
			public TextView handicapView;
			public TextView mobileView;

			public UserViewHolder(View v) {
				super(v);
				leftLayout = v.findViewById(R.id.friend_list_item_left_layout);
				leftLayout.setVisibility(View.VISIBLE);
				leftLayout.getLayoutParams().width = DensityUtil.dip2px(context, 50);
				orderNumView = (TextView) v.findViewById(R.id.friend_list_item_order_num);
				nicknameView = (TextView) v.findViewById(R.id.nickname);
				nicknameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				coverView = (ImageView) v.findViewById(R.id.cover);
				ImageView isCheckIcon = (ImageView) v.findViewById(R.id.is_checkin_icon);
				TextView textView = (TextView) v.findViewById(R.id.right_btn_left_text);
				handicapView = (TextView) v.findViewById(R.id.chadian);
				mobileView = (TextView) v.findViewById(R.id.mobile);
				signView = (TextView) v.findViewById(R.id.sign);

			}
		}

		@Override
		public long getHeaderId(int i) {
			for (int j = 0; j < sectionOffsets.length; j++) {
				if (i < sectionOffsets[j]) {
					return j - 1;
				}
			}
			// With no sections this returns 0. onBindHeaderViewHolder would then index an empty
			// sectionTitles array.
			return sectionOffsets.length == 0 ? 0 : sectionOffsets.length - 1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
			// The header is a plain TextView built in code: grey 14sp text on a light background,
			// full width, with padding converted from dp.
			TextView titleTextView = new TextView(context);
			titleTextView.setTextColor(context.getResources().getColor(R.color.color_999999));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			titleTextView.setPadding(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10),
					DensityUtil.dip2px(context, 10));
			titleTextView.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
			titleTextView.setLayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(titleTextView) {
			};
			return holder;
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			// The header id doubles as the index into sectionTitles.
			int sectionIndex = (int) getHeaderId(i);
			((TextView) viewHolder.itemView).setText(sectionTitles[sectionIndex]);
		}

		@Override
		public int getItemCount() {
			// Counts users only; section headers are not rows of this adapter.
			return items.size();
		}

		@Override
		public ChargeAdapter<T>.UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

			// Inflated without a parent; the cast requires friend_list_item's root to be a
			// RelativeLayout.
			RelativeLayout rv = (RelativeLayout) getLayoutInflater().inflate(R.layout.friend_list_item, null);
			UserViewHolder holder = new UserViewHolder(rv);
			return holder;
		}

		@Override
		public void onBindViewHolder(UserViewHolder viewHolder, final int position) {
			final T player = this.items.get(position);
			viewHolder.orderNumView.setVisibility(View.VISIBLE);
			// Number within the section, starting at 1: with offsets 0, 3, 5, row 4 is in section
			// 1 and shows 4 - 3 + 1 = 2.
			viewHolder.orderNumView.setText("" + (position - sectionOffsets[(int) getHeaderId(position)] + 1));
			ImageLoader.load(viewHolder.coverView, player.user_picurl,
					R.drawable.defuserlogo);
			viewHolder.nicknameView.setText(player.realname);

			// 性别男女：
			int sex = player.gender;
			Drawable drawable;
			if (0 == sex) {
				drawable = getResources().getDrawable(R.drawable.boy);
				drawable.setBounds(0, 0, DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 15));
				viewHolder.nicknameView.setCompoundDrawables(null, null, drawable, null);
			} else if (1 == sex) {
				drawable = getResources().getDrawable(R.drawable.girl);
				drawable.setBounds(0, 0, DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 15));
				viewHolder.nicknameView.setCompoundDrawables(null, null, drawable, null);
			}
			// Each optional line is set to GONE when empty and back to VISIBLE otherwise, since a
			// recycled row may carry the previous player's state.
			if (StringUtils.isEmpty(player.handicap)) {
				viewHolder.handicapView.setVisibility(View.GONE);
			} else {
				viewHolder.handicapView.setVisibility(View.VISIBLE);
				viewHolder.handicapView.setText("江湖差点: " + player.handicap);
			}
			if (StringUtils.isEmpty(player.mobile)) {
				viewHolder.mobileView.setVisibility(View.GONE);
			} else {
				viewHolder.mobileView.setVisibility(View.VISIBLE);
				viewHolder.mobileView.setText("手机号: " + player.mobile);
			}
			if (StringUtils.isEmpty(player.remark)) {
				viewHolder.signView.setVisibility(View.GONE);
			} else {
				viewHolder.signView.setVisibility(View.VISIBLE);
				viewHolder.signView.setText("备注: " + player.remark);
			}
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
	}
}
