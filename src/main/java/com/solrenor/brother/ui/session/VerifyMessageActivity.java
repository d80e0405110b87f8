/*
 * Lists the verification messages held by VerifyDao and lets the user accept or ignore each one.
 * loadMessages reads them off the main thread into the shared messages list, which MessageAdapter
 * renders. Each row's JSON content is read as a team join application (ContactInfo) or, failing
 * that, as a score claim (PushNotification). Accepting or ignoring sends the matching request
 * where there is one, and on success writes the new status into the list entry and through
 * VerifyDao.updateStatus before redrawing. Status 0 shows the two buttons, 2 shows the accepted
 * label and every other value the ignored label.
 */
package com.solrenor.brother.ui.session;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.VerifyDao;
import com.solrenor.brother.match.AdUsageResponse;
import com.solrenor.brother.model.ContactInfo;
import com.solrenor.brother.model.PushNotification;
import com.solrenor.brother.model.SystemMessage;
import com.solrenor.brother.request.AddTeamerRequest;
import com.solrenor.brother.request.HandleClaimRequest;
import com.solrenor.brother.request.RejectJoinTeamRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.game.GameDetailActivity;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;

public class VerifyMessageActivity extends BaseTitleActivity {
	RefreshListView listView;
	/**
	 * This one list is shared by the loader, the adapter and the button callbacks; the callbacks
	 * index it by the position captured when the row was bound.
	 */
	ArrayList<SystemMessage> messages = new ArrayList<>();
	/**
	 * Created in createContentView; loadMessages dereferences it in onPostExecute, so the content
	 * view must be built before the load finishes.
	 */
	MessageAdapter adapter = null;
	VerifyDao messageManager;

	/**
	 * Reads on a background thread and swaps the list contents on the main thread. A null or empty
	 * result leaves the current list and display as they were.
	 */
	private void loadMessages() {
		new AsyncTask<Void, Integer, ArrayList<SystemMessage>>() {
			@Override
			protected ArrayList<SystemMessage> doInBackground(Void... params) {
				return messageManager.getVerifies();
			}

			@Override
			protected void onPostExecute(final ArrayList<SystemMessage> result) {
				super.onPostExecute(result);
				if (result != null && result.size() > 0) {
					messages.clear();
					messages.addAll(result);

					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The DAO is created before loadMessages because the background task reads it.
		messageManager = new VerifyDao(this);
		loadMessages();
	}

	@Override
	protected View createContentView() {
		this.setTitleText("验证消息");
		View convertView = getLayoutInflater().inflate(R.layout.refresh_listview_layout, null);
		listView = convertView.findViewById(R.id.refresh_listview_layout);
		// A transparent divider, 15 dp high and converted to pixels, spaces the rows apart.
		listView.setDivider(this.getResources().getDrawable(R.drawable.trans_drawable));
		listView.setDividerHeight(DensityUtil.dip2px(this.getApplicationContext(), 15.0F));
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		return convertView;
	}

	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int i) {
			return messages.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Rows have no stable id, so the position serves as one.
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			final ViewHolder holder;
			// A new row inflates its layout once and keeps the looked-up views in a ViewHolder
			// stored as the tag; recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.apply_team_msg_item_layout, null);
				holder.userInfoLayout = convertView.findViewById(R.id.apply_team_msg_item_userinfo_layout);
				holder.coverImage = convertView.findViewById(R.id.apply_team_msg_item_cover);
				holder.nicknameText = convertView.findViewById(R.id.apply_team_msg_item_nickname);
				holder.handicapText = convertView.findViewById(R.id.apply_team_msg_item_chadian);
				holder.signText = convertView.findViewById(R.id.apply_team_msg_item_sign);
				holder.tipText = convertView.findViewById(R.id.apply_team_msg_item_tip_text);
				TextView timeText = convertView.findViewById(R.id.apply_team_msg_item_time);
				holder.messageText = convertView.findViewById(R.id.apply_team_msg_item_msg_text);
				holder.ignoreButton = convertView.findViewById(R.id.apply_team_msg_item_ignore_btn);
				holder.acceptButton = convertView.findViewById(R.id.apply_team_msg_item_accept_btn);
				holder.watchGameButton = convertView.findViewById(R.id.apply_team_msg_item_watch_game_btn);
				holder.statusText = convertView.findViewById(R.id.apply_team_msg_item_status_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setVisibility(View.VISIBLE);

			// The content is tried as ContactInfo first and is taken as a team application only if
			// it parses and uid is positive. Example: content that parses with uid 0 falls through
			// to the PushNotification branch.
			final ContactInfo contactInfo = (ContactInfo) JsonUtils.fromJson(messages.get(position).content, ContactInfo.class);
			if (contactInfo != null && contactInfo.uid > 0) {
				ImageLoader.load(holder.coverImage, contactInfo.cover, R.drawable.defuserlogo);
				holder.nicknameText.setText(contactInfo.nickname);
				if (StringUtils.isEmpty(contactInfo.handicap)) {
					holder.handicapText.setVisibility(View.GONE);
				} else {
					holder.handicapText.setVisibility(View.VISIBLE);
					holder.handicapText.setText(contactInfo.handicap);
				}

				if (StringUtils.isEmpty(contactInfo.sign)) {
					holder.signText.setVisibility(View.GONE);
				} else {
					holder.signText.setVisibility(View.VISIBLE);
					holder.signText.setText(contactInfo.sign);
				}

				// The team name is placed in a coloured font span and rendered through
				// Html.fromHtml.
				String teamText = "申请加入 <font color='#00ccff'>" + contactInfo.team_name + "</font> 球队";
				holder.tipText.setText(Html.fromHtml(teamText));
				// The application message is wrapped in quotation marks; an empty message shows no
				// text.
				holder.messageText.setText(StringUtils.isEmpty(contactInfo.msg) ? "" : "“" + contactInfo.msg + "”");
				// Status 1 and any unknown value both show the ignored label; only 0 leaves the
				// buttons visible.
				if (messages.get(position).status == 0) {
					holder.ignoreButton.setVisibility(View.VISIBLE);
					holder.acceptButton.setVisibility(View.VISIBLE);
					holder.statusText.setVisibility(View.GONE);
				} else if (messages.get(position).status == 1) {
					holder.ignoreButton.setVisibility(View.GONE);
					holder.acceptButton.setVisibility(View.GONE);
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusText.setText(R.string.ignored_text);
				} else if (messages.get(position).status == 2) {
					holder.ignoreButton.setVisibility(View.GONE);
					holder.acceptButton.setVisibility(View.GONE);
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusText.setText(R.string.acceptd_text);
				} else {
					holder.ignoreButton.setVisibility(View.GONE);
					holder.acceptButton.setVisibility(View.GONE);
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusText.setText(R.string.ignored_text);
				}

				// Listeners are set on every bind, replacing those from the previous row, because
				// a recycled view would otherwise act on the row it showed before.
				holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(VerifyMessageActivity.this, FriendDetailActivity.class);
						intent.putExtra("uid", contactInfo.uid);
						startActivity(intent);
					}
				});

				holder.ignoreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Ignoring a team application goes to the server, and the local status
						// changes only after it succeeds.
						RejectJoinTeamRequest request = new RejectJoinTeamRequest();
						request.teamid = contactInfo.teamid;
						request.userid = contactInfo.uid;
						apiClient.request(request, new ApiCallback() {
							@Override
							public void onFailure(int errCode, String errMsg) {
								ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
							}

							@Override
							public void onComplete() {
								super.onComplete();
								ProgressHelper.dismissDialog();
							}

							// onStart and onComplete bracket the request with the progress dialog.
							@Override
							public void onStart() {
								super.onStart();
								ProgressHelper.showDialog(VerifyMessageActivity.this);
							}

							@Override
							public void onSuccess(int statusCode, Object bodyObject) {
								BaseResponse response = (BaseResponse) bodyObject;
								// A positive error_code is this API's success signal: status 1 is
								// set in memory and persisted by row _id, then the redraw swaps
								// the buttons for the ignored label. Any other code shows the
								// server's error_descr and leaves the row pending.
								if (response.error_code > 0) {
									messages.get(position).status = 1;
									messageManager.updateStatus(messages.get(position)._id, 1);
									MessageAdapter.this.notifyDataSetChanged();
								} else {
									ToastUtil.showMessage(getApplicationContext(), response.error_descr);
								}
							}
						});
					}
				});

				holder.acceptButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AddTeamerRequest request = new AddTeamerRequest();
						request.teamid = contactInfo.teamid;
						// The member id is sent as a string built by concatenation.
						request.teamer = "" + contactInfo.uid;
						// Unlike the ignore path, this call names AdUsageResponse as the body
						// type, which onSuccess then casts to.
						apiClient.requestAsync(request, AdUsageResponse.class, new ApiCallback() {
							@Override
							public void onFailure(int errCode, String errMsg) {
								ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
							}

							@Override
							public void onComplete() {
								super.onComplete();
								ProgressHelper.dismissDialog();
							}

							@Override
							public void onStart() {
								super.onStart();
								ProgressHelper.showDialog(VerifyMessageActivity.this);
							}

							@Override
							public void onSuccess(int statusCode, Object bodyObject) {
								AdUsageResponse response = (AdUsageResponse) bodyObject;
								// Success sets status 2, shown as the accepted label after the
								// redraw.
								if (response.error_code > 0) {
									messages.get(position).status = 2;
									messageManager.updateStatus(messages.get(position)._id, 2);
									MessageAdapter.this.notifyDataSetChanged();
								} else {
									ToastUtil.showMessage(getApplicationContext(), response.error_descr);
								}
							}
						});
					}
				});
				// Hidden here because a recycled view may still show it from a score-claim row.
				holder.watchGameButton.setVisibility(View.GONE);
			} else {
				final PushNotification notification = (PushNotification) JsonUtils.fromJson(
						messages.get(position).content, PushNotification.class);
				// This branch needs userinfo; without it the row is hidden further down.
				if (notification != null && notification.userinfo != null) {
					ImageLoader.load(holder.coverImage, notification.userinfo.cover, R.drawable.defuserlogo);
					holder.nicknameText.setText(notification.userinfo.nickname);
					if (StringUtils.isEmpty(notification.userinfo.handicap)) {
						holder.handicapText.setVisibility(View.GONE);
					} else {
						holder.handicapText.setVisibility(View.VISIBLE);
						holder.handicapText.setText(notification.userinfo.handicap);
					}

					if (StringUtils.isEmpty(notification.userinfo.sign)) {
						holder.signText.setVisibility(View.GONE);
					} else {
						holder.signText.setVisibility(View.VISIBLE);
						holder.signText.setText(notification.userinfo.sign);
					}

					// Score claims carry a fixed tip with no team name.
					String teamText = "申请认领成绩";
					holder.tipText.setText(Html.fromHtml(teamText));
					holder.messageText.setText(StringUtils.isEmpty(notification.msg) ? "" : "“" + notification.msg + "”");
					if (messages.get(position).status == 0) {
						holder.ignoreButton.setVisibility(View.VISIBLE);
						holder.acceptButton.setVisibility(View.VISIBLE);
						holder.statusText.setVisibility(View.GONE);
					} else if (messages.get(position).status == 1) {
						holder.ignoreButton.setVisibility(View.GONE);
						holder.acceptButton.setVisibility(View.GONE);
						holder.statusText.setVisibility(View.VISIBLE);
						holder.statusText.setText(R.string.ignored_text);
					} else if (messages.get(position).status == 2) {
						holder.ignoreButton.setVisibility(View.GONE);
						holder.acceptButton.setVisibility(View.GONE);
						holder.statusText.setVisibility(View.VISIBLE);
						holder.statusText.setText(R.string.acceptd_text);
					} else {
						holder.ignoreButton.setVisibility(View.GONE);
						holder.acceptButton.setVisibility(View.GONE);
						holder.statusText.setVisibility(View.VISIBLE);
						holder.statusText.setText(R.string.ignored_text);
					}
					holder.watchGameButton.setVisibility(View.VISIBLE);

					holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(VerifyMessageActivity.this, FriendDetailActivity.class);
							// The uid extra is the value returned by userinfo.syncIds().
							intent.putExtra("uid", notification.userinfo.syncIds());
							startActivity(intent);
						}
					});

					// Ignoring a score claim sends no request: the status becomes 1 in memory and
					// in VerifyDao straight away.
					holder.ignoreButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							messages.get(position).status = 1;
							messageManager.updateStatus(messages.get(position)._id, 1);
							MessageAdapter.this.notifyDataSetChanged();
						}
					});

					holder.acceptButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HandleClaimRequest request = new HandleClaimRequest();
							request.gameid = notification.gameid;
							// userid and targetid are both sent as strings built from syncIds().
							request.userid = "" + notification.userinfo.syncIds();
							// targetinfo is checked here, since the branch above checks only
							// userinfo.
							if (notification.targetinfo == null) {
								return;
							}
							request.targetid = "" + notification.targetinfo.syncIds();
							apiClient.request(request, new ApiCallback() {
								@Override
								public void onFailure(int errCode, String errMsg) {
									ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
								}

								@Override
								public void onComplete() {
									super.onComplete();
									ProgressHelper.dismissDialog();
								}

								@Override
								public void onStart() {
									super.onStart();
									ProgressHelper.showDialog(VerifyMessageActivity.this);
								}

								@Override
								public void onSuccess(int statusCode, Object bodyObject) {
									BaseResponse response = (BaseResponse) bodyObject;
									// Success marks the claim accepted (status 2) and persists it;
									// otherwise the server's error_descr is shown and the row
									// stays pending.
									if (response.error_code > 0) {
										messages.get(position).status = 2;
										messageManager.updateStatus(messages.get(position)._id, 2);
										MessageAdapter.this.notifyDataSetChanged();
									} else {
										ToastUtil.showMessage(getApplicationContext(), response.error_descr);
									}
								}
							});
						}
					});

					holder.watchGameButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Both gameid and groupid are needed to open the game detail; if
							// either is empty a toast is shown and nothing opens.
							if (StringUtils.isEmpty(notification.gameid) ||
									StringUtils.isEmpty(notification.groupid)) {
								ToastUtil.showMessage(getApplicationContext(), "比赛不存在！");
								return;
							}
							Intent intent = new Intent(VerifyMessageActivity.this, GameDetailActivity.class);
							intent.putExtra("gameid", notification.gameid);
							intent.putExtra("groupid", notification.groupid);
							startActivity(intent);
						}
					});
				} else {
					// A row that parses as neither kind is hidden but still counted in getCount.
					// The view is set back to VISIBLE at the start of each bind, so a later
					// valid row reusing it is shown.
					convertView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * Holds the row's looked-up views so getView skips findViewById on recycled rows.
		 */
		class ViewHolder {
			RelativeLayout userInfoLayout;
			ImageView coverImage;
			TextView nicknameText;
			TextView handicapText;
			TextView signText;
			TextView tipText;
			TextView messageText;
			Button ignoreButton;
			Button acceptButton;
			Button watchGameButton;
			TextView statusText;
		}
	}
}
