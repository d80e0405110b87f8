/*
 * Receives the result of the permission check started when deleting another user's message. When
 * permission is granted it sends the server delete through the adapter; a refusal does nothing.
 */
package com.solrenor.brother.ui.session;

import com.solrenor.brother.emoji.PurchaseGate;

class DeletePermissionCallback implements PurchaseGate.JurisdictionCallback {
	DeletePermissionCallback(ActionMenuListener actionmenulistener) {
        actionMenu = actionmenulistener;
    }
	public void onResult(boolean flag) {
        if(flag)
            actionMenu.longClick.adapter.deleteMessage(actionMenu.longClick.message);
    }

        final ActionMenuListener actionMenu;
}
