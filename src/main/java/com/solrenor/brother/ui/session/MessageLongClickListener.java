package com.solrenor.brother.ui.session;

import android.app.Activity;
import android.view.View;

import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.model.ChatMessage;
import com.solrenor.brother.util2.ListPopupWindow;

import java.util.ArrayList;

/**
 * Builds the per-message popup. Delete is always offered; resend is offered only for own messages
 * (view type 4) with status 1, otherwise copy is offered for text messages.
 */
class MessageLongClickListener implements View.OnLongClickListener {
	public boolean onLongClick(View view) {
        ArrayList<ListPopupWindow.Item> list = new ArrayList<ListPopupWindow.Item>();
        list.add(new ListPopupWindow.Item(1, "\u5220\u9664"));
        // Own text and media messages use view type 4.
        if(itemViewType == 4 && message.status == 1)
            list.add(new ListPopupWindow.Item(2, "\u91CD\u53D1"));
        else
        if("text".equals(message.objtype))
            list.add(new ListPopupWindow.Item(3, "\u590D\u5236"));
        ListPopupWindow listpopupwindow = new ListPopupWindow((Activity)adapter.context, list, DensityUtil.dip2px(adapter.context, 180F), 17);
        listpopupwindow.setOnItemSelectedListener(new ActionMenuListener(this, view));
        listpopupwindow.show();
        // Returns false, so the long press is reported as not consumed.
        return false;
    }

        final ChatAdapter adapter;
        final int itemViewType;
        final ChatMessage message;

        MessageLongClickListener(ChatAdapter chatadapter, int i, ChatMessage chatmessage) {
            adapter = chatadapter;
            itemViewType = i;
            message = chatmessage;
        }
}
