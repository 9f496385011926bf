/*
 * Drop-down style list of remembered user names read from NordeTixSqliteUtils, showing at most
 * five. Each row has a delete icon. Tapping it deletes that name from the database and, on
 * success, reloads the whole list from the database so the rows match storage. A toast reports
 * either outcome.
 */
package com.nordetix.dkw.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.dkw.sdk.db.NordeTixSqliteUtils;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;

import java.util.ArrayList;

public class UserNamesAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> userNames;

    public UserNamesAdapter(Context context) {
        this.context = context;
    }

    public void setUserNames(ArrayList<String> userNames) {
        this.userNames = userNames;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (userNames != null) {
            // Caps the rows at five: 8 names give 5 rows and 3 names give 3, so entries past the
            // fifth are never shown.
            return userNames.size() < 5 ? userNames.size() : 5;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return userNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row per call keeps each holder tied to its own position.
        convertView = LayoutInflater.from(context).inflate(ResourceIdUtil.getLayoutId(context, "dkw_item_username"), parent, false);
        UserNameViewHolder holder = new UserNameViewHolder(convertView, position);
        holder.tv_username.setText(userNames.get(position));
        return convertView;
    }

    private class UserNameViewHolder implements View.OnClickListener {
        private TextView tv_username;
        private ImageView img_delete_username;

        private int position;

        public UserNameViewHolder(View convertView, int position) {
            this.position = position;
            tv_username = convertView.findViewById(ResourceIdUtil.getViewId(context, "tv_username"));
            img_delete_username = convertView.findViewById(ResourceIdUtil.getViewId(context, "img_delete_username"));
            img_delete_username.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (userNames != null) {
                // Uses the position captured when the row was built to find the name to delete.
                String userName = userNames.get(position);
                if (NordeTixSqliteUtils.getInstance().deleteUserName(userName)) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();

                    // The list is reloaded from storage rather than edited locally, and
                    // setUserNames triggers the redraw.
                    setUserNames(NordeTixSqliteUtils.getInstance().getUserNames());
                } else {
                    Toast.makeText(context, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
