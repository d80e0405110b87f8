/*
 * Handles the reply to a resend started from the message menu. A failed request only shows a
 * network error toast and leaves the message at status 0. With a reply, an error_code above 0
 * writes status 0 to the local store for the message's _id. Otherwise the message goes back to
 * status 1, which shows the resend icon and menu entry again, and error_descr is shown.
 */
package com.solrenor.brother.ui.session;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.match.ChatMessageResponse;
import com.solrenor.brother.util2.ToastUtil;

class ResendCallback extends ApiCallback {
        final ActionMenuListener actionMenu;

        ResendCallback(ActionMenuListener actionmenulistener) {
            super();
            actionMenu = actionmenulistener;
        }

	@Override
	public void onFailure(int i, String s) {
            ToastUtil.showResource(actionMenu.longClick.adapter.context, R.string.request_net_err);
        }

	@Override
	public void onSuccess(int i, Object obj) {
            ChatMessageResponse sendmessageresponse = (ChatMessageResponse)obj;
            if(sendmessageresponse.error_code > 0) {
                actionMenu.longClick.adapter.messageStore.updateStatus(0, actionMenu.longClick.message._id);
            } else {
                actionMenu.longClick.message.status = 1;
                actionMenu.longClick.adapter.notifyDataSetChanged();
                ToastUtil.showMessage(actionMenu.longClick.adapter.context, sendmessageresponse.error_descr);
            }
        }
}
