package com.solrenor.brother.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.Analytics;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.RecommendDao;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.emoji.PurchaseGate;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.request.GetUserInfoRequest;
import com.solrenor.brother.ui.accountbook.AccountBookStatisticsActivity;
import com.solrenor.brother.ui.bookcourse.BrotherBookOrderListActivity;
import com.solrenor.brother.ui.friends.ContactGolfActivity;
import com.solrenor.brother.ui.friends.FriendListActivity;
import com.solrenor.brother.ui.me.ChaDianDetailActivity;
import com.solrenor.brother.ui.me.FloatingDetailActivity;
import com.solrenor.brother.ui.me.MyWalletActivity;
import com.solrenor.brother.ui.me.NSetting;
import com.solrenor.brother.ui.me.PersonalInfoActivity;
import com.solrenor.brother.ui.me.UserGameScoreActivity;
import com.solrenor.brother.ui.session.SessionActivity;
import com.solrenor.brother.ui.team.MyTeamActivity;
import com.solrenor.brother.ui.team.TeamListActivity;
import com.solrenor.brother.ui.timeline.TimeLineListActivity;
import com.solrenor.brother.util2.Base64Util;

import java.util.HashMap;
import java.util.List;

public class TabMeFragment extends HomeTabFragment implements View.OnClickListener {
    private View contentView;

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView signView;

    private ImageView basicServiceIcon;
    private ImageView golfBillIcon;
    private ImageView guessingRoomIcon;

    private TextView chadianValueView;
    private TextView floatingValueView;
    private TextView fansValueView;
    private TextView followValueView;

    private LinearLayout funcListLayout;

    UserInfoResponse userInfo;

    RecommendDao unreadCounter;

    private HashMap<String, View> funcItemViews;

    // 加载我的信息
    private void loadUserInfo(){
        GetUserInfoRequest request=new GetUserInfoRequest();
        networkManager.requestAsync(request, UserInfoResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(int status, Object result) {
                userInfo=(UserInfoResponse)result;
                if(userInfo.error_code>0&&getActivity()!=null){
                    updateUserInfoView();
                    UserPrefs.saveUserInfo(app,userInfo);
                }
            }

            @Override
            public void onFailure(int status, String errMsg) {
            }
        });
    }

    private void updateContactsBadge() {
        final TextView newnum=(TextView)funcItemViews.get("contacts").findViewById(R.id.me_func_item_newnum);

        // 请求数量
        new AsyncTask<Object, Integer, Integer>(){
            protected Integer doInBackground(Object... params) {
                // 读取未读通讯录信息
                RecommendDao dao=new RecommendDao(app);
                return dao.countNewRecommends(0)+dao.countNewRecommends(1);
            }

            protected void onPostExecute(Integer count) {
                if(count>0){
                    newnum.setVisibility(View.VISIBLE);
                    newnum.setText(""+count);
                }else{
                    newnum.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    private void addFuncItem(String key, int res_name, int res_icon, boolean line) {
        View item = app.getLayoutInflater().inflate(R.layout.home_tab_me_func_item_layout, null);
        TextView name = (TextView) item.findViewById(R.id.me_func_item_name);
        ImageView icon = (ImageView) item.findViewById(R.id.me_func_item_image);

        name.setText(res_name);
        icon.setImageResource(res_icon);
        funcListLayout.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(line){
            View lineV = new View(app);
            lineV.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
            lineV.setPadding(icon.getLeft(), 0, 0, 0);
            funcListLayout.addView(lineV, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }else {
            View spaceV = new View(app);
            spaceV.setBackgroundResource(R.drawable.trans_drawable);
            funcListLayout.addView(spaceV, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(app,10.0F));
        }
        funcItemViews.put(key, item);

        item.setOnClickListener(this);
    }

    private void initFuncItems() {
        funcListLayout.removeAllViews();
        funcItemViews=new HashMap<String, View>();

        addFuncItem("message", R.string.func_me_message, R.drawable.me_func_message, true);
        addFuncItem("contacts", R.string.func_me_contacts, R.drawable.me_func_contact, true);
        addFuncItem("team", R.string.func_me_team, R.drawable.me_func_team, true);
        addFuncItem("hisscore", R.string.func_me_hisscore, R.drawable.me_func_hisscore, true);
        addFuncItem("wallet", R.string.func_me_wallet, R.drawable.me_func_wallet, true);
        addFuncItem("accountbook", R.string.func_me_accountbook, R.drawable.me_func_accountbook, true);
        addFuncItem("cards", R.string.func_me_cards, R.drawable.me_func_cards, true);
        addFuncItem("order", R.string.func_me_order, R.drawable.me_func_order, false);
        addFuncItem("dynamics", R.string.func_me_dynamics, R.drawable.me_func_dynamics, true);
        addFuncItem("zuji", R.string.func_me_zuji, R.drawable.me_func_zuji, true);
        addFuncItem("teammanager", R.string.func_me_teammanager, R.drawable.me_func_senior, false);
        addFuncItem("setting", R.string.func_me_setting, R.drawable.me_func_setting, false);
    }

    private void updateMessageBadge() {
        final TextView newnum=(TextView)funcItemViews.get("message").findViewById(R.id.me_func_item_newnum);
        // 请求数量
        new AsyncTask<Object, Integer, Integer>(){
            protected Integer doInBackground(Object... params) {
                // 汇总各会话的未读消息数
                SessionDao dao=new SessionDao(app);
                List<ChatSession> sessions = dao.getSessions();
                int num=0;
                for (int i=0; i<sessions.size(); i++) {
                    num += sessions.get(i).num;
                }
                return num;
            }

            protected void onPostExecute(Integer num) {
                if(num>0){
                    newnum.setVisibility(View.VISIBLE);
                    newnum.setText(""+num);
                }else{
                    newnum.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    private void updateUserInfoView(){
        ImageLoader.load(avatarView, userInfo.cover, R.drawable.defuserlogo);
        nicknameView.setText(userInfo.nickname);
        signView.setText(userInfo.sign);

        // 显示差点等数据
        chadianValueView.setText(StringUtils.isEmpty(userInfo.handicap)?"--":userInfo.handicap);
        floatingValueView.setText(!StringUtils.isEmpty(userInfo.floating_coefficient)?userInfo.floating_coefficient:"--");
        fansValueView.setText(""+userInfo.fansnum);
        followValueView.setText(""+userInfo.follownum);

        // 基础服务
        boolean jcfw=false;
        if(userInfo.user_jurisdiction!=null)
            jcfw=userInfo.user_jurisdiction.basic_package_jurisdiction==1;
        basicServiceIcon.setImageResource(jcfw?R.drawable.home_tab_me_basic_server_checked:R.drawable.home_tab_me_basic_server_normal);
        // 小黑屋
        boolean xhw=false;
        if(userInfo.user_jurisdiction!=null)
            xhw=userInfo.user_jurisdiction.guessing_competition_room==1;
        guessingRoomIcon.setImageResource(xhw?R.drawable.home_tab_me_xiaoheiwu_checked:R.drawable.home_tab_me_xiaoheiwu_normal);
        // 小账本
        boolean xzb=false;
        if(userInfo.user_jurisdiction!=null)
            xzb=userInfo.user_jurisdiction.golf_bill==1;
        golfBillIcon.setImageResource(xzb?R.drawable.home_tab_me_xiaozhangben_checked:R.drawable.home_tab_me_xiaozhangben_normal);

        basicServiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseGate.queryJurisdiction(app,"basic_package_jurisdiction",true,null);
            }
        });
        guessingRoomIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseGate.queryJurisdiction(app,"guessing_competition_room",true,null);
            }
        });
        golfBillIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseGate.queryJurisdiction(app,"golf_bill",true,null);
            }
        });

        int is_use=UserPrefs.getIsUseBasicPackageJurisdiction(app);
        if(is_use==1){
            basicServiceIcon.setVisibility(View.VISIBLE);
        }else{
            basicServiceIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        loadUserInfo();
        updateMessageBadge();
        updateContactsBadge();
    }

    @Override
    public void onClick(View v) {
        if(funcItemViews==null){
            // 尚未加载UI
            return;
        }

       Intent intent=null;
        if(v==funcItemViews.get("message")){    // 消息
            Analytics.trackEvent(app,"我的_消息通知");
            intent = new Intent(app, SessionActivity.class);
        }else if(v==funcItemViews.get("contacts")){ // 通讯录
            Analytics.trackEvent(app,"我的_通讯录");
            intent = new Intent(app, ContactGolfActivity.class);
        }else if(v==funcItemViews.get("team")){ // 球队
            Analytics.trackEvent(app,"我的_球队");
            intent = new Intent(app, TeamListActivity.class);
            intent.putExtra("from","teamList");
        }else if(v==funcItemViews.get("hisscore")){ // 历史成绩
            Analytics.trackEvent(app,"我的_历史成绩");
            intent = new Intent(app, UserGameScoreActivity.class);
            intent.putExtra("userid", UserPrefs.getUid(app));

        }else if(v==funcItemViews.get("wallet")){ // 钱包
            Analytics.trackEvent(app,"我的_我的钱包");
            intent = new Intent(app, MyWalletActivity.class);
        }else if(v==funcItemViews.get("accountbook")){ // 小账本
            Analytics.trackEvent(app,"我的_小账本");
            intent = new Intent(app, AccountBookStatisticsActivity.class);
        }else if(v==funcItemViews.get("cards")){    // 卡包
            Analytics.trackEvent(app,"我的_卡包");
            intent = new Intent(app, GolfbWebViewActivity.class);
            intent.putExtra("title",getResources().getString(R.string.func_me_cards));
            String url=networkManager.appendCommonParams(networkManager.getWebUrl("cards/user_cards/"));
            url+="&userid="+ UserPrefs.getUid(app);
            intent.putExtra("url",url);
        }else if(v==funcItemViews.get("order")){    // 订单管理
            Analytics.trackEvent(app,"我的_订单管理");
            intent = new Intent(app, BrotherBookOrderListActivity.class);

        }else if(v==funcItemViews.get("dynamics")){ // 动态
            Analytics.trackEvent(app,"我的_我的动态");
            intent = new Intent(app, TimeLineListActivity.class);
            intent.putExtra("userid", UserPrefs.getUid(app));
        }else if(v==funcItemViews.get("zuji")){  // 足迹
            PurchaseGate.checkJurisdiction(app, "basic_package_jurisdiction", new PurchaseGate.JurisdictionCallback() {
                @Override
                public void onResult(boolean success) {
                    if(success){
                        Analytics.trackEvent(app,"江湖_笑傲江湖");
                        Intent intent = new Intent(app, WebViewActivity.class);
                        intent.putExtra("title","笑傲江湖");
                        String url = networkManager.getWebApiUrl("webpage/jianghu/");
                        String uid = "uid="+ UserPrefs.getUid(app);
                        String time = "&time="+System.currentTimeMillis();
                        url += "?p="+Base64Util.encodeWithRandomKey(uid+time,app);
                        intent.putExtra("url",url);
                        intent.putExtra("from","jinghuday");
                        startActivity(intent);
                    }
                }
            });
        }else if(v==funcItemViews.get("teammanager")){  // 球队管理
            Analytics.trackEvent(app,"我的_球队管理");
            intent = new Intent(app, MyTeamActivity.class);
        }else if(v==funcItemViews.get("setting")){  // 设置
            Analytics.trackEvent(app,"我的_设置");
            intent = new Intent(app, NSetting.class);
        }

        if(intent!=null){
            startActivity(intent);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView != null) {
            if (contentView.getParent() != null) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }
            return contentView;
        }

        contentView = inflater.inflate(R.layout.home_tab_me_layout, null);
        avatarView=(ImageView)contentView.findViewById(R.id.home_tab_me_avatar);
        nicknameView=(TextView)contentView.findViewById(R.id.home_tab_me_nickname);
        signView=(TextView)contentView.findViewById(R.id.home_tab_me_sign);

        basicServiceIcon=(ImageView)contentView.findViewById(R.id.home_tab_me_jcfw);
        golfBillIcon=(ImageView)contentView.findViewById(R.id.home_tab_me_xzb);
        guessingRoomIcon=(ImageView)contentView.findViewById(R.id.home_tab_me_xhw);

        chadianValueView=(TextView)contentView.findViewById(R.id.home_tab_me_top_chadian_value);
        floatingValueView=(TextView)contentView.findViewById(R.id.home_tab_me_top_floating_value);
        fansValueView=(TextView)contentView.findViewById(R.id.home_tab_me_top_fans_value);
        followValueView=(TextView)contentView.findViewById(R.id.home_tab_me_top_follow_value);

        funcListLayout=(LinearLayout)contentView.findViewById(R.id.home_tab_me_list);

        ((ViewGroup)avatarView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 个人基本资料
                Analytics.trackEvent(app,"我的_个人资料");
                Intent intent = new Intent(app, PersonalInfoActivity.class);
                startActivity(intent);
            }
        });
        ((ViewGroup)chadianValueView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(app,"我的_差点");
                Intent intent = new Intent(app, ChaDianDetailActivity.class);
                startActivity(intent);
            }
        });
        ((ViewGroup)floatingValueView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(app,"我的_浮动系数");
                Intent intent = new Intent(app, FloatingDetailActivity.class);
                startActivity(intent);
            }
        });
        ((ViewGroup)fansValueView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(app,"我的_粉丝");
                Intent intent = new Intent(app, FriendListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("uid", ""+ UserPrefs.getUid(app));
                startActivity(intent);
                unreadCounter.markRecommendsRead(1);
            }
        });
        ((ViewGroup)followValueView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(app,"我的_关注");
                Intent intent = new Intent(app, FriendListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("uid", ""+ UserPrefs.getUid(app));
                startActivity(intent);
            }
        });

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userInfo= UserPrefs.getUserInfo(app);
        unreadCounter = new RecommendDao(app);
        updateUserInfoView();
        initFuncItems();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // 可见的时候显示之
        if(isVisibleToUser){
            loadUserInfo();
            updateMessageBadge();
            updateContactsBadge();
        }
    }
}
