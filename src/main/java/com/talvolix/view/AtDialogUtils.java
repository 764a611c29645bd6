/*
 * Shows an AlertDialog of online nicknames and fills it page by page. The static users list and
 * adapter are kept index-aligned so a tapped row maps back to its OnlineUser. showUserListDialog
 * must run first, since addDatas drops data while the adapter is null, and hideUserListDialog
 * clears both references.
 */
package com.talvolix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.talvolix.R;
import com.talvolix.socket.OnlineUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线用户列表对话框：点一个用户，就在聊天输入框里 @ 他
 */
public class AtDialogUtils {

    private static AlertDialog dialog;
    private static ArrayAdapter<String> adapter;
    private static final List<OnlineUser> users = new ArrayList<>();

    public static void showUserListDialog(Activity activity) {
        // Dismisses any earlier dialog so only one exists and stale users are not shown.
        hideUserListDialog();
        users.clear();
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        dialog = new AlertDialog.Builder(activity)
                .setTitle("在线用户")
                .setAdapter(adapter, (d, which) -> {
                    // which is the tapped row index, matching users because both lists grow
                    // together.
                    OnlineUser user = users.get(which);
                    ChatView chatView = activity.findViewById(R.id.chat_view);
                    // Order matters: the '@' goes in first, then the mention, then a space, so the
                    // finished text reads "@name ".
                    chatView.getInputEt().append("@");
                    chatView.AtUserInput(user.getId(), user.getNickname());
                    chatView.getInputEt().append(" ");
                })
                .setNegativeButton("关闭", null)
                .create();
        dialog.show();
    }

    //reset 为 true 时是第一页，替换已有的用户；否则接在后面
    public static void addDatas(boolean reset, List<OnlineUser> list) {
        if (adapter == null) {
            return;
        }
        if (reset) {
            users.clear();
            adapter.clear();
        }
        if (list != null) {
            for (OnlineUser user : list) {
                users.add(user);
                adapter.add(user.getNickname());
            }
        }
    }

    public static void hideUserListDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // With the adapter null, later addDatas calls are no-ops until the dialog is shown again.
        dialog = null;
        adapter = null;
    }
}
