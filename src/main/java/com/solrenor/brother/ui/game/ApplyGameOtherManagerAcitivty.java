/*
 * Shows a game's players grouped by squad in one list, with a header button that cancels the game
 * and, for prepaid games, a menu that leads to income details. The game info and squads arrive as
 * intent extras. refreshSquads flattens the squads into the adapter's items and computes each
 * section's start index and title, which SectionDecoration reads through getHeaderId to draw squad
 * headers. Tapping a player opens ApplyPlayerInfoActivity with request code 1, and its result
 * edits or removes that member in squads before the list is rebuilt. Cancelling goes through a
 * confirm dialog and an async request; when the response's error_code is above zero, this screen
 * closes together with ApplyGameActivity and GameGroupActivity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.common.recycler.section.SectionDecoration;
import com.solrenor.brother.common.recycler.section.SectionHeaderProvider;
import com.solrenor.brother.match.CancelGameResponse;
import com.solrenor.brother.match.GameMemberResponse;
import com.solrenor.brother.model.GameInfo;
import com.solrenor.brother.model.GroupMember2;
import com.solrenor.brother.model.Squad;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.request.CancelGameRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;

import java.util.ArrayList;

/**
 * 功能管理
 *
 */
public class ApplyGameOtherManagerAcitivty extends BaseTitleActivity {

	private RecyclerView recyclerView;
	private SectionDecoration sectionDecoration;
	/**
	 * Wraps adapter so the cancel-game header view can sit above the player rows; the RecyclerView
	 * talks to this wrapper, not to adapter directly.
	 */
	private HeaderFooterAdapter wrapperAdapter;
	private SectionAdapter<GroupMember2> adapter;

	private GameInfo gameInfo;

	/**
	 * Working copy of the squads from the intent; onActivityResult mutates it in place and
	 * refreshSquads rebuilds the list from it each time.
	 */
	private ArrayList<Squad> squads;

	private Button cancelButton;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.other_management_functions);

		// Both extras are required: gameInfo is dereferenced right below, and refreshSquads
		// indexes squads unconditionally.
		gameInfo = (GameInfo) getIntent().getSerializableExtra("gameinfo");
		squads =  (ArrayList<Squad>) getIntent().getSerializableExtra("data");
		refreshSquads();
		// The more icon appears only for prepaid games, so the income-details popup in
		// onRightImageClick is reachable only through it.
		if(gameInfo.is_pre_payment==1){
			setRightImageResource(R.drawable.common_nav_more);
		}
	}

	@Override
	protected View createContentView() {
		View contentView = getLayoutInflater().inflate(R.layout.recyclerview_layout, null);
		recyclerView = (RecyclerView)contentView.findViewById(R.id.recyclerview_layout);
		adapter = new SectionAdapter<GroupMember2>(this);
		wrapperAdapter = new HeaderFooterAdapter(adapter);
		recyclerView.setAdapter(wrapperAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The decoration gets the inner adapter as its SectionHeaderProvider, so header lookups
		// use item positions that exclude the wrapper's header view.
		sectionDecoration = new SectionDecoration(adapter);
		recyclerView.addItemDecoration(sectionDecoration);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color.color_dddcdc), 1));

		View header = getLayoutInflater().inflate(R.layout.apply_game_other_manager_func_canclegame_layout, null);
		// The header is fixed at full screen width and 60dp tall, since it is inflated without a
		// parent to supply layout params.
		header.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, DensityUtil.dip2px(this, 60)));
		cancelButton = (Button)header.findViewById(R.id.cancle_game_btn);
		cancelButton.setOnClickListener(this);
		HeaderFooterHelper.setHeaderView(recyclerView, header);
		return contentView;
	}

	/**
	 * Rebuilds the adapter from squads: it clears items, computes cumulative section starts,
	 * appends every squad's members in order, then notifies. adapter must already exist, and
	 * squads must hold at least one entry because index 0 is written before the loop.
	 */
	private void refreshSquads(){
        adapter.items.clear();
        adapter.sectionStarts = new int[squads.size()];
        adapter.sectionStarts[0] = 0;
        adapter.sectionTitles = new String[adapter.sectionStarts.length];
        adapter.sectionTitles[0] = squads.get(0).squad_name;
        // Each start is the sum of the sizes of all earlier squads. For squads of 3, 2 and 4
        // members this gives starts [0, 3, 5]; a squad with 0 members gets the same start as the
        // next one.
        for(int i=1;i<squads.size();i++){
            for(int j=0;j<i;j++){
                adapter.sectionStarts[i] += squads.get(j).squad_user_list.size();
            }
            adapter.sectionTitles[i] = squads.get(i).squad_name;
        }

        ArrayList<GroupMember2> tempList = new ArrayList<GroupMember2>();
        for(int i=0;i<squads.size();i++){
            tempList.addAll(squads.get(i).squad_user_list);
        }
        adapter.items.addAll(tempList);
        adapter.notifyDataSetChanged();
    }

	/**
	 * Sends the cancel request for this game. A network failure shows a generic error toast;
	 * otherwise the response's error_code decides between closing the related screens and showing
	 * error_descr.
	 */
	private void cancelGame(){
		CancelGameRequest request = new CancelGameRequest();
		request.gameid = gameInfo.gameid;
		apiClient.requestAsync(request, CancelGameResponse.class, new ApiCallback() {
			@Override
			public void onFailure(int errorCode, String errorMessage) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}
			@Override
			public void onSuccess(int requestId, Object response) {
				CancelGameResponse response2 = (CancelGameResponse) response;
				if (response2.error_code > 0) {
					// Closes the earlier game screens in the stack before finishing, so the user
					// does not return to views of a game that no longer exists.
					ActivityStack.getInstance().finishActivities(ApplyGameActivity.class);
					ActivityStack.getInstance().finishActivities(GameGroupActivity.class);
					finish();
				} else {
					ToastUtil.showMessage(getApplicationContext(), response2.error_descr);
				}
			}
		});
	}


	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK to the launching screen, whether or not anything changed
		// here.
		setResult(RESULT_OK);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			// Request code 1 is the one used by the row click in SectionAdapter.onBindViewHolder.
			case 1://修改了玩家信息
				GameMemberResponse.MemberInfo memberInfo = (GameMemberResponse.MemberInfo) data.getSerializableExtra("data");
				// Left before the player had loaded: nothing came back to apply.
				if (memberInfo == null) {
					break;
				}
				boolean isFind = false;
				// Scans every squad for the member whose id matches userid; the inner break stops
				// at the first match and isFind stops the outer loop, so at most one entry is
				// changed.
				for(int i=0;i<squads.size();i++){
					for(int j=0;j<squads.get(i).squad_user_list.size();j++){
						GroupMember2 groupMember2 = squads.get(i).squad_user_list.get(j);
						if(groupMember2.getId()==memberInfo.userid){
							isFind = true;
							// A player whose game entry was cancelled is removed from its squad;
							// refreshSquads then recomputes section starts, so later squads shift
							// up by one position.
							if(memberInfo.isCancleGame){
								squads.get(i).squad_user_list.remove(j);
							}else{
								// Falls back to realname when nickname is empty, so the row still
								// shows a name.
								squads.get(i).squad_user_list.get(j).nickname = StringUtils.isEmpty(memberInfo.nickname)?memberInfo.realname:memberInfo.nickname;
                                squads.get(i).squad_user_list.get(j).mobile = memberInfo.mobile;
                                squads.get(i).squad_user_list.get(j).remark = memberInfo.remark;
								squads.get(i).squad_user_list.get(j).checkin_status = memberInfo.checkin_status;
								squads.get(i).squad_user_list.get(j).pay_status = memberInfo.pay_status;
								squads.get(i).squad_user_list.get(j).amount_of_money = memberInfo.pay_money;
							}
							break;
						}
					}

					if(isFind)
						break;
				}
				// Runs even when no member matched, which simply redraws the current data.
				refreshSquads();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Confirmation comes first; cancelGame runs only from the positive button, and the dialog
		// is dismissed right after the request is sent, without waiting for its response.
		case R.id.cancle_game_btn:
			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("您确定要取消比赛吗？");
			dialog.setNegativeButton("取消", null);
			dialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cancelGame();
					dialog.dismiss();
				}
			});
			dialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRightImageClick() {
		super.onRightImageClick();
		final ArrayList<ListPopupWindow.Item> items = new ArrayList<ListPopupWindow.Item>();
		items.add(new ListPopupWindow.Item(1, "收入明细"));
		items.add(new ListPopupWindow.Item(2, "取消"));
		ListPopupWindow popupWindow = new ListPopupWindow(this, items, Gravity.BOTTOM);
		popupWindow.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {

			@Override
			public void onItemSelected(View v, int position, int id) {
				// Only item id 1 has an action, opening the income details for this game;
				// selecting id 2 does nothing in this listener.
				if(id==1){
					Intent intent = new Intent(ApplyGameOtherManagerAcitivty.this, IncomeDetailsAcitivty.class);
					intent.putExtra("gameid",  gameInfo.gameid);
					startActivity(intent);
				}
			}
		});
		popupWindow.show();
	}

	/**
	 * Inner, non-static adapter, so it can use the activity's resources, gameInfo and
	 * startActivityForResult. The arrays sectionTitles and sectionStarts are parallel, one entry
	 * per squad, and refreshSquads must set them before any bind.
	 */
	public class SectionAdapter<T extends GroupMember2> extends RecyclerView.Adapter<SectionAdapter<T>.PlayerViewHolder>
			implements SectionHeaderProvider {
		public ArrayList<T> items = new ArrayList<T>();
		public Context context;
		//小标题内容
		public String[] sectionTitles;
		//每个小标题显示的第一个item position
		public int[] sectionStarts;

		protected SectionAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public long getHeaderId(int position) {
			// Returns the index of the last section whose start is at or below position. With
			// starts [0, 3, 5], position 4 first fails 4 < 3 and then passes 4 < 5, giving 1.
			// Position 6 passes none, giving the last index 2. With starts [0, 3, 3], position 3
			// skips the empty middle squad and gets 2.
			for (int i = 0; i < sectionStarts.length; ++i) {
				if (position < sectionStarts[i]) {
					return i - 1;
				}
			}
			return sectionStarts.length == 0? 0 : sectionStarts.length - 1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			TextView headerView = new TextView(context);
			headerView.setTextColor(context.getResources().getColor(R.color.color_999999));
			headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			headerView.setPadding(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10));
			headerView.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
			headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RecyclerView.ViewHolder(headerView) {
			};
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// The header id doubles as the index into sectionTitles.
			int headerId = (int) getHeaderId(position);
			((TextView) holder.itemView).setText(sectionTitles[headerId]);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(PlayerViewHolder holder, final int position) {
			final T item = items.get(position);
			holder.orderNumText.setVisibility(View.VISIBLE);
			// Numbers players from 1 within their own squad. With starts [0, 3, 5], position 4 is
			// in section 1 and shows 4 − 3 + 1 = 2.
			holder.orderNumText.setText((position-sectionStarts[(int) getHeaderId(position)]+1)+"");
			ImageLoader.load(holder.coverImage, item.user_picurl, R.drawable.defuserlogo);
			holder.nickameText.setText(item.nickname);
			// Gender 0 shows the boy icon and 1 the girl icon, both sized to 15dp because
			// setCompoundDrawables uses the bounds as given.
			if(item.gender==0){
				Drawable xb = getResources().getDrawable(R.drawable.boy);
				xb.setBounds(0, 0, DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 15));
				holder.nickameText.setCompoundDrawables(null, null, xb, null);
			}else if(1==item.gender){
				Drawable xb = getResources().getDrawable(R.drawable.girl);
				xb.setBounds(0, 0, DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 15));
				holder.nickameText.setCompoundDrawables(null, null, xb, null);
			}
			if(StringUtils.isEmpty(item.handicap)){
				holder.handicapText.setVisibility(View.GONE);
			}else{
				holder.handicapText.setVisibility(View.VISIBLE);
				holder.handicapText.setText("江湖差点: "+item.handicap);
			}
			if(StringUtils.isEmpty(item.mobile)){
				holder.mobileText.setVisibility(View.GONE);
			}else{
				holder.mobileText.setVisibility(View.VISIBLE);
				holder.mobileText.setText("手机号: "+item.mobile);
			}
			if(StringUtils.isEmpty(item.remark)){
				holder.remarkText.setVisibility(View.GONE);
			}else{
				holder.remarkText.setVisibility(View.VISIBLE);
				holder.remarkText.setText("备注: "+item.remark);
			}
			// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
			// between checked-in and not checked-in players.
			if(item.checkin_status==1){
				holder.checkinIcon.setVisibility(View.VISIBLE);
				holder.checkinIcon.setImageResource(R.drawable.check_in_icon);
			}else{
				holder.checkinIcon.setVisibility(View.INVISIBLE);
				holder.checkinIcon.setImageDrawable(null);
			}
			if(item.pay_status==1){
				holder.payStatusView.setVisibility(View.VISIBLE);
				holder.payStatusView.getLayoutParams().width = DensityUtil.dip2px(context, 25);
				holder.payStatusView.getLayoutParams().height = DensityUtil.dip2px(context, 13);
				// Paid players get a red badge when is_admin_set is 1 and a green one otherwise,
				// at a fixed 25 × 13dp size.
				Drawable xb = getResources().getDrawable(item.is_admin_set==1?R.drawable.payed_red_icon:R.drawable.payed_green_icon);
				xb.setBounds(0, 0, DensityUtil.dip2px(getApplicationContext(), 25), DensityUtil.dip2px(context, 13));
				holder.payStatusView.setBackgroundDrawable(xb);
			}else{
				holder.payStatusView.setBackgroundDrawable(null);
				holder.payStatusView.setVisibility(View.INVISIBLE);
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ApplyGameOtherManagerAcitivty.this, ApplyPlayerInfoActivity.class);
					intent.putExtra("gameinfo", gameInfo);
					intent.putExtra("userid", item.getId()+"");
					// The result comes back in onActivityResult under request code 1 and carries
					// the updated member info.
					startActivityForResult(intent, 1);
				}
			});
		}

		@Override
		public SectionAdapter<T>.PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.friend_list_item, null);
			PlayerViewHolder holder = new PlayerViewHolder(layout);
			return holder;
		}

		public class PlayerViewHolder extends RecyclerView.ViewHolder {

			public TextView nickameText;
			public ImageView coverImage;
			public ImageView checkinIcon;
			public TextView payStatusView;
			public TextView handicapText;
			public TextView mobileText;
			public TextView remarkText;
			public TextView orderNumText;
			public View leftLayout;
			public PlayerViewHolder(View itemView) {
				super(itemView);
				leftLayout = itemView.findViewById(R.id.friend_list_item_left_layout);
				leftLayout.setVisibility(View.VISIBLE);
				// The left column is forced visible and 50dp wide to hold the per-squad order
				// number set in onBindViewHolder.
				leftLayout.getLayoutParams().width = DensityUtil.dip2px(context,50);
				orderNumText = (TextView) itemView.findViewById(R.id.friend_list_item_order_num);
				nickameText = (TextView) itemView.findViewById(R.id.nickname);
				nickameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				coverImage = (ImageView) itemView.findViewById(R.id.cover);
				checkinIcon = (ImageView) itemView.findViewById(R.id.is_checkin_icon);
				payStatusView = (TextView) itemView.findViewById(R.id.right_btn_left_text);
				handicapText = (TextView) itemView.findViewById(R.id.chadian);
				mobileText = (TextView) itemView.findViewById(R.id.mobile);
				remarkText = (TextView) itemView.findViewById(R.id.sign);
			}
		}
	}
}
