package com.solrenor.brother.emoji;

import android.content.Context;
import android.util.Base64;

import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.match.VsCardResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.Invitee;
import com.solrenor.brother.request.ContactRequest;
import com.solrenor.brother.request.FollowUserRequest;
import com.solrenor.brother.request.GetUserInfoRequest;
import com.solrenor.brother.request.UnfollowRequest;
import com.solrenor.brother.util.FileUtils2;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.PinyinUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that call the server in blocking fashion and then write the result to the local
 * user store. They must run off the main thread.
 */
public class FriendService {

    /**
     * 获取用户信息
     */
    public static Friend fetchUserInfo(Context context, int fid) {

        GetUserInfoRequest request = new GetUserInfoRequest();
        request.id = fid;


        // Only error_code > 0 is treated as success. A null response or a code of zero or below
        // skips the local save and returns null.
        UserInfoResponse response = (UserInfoResponse)new ApiClient(context).getDataWithType(request, UserInfoResponse.class);
        if (response != null && response.error_code > 0) {

            Friend friend = new Friend();
            friend.id = response.id;
            friend.nickname = response.nickname;
            friend.cover = response.cover;
            friend.rank = response.rank;
            friend.credit = response.credit;
            friend.experience = response.experience;
            friend.friendnum = response.friendnum;
            friend.addtime = response.addtime;
            // updatetime records when the local copy was refreshed, in epoch milliseconds. It is
            // not a value from the server.
            friend.updatetime = System.currentTimeMillis();
            friend.gender = response.gender;
            friend.sign = response.sign;
            friend.favorite = response.favorite;
            friend.isfriend = response.isfriend;

            UserDao dao = new UserDao(context);
            dao.saveUser(friend);

            return friend;
        }

        return null;
    }


    /**
     * 设置为屏蔽好友
     * @param fuid 好友UID
     * @return 当前关注状态， -1表示失败
     */
    public static int setFriendBlocked(Context context, int fuid) {
        // Blocking sends a FollowUserRequest, and unblocking sends an UnfollowRequest.
        FollowUserRequest request = new FollowUserRequest();
        request.fuid = fuid;

        BaseResponse response = new ApiClient(context).getData(request);
        if (response != null && response.error_code > 0) {

            UserDao dao = new UserDao(context);
            // The user must already be stored locally. getUser is dereferenced without a null
            // check.
            Friend blockFriend = dao.getUser(fuid);

            // The status becomes 1 if the stored isfriend was 4, and 3 in every other case. That
            // value is both stored and returned, and -1 means the request failed.
            int s = 3;

            if (blockFriend.isfriend == 4) {
                s = 1;
            }

            dao.setFriendStatus(s, fuid);
            return s;
        }

        return -1;
    }

    /**
     * 设置好友解除屏蔽
     */
    public static int setFriendUnblocked(Context context, int fuid) {
        UnfollowRequest request = new UnfollowRequest();
        request.fuid = fuid;

        BaseResponse response = new ApiClient(context).getData(request);
        if (response != null && response.error_code > 0) {

            UserDao dao = new UserDao(context);
            // The user is dereferenced without a null check here too.
            Friend blockFriend = dao.getUser(fuid);

            // The status becomes 4 if the stored isfriend was 1, and 0 otherwise. This mirrors the
            // 4→1 mapping in setFriendBlocked.
            int s = 0;
            if (blockFriend.isfriend == 1) {
                s = 4;
            }
            dao.setFriendStatus(s, fuid);

            return s;
        }

        return -1;
    }

    /**
     * Reads the phone contacts and uploads a file of numbers. It also rewrites backup_file.txt
     * with the full contact list, so the next call only uploads numbers that are new since then.
     * Returns null when upload is set and no number is new.
     */
    public static List<Invitee> syncContacts(final Context context, boolean upload){
        List<Invitee> contacts = new ArrayList<Invitee>();
        String dirName = PinyinUtil.getStoragePath(context);
        dirName = dirName + "/" + "contact" + "/";
        File dir = new File(dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir.getPath(), "file.txt");
        File file2 = new File(dir.getPath(), "backup_file.txt");
        List<Invitee> phones = KeyboardUtil.getContacts(context);
        contacts.clear();
        contacts.addAll(phones);
        ArrayList<Map> tels = new ArrayList<Map>();
        // Without a backup, every contact is queued, including those with a null mobile. With a
        // backup, only non-empty numbers missing from the backup are queued.
        if (file2.exists()) {
            // 如果存在
            Type type = new TypeToken<ArrayList<Invitee>>() {
            }.getType();
            ArrayList<Invitee> backList = null;
            try {
                String oldContacts = FileUtils2.readFile(file2);
                byte[] b = Base64.decode(oldContacts, Base64.DEFAULT);
                backList = (ArrayList<Invitee>) JsonUtils.fromJsonType(new String(b, "utf-8"),
                        type);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the backup cannot be read or decoded, an empty list is used, so every contact
            // with a number counts as new.
            if (backList == null) {
                backList = new ArrayList<Invitee>();
            }
            for (int i = 0; i < contacts.size(); i++) {
                Invitee invitee = contacts.get(i);
                boolean bFound = false;
                for (int j = 0; j < backList.size(); j++) {
                    Invitee invitee2 = backList.get(j);
                    if(invitee.mobile!=null){
                        if ( invitee2.mobile!=null && invitee.mobile.equals(invitee2.mobile)) {
                            bFound = true;
                            break;
                        }
                    }
                }
                if (!bFound && !StringUtils.isEmpty(invitee.mobile)) { // 没有找到
                    Map map = new HashMap();
                    map.put("tel", invitee.mobile);
                    tels.add(map);
                }
            }
        } else {
            for (int i = 0; i < contacts.size(); i++) {
                Invitee invitee = contacts.get(i);
                Map map = new HashMap();
                map.put("tel", invitee.mobile);
                tels.add(map);
            }
        }

        // 不需要上传(没有新的通讯录)
        if (upload && tels.size() == 0) {
            return null;
        }

        // 列表转JSON，JSON转BASE64
        String tmp = JsonUtils.toJson(tels);
        String str = JsonUtils.toJson(contacts);

        // If encoding fails, base64Tels stays "" and str stays as the plain JSON. Those values are
        // still written to disk.
        String base64Tels = "";
        try {
            byte[] b1 = Base64.encode(tmp.getBytes("utf-8"), Base64.DEFAULT);
            base64Tels = new String(b1, "utf-8");
            b1 = Base64.encode(str.getBytes("utf-8"), Base64.DEFAULT);
            str = new String(b1, "utf-8");
            Logger.info("base64Contact = "+base64Tels);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            FileUtils2.writeFile(file, base64Tels);
            // The backup is overwritten before the request is sent. If the upload then fails,
            // these numbers will not count as new on the next call.
            FileUtils2.writeFile(file2, str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContactRequest request = new ContactRequest();
        request.uuid = DeviceInfo.getDeviceId(context);
        request.file = file;

        VsCardResponse mVsCardResponse = (VsCardResponse) new ApiClient(context).getDataWithType(request, VsCardResponse.class);
        if(mVsCardResponse!=null && mVsCardResponse.error_code>0){
            if(mVsCardResponse.vs!=null){
                for(int i=0;i<contacts.size();i++){
                    Invitee invitee = contacts.get(i);
                    // The server matches on the md5 of each mobile string, not on the raw number.
                    String phone = ImageLoader2.md5(invitee.mobile);
                    for(int j=0;j<mVsCardResponse.vs.size();j++){
                        if(!StringUtils.isEmpty(phone) && phone.equals(mVsCardResponse.vs.get(j).mobile)) {
                            invitee.status = mVsCardResponse.vs.get(j).status;
                            invitee.id = mVsCardResponse.vs.get(j).id;
                            break;
                        }
                    }
                }

                // Sorts by the PinyinUtil sort key of each name, then stably regroups by status in
                // the order 1, 0, 2. Contacts with any other status are dropped from the result.
                Collections.sort(contacts, new Comparator<Invitee>() {
                    @Override
                    public int compare(Invitee lhs, Invitee rhs) {
                        return PinyinUtil.getSortKey(lhs.name).compareTo(PinyinUtil.getSortKey(rhs.name));
                    }
                });
                ArrayList<Invitee> arrayList = new ArrayList<>();
                ArrayList<Invitee> arrayList1 = new ArrayList<>();
                ArrayList<Invitee> arrayList2 = new ArrayList<>();
                for(int i=0;i<contacts.size();i++) {
                    if(contacts.get(i).status==0){
                        arrayList.add(contacts.get(i));
                    }else if(contacts.get(i).status==1){
                        arrayList1.add(contacts.get(i));
                    }else if(contacts.get(i).status==2){
                        arrayList2.add(contacts.get(i));
                    }
                }
                contacts.clear();
                contacts.addAll(arrayList1);
                contacts.addAll(arrayList);
                contacts.addAll(arrayList2);
            }
        }
        // 删除
        file.delete();

        return contacts;
    }
}
