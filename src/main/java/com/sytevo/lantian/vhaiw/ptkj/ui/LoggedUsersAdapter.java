/*
 * Shows Plugin's stored users in a ListView without keeping a list of its own. The count, the
 * items and the current-user mark are read from Plugin on each call, so rows follow Plugin's
 * order. Row taps and delete buttons go to the UserSelectListener, and a delete reaches Plugin
 * before the listener hears of it.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytevo.lantian.vhaiw.LTUser;
import com.sytevo.lantian.vhaiw.R;
import com.sytevo.lantian.vhaiw.ResourceHelper;
import com.sytevo.lantian.vhaiw.ptkj.Plugin;

/**
 * The users stored on the device, a row each with a delete button; the current user's row is
 * marked. A tap on a row selects its user.
 */
public class LoggedUsersAdapter extends BaseAdapter {
    /**
     * Background passed to setBackgroundColor for the current user's row; every other row is set
     * transparent.
     */
    static final int CURRENT_ROW_COLOR = 0xFFCCE5FF;

    public interface UserSelectListener {
        void selectItem(int item, LTUser selectUser);

        void deletedItem(int item, LTUser deletedUser);
    }

    private final UserSelectListener listener;
    private final Context context;

    public LoggedUsersAdapter(ListView listView, UserSelectListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        // The footer comes after the users and is not one of them.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // With three users, a tap on the footer at position 3 is ignored.
            if (position < getCount()) listener.selectItem(position, getItem(position));
        });
    }

    @Override
    public int getCount() {
        return Plugin.getPlugin().getUserCount();
    }

    @Override
    public LTUser getItem(int position) {
        return Plugin.getPlugin().getUser(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old delete listener until it is set below, so every part of the
        // row is rebound on each call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mosdk_login_form_logged_users_item_layout, parent, false);
        LTUser user = getItem(position);
        TextView name = row.findViewById(R.id.mosdk_login_form_logged_users_item_name);
        name.setText(ResourceHelper.getUserDisplayName(context, user));
        LTUser current = Plugin.getPlugin().getCurrentUser();
        row.setBackgroundColor(current != null && current.getID().equals(user.getID()) ? CURRENT_ROW_COLOR : Color.TRANSPARENT);
        row.findViewById(R.id.mosdk_login_form_logged_users_item_delete).setOnClickListener(v -> {
            Plugin.getPlugin().removeUser(user);
            // Refreshing after the removal makes the list one row shorter; the listener gets the
            // position the row had.
            notifyDataSetChanged();
            listener.deletedItem(position, user);
        });
        return row;
    }
}
