/*
 * Side menu adapter that adds one item whose tap opens the invite web form URI handed in by the
 * main menu.
 */
package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.main_menu;

import android.content.Intent;
import android.net.Uri;

import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BaseMenuAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.SideMenuAdapter;
import com.velbetec.speechtrainer.topica.R;

public final class InviteFriendMenu extends SideMenuAdapter {
    private final Uri inviteFriendUrl;

    private final BaseMenuAdapter.MenuItem buildInviteItem() {
        BaseMenuAdapter.MenuItem item = new BaseMenuAdapter.MenuItem();
        item.iconResId = R.drawable.side_menu_invite_friends;
        item.textResId = R.string.invite_friend_get_bonus;
        // An ACTION_VIEW intent on the URI lets the system choose an app that can view it.
        item.intent = new Intent("android.intent.action.VIEW", this.inviteFriendUrl);
        return item;
    }

    public InviteFriendMenu(MainMenuActivityTopica mainMenuActivity, Uri inviteFriendWebFormUrl) {
        super(mainMenuActivity);
        this.inviteFriendUrl = inviteFriendWebFormUrl;
        // Must run after inviteFriendUrl is assigned, because buildInviteItem reads that field
        // into the item's intent.
        super.addItem(this.buildInviteItem());
    }
}
