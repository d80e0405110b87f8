/*
 * Receives the jurisdiction check result for a tapped room-list row and decides what happens next.
 * A progress dialog is shown on start and dismissed on completion. Row 0 is the create-room entry
 * and the other rows are existing rooms. Depending on the response, the room's purchase flag and
 * whether consumeGold fits within balanceGold, it proceeds directly, asks for gold confirmation
 * through ConfirmDialog, or opens the purchase dialog.
 */
package com.solrenor.brother.ui.game.guess;

import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.emoji.PurchaseGate;
import com.solrenor.brother.match.JurisdictionResponse;
import com.solrenor.brother.widget.ConfirmDialog;

class JoinCheckCallback extends ApiCallback
{
    /**
     * Supplies both the clicked position and the owning RoomListActivity, whose gold counts and
     * room list drive every branch below.
     */
    final RoomItemClickListener itemClickListener;

    JoinCheckCallback(RoomItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onComplete()
    {
        ProgressHelper.dismissDialog();
    }

    @Override
    public void onStart()
    {
        ProgressHelper.showDialog(itemClickListener.activity);
    }

    @Override
    public void onSuccess(int errCode, Object object)
    {
        JurisdictionResponse response = (JurisdictionResponse) object;
        if (itemClickListener.position == 0) // 创建房间的检查
        {
            // A non-null response with a nonzero is_have_jurisdiction skips the gold cost and
            // creates the room at once.
            if (response != null && response.is_have_jurisdiction != 0)
            {
                itemClickListener.activity.createRoom();
            }
            else
            {
                // Equality counts as affordable: with consumeGold 10 and balanceGold 10, the
                // confirmation dialog appears rather than the purchase prompt.
                if (itemClickListener.activity.consumeGold <= itemClickListener.activity.balanceGold)
                {
                    ConfirmDialog dialog = new ConfirmDialog(itemClickListener.activity);
                    dialog.setTitle("创建房间");
                    dialog.setMessage("本次消耗金币：" + itemClickListener.activity.consumeGold + "\n金币剩余：" + itemClickListener.activity.balanceGold);
                    dialog.setPositiveButton("确定使用", new CreateRoomConfirmListener(this, dialog));
                    dialog.setNegativeButton("取消", new CreateRoomCancelListener(this, dialog));
                    dialog.show();
                }
                else
                {
                    PurchaseGate.showPurchaseDialog(itemClickListener.activity, response.tips, response.purchase_url);
                }
            }
        }
        else // 进入房间的检查
        {
            // Row positions are one ahead of the rooms list because row 0 is the create entry, so
            // position 3 reads rooms index 2. A nonzero is_purchase enters the room without a gold
            // prompt.
            if (itemClickListener.activity.rooms.get(itemClickListener.position - 1).is_purchase == 0)
            {
                if (itemClickListener.activity.consumeGold <= itemClickListener.activity.balanceGold)
                {
                    ConfirmDialog dialog = new ConfirmDialog(itemClickListener.activity);
                    dialog.setTitle("进入房间");
                    dialog.setMessage("本次消耗金币：" + itemClickListener.activity.consumeGold + "金币\n金币剩余：" + itemClickListener.activity.balanceGold);
                    dialog.setPositiveButton("确定使用", new EnterRoomConfirmListener(this, dialog));
                    dialog.setNegativeButton("取消", new EnterRoomCancelListener(this, dialog));
                    dialog.show();
                }
                else
                {
                    PurchaseGate.showPurchaseDialog(itemClickListener.activity, response.tips, response.purchase_url);
                }
            }
            else
            {
                itemClickListener.activity.enterRoom(itemClickListener.position);
            }
        }
    }

    @Override
    public void onFailure(int errCode, String errMsg)
    {
    }
}
