/*
 * Carries out the choice made in a message's long-press popup: item 1 deletes, item 2 resends and
 * item 3 copies text. It reads the adapter and message through the MessageLongClickListener that
 * opened the popup. Delete and resend results come back through DeletePermissionCallback and
 * ResendCallback, which reach the adapter and message through this object's longClick field.
 */
package com.solrenor.brother.ui.session;

import android.view.View;
import android.widget.TextView;

import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.emoji.PurchaseGate;
import com.solrenor.brother.match.ChatMessageResponse;
import com.solrenor.brother.request.SendChatMessageRequest;
import com.solrenor.brother.util2.ListPopupWindow;

import java.io.File;

class ActionMenuListener implements ListPopupWindow.OnItemSelectedListener {
	public void onItemSelected(View view, int i, int j) {
            ActionMenuListener actionmenuistener = ActionMenuListener.this;
            // j is the item id from the popup. A message with a positive local _id is removed from
            // the local store and the list only, with no server call. Otherwise the current user's
            // own message is deleted on the server through the adapter, and any other message
            // needs the "admin_jurisdiction" check to pass first.
            if(j == 1)
				if (longClick.message._id > 0) {
					longClick.adapter.messageStore.deleteById(longClick.message._id);
					longClick.adapter.messages.remove(longClick.message);
					longClick.adapter.notifyDataSetChanged();
				} else if (longClick.message.userid == UserPrefs.getUid(longClick.adapter.context)) {
					longClick.adapter.deleteMessage(longClick.message);
				} else {
					DeletePermissionCallback jurisdictioncallback = new DeletePermissionCallback(actionmenuistener);
					PurchaseGate.checkJurisdiction(longClick.adapter.context, "admin_jurisdiction", jurisdictioncallback);
				}
            if(j == 2) {
                // The resend request copies chat id, chat type, note and object type straight from
                // the failed message.
                SendChatMessageRequest sendchatmessagerequest = new SendChatMessageRequest();
                sendchatmessagerequest.chatid = longClick.message.chatid;
                sendchatmessagerequest.chattype = longClick.message.chattype;
                sendchatmessagerequest.note = longClick.message.note;
                sendchatmessagerequest.type = longClick.message.objtype;
                File file = new File(longClick.message.note);
                // A file is attached only for pic or video messages whose note is a local path
                // that still exists; in every other case only the note text is sent.
                if("pic".equals(longClick.message.objtype) && file.exists())
                    sendchatmessagerequest.file = file;
                else
                if("video".equals(longClick.message.objtype) && file.exists())
                    sendchatmessagerequest.file = file;
                // Status 0 hides the resend icon in the row while the request runs; ResendCallback
                // sets the final status.
                longClick.message.status = 0;
                longClick.adapter.notifyDataSetChanged();
                (new ApiClient(longClick.adapter.context)).requestAsync(sendchatmessagerequest, ChatMessageResponse.class, new ResendCallback(actionmenuistener));
            }
            // The cast assumes the long-pressed view is a TextView; the popup offers copy only for
            // text messages.
            if(j == 3)
                StringUtils.copyToClipboard(longClick.adapter.context, ((TextView)anchorView).getText().toString());
        }

        /**
         * View that was long-pressed, kept so the copy action can read its text.
         */
        final View anchorView;
        /**
         * Gives access to the adapter and the message the menu was opened for.
         */
        final MessageLongClickListener longClick;

        ActionMenuListener(MessageLongClickListener messagelongclicklistener, View view) {
            longClick = messagelongclicklistener;
            anchorView = view;
        }
}
