/*
 * List adapter for the sub-accounts of a logged-in user, with one row per
 * LoginBean.DataBean.MainSubBean. Each row shows the nickname, a delete button governed by one
 * shared flag, and a most-used tag when the entry's is_echarge is "1". Taps on the edit icon or
 * the delete button go to a ModifyCallback with the tapped view id, the row position and the
 * entry. The list arrives through setSubBeanList and is edited in place by removeListItemById,
 * which also hides the delete buttons again.
 */
package com.nordetix.dkw.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetix.dkw.sdk.bean.LoginBean;
import com.nordetix.dkw.sdk.utils.LogUtil;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;

import java.util.Iterator;
import java.util.List;

public class SubUserAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the very list object passed to setSubBeanList, so removals here change that same list;
     * it is null until that call.
     */
    private List<LoginBean.DataBean.MainSubBean> subBeanList;

    private boolean isShowDeleteBtn;

    public SubUserAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // Reports zero rows while no list is set.
        if (subBeanList != null) {
            return subBeanList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (subBeanList != null) {
            return subBeanList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so each holder binds its listener to exactly this
        // position and entry.
        convertView = LayoutInflater.from(mContext).inflate(ResourceIdUtil.getLayoutId(mContext, "dkw_item_sub_user"), parent, false);

        SubUserViewHolder holder = new SubUserViewHolder(convertView, position);

        // Example: is_echarge "1" shows tv_most_used, while "0" or null hides it; a null value
        // cannot throw because the literal is the receiver of equals.
        boolean is_echarge = "1".equals(subBeanList.get(position).getIs_echarge());

        holder.tv_sub_user.setText(subBeanList.get(position).getNickName());
        holder.tv_delete_sub_user.setVisibility(isShowDeleteBtn ? View.VISIBLE : View.GONE);
        holder.tv_most_used.setVisibility(is_echarge ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Looks up the row's views by resource name and routes both clickable views to one onClick.
     */
    private class SubUserViewHolder implements View.OnClickListener {

        private LoginBean.DataBean.MainSubBean subBean;
        private TextView tv_sub_user;
        private ImageView img_modify_nickname;
        private TextView tv_delete_sub_user;
        private TextView tv_most_used;

        private int position;

        public SubUserViewHolder(View itemView, int position) {
            tv_sub_user = itemView.findViewById(ResourceIdUtil.getViewId(mContext, "tv_sub_user"));
            img_modify_nickname = itemView.findViewById(ResourceIdUtil.getViewId(mContext, "img_modify_nickname"));
            tv_delete_sub_user = itemView.findViewById(ResourceIdUtil.getViewId(mContext, "tv_delete_sub_user"));
            tv_most_used = itemView.findViewById(ResourceIdUtil.getViewId(mContext, "tv_most_used"));
            img_modify_nickname.setOnClickListener(this);
            tv_delete_sub_user.setOnClickListener(this);
            this.position = position;
            subBean = subBeanList.get(position);

        }

        @Override
        public void onClick(View v) {
            if (modifyCallback != null) {
                // The view id tells the callback which control was tapped, the modify icon or the
                // delete button.
                modifyCallback.onResult(v.getId(), position, subBean);
            }
        }
    }

    public void setSubBeanList(List<LoginBean.DataBean.MainSubBean> subBeanList) {
        this.subBeanList = subBeanList;
        notifyDataSetChanged();
    }

    /**
     * Optional; while it is unset, taps on either control do nothing.
     */
    private ModifyCallback modifyCallback;

    public void setModifyCallback(ModifyCallback modifyCallback) {
        this.modifyCallback = modifyCallback;
    }

    public interface ModifyCallback {
        void onResult(int resId, int position, LoginBean.DataBean.MainSubBean subBean);
    }

    /**
     * Applies to every row at once on the next redraw.
     */
    public void setDeleteDisplay(boolean showOrHidden) {
        isShowDeleteBtn = showOrHidden;
        notifyDataSetChanged();
    }

    public boolean getDeleteDisplay() {
        return isShowDeleteBtn;
    }


    public void removeListItemById(String suserId) {
        for (int i = 0; i < subBeanList.size(); i++) {
            if (subBeanList.get(i).getSUserId().equals(suserId)) {
                subBeanList.remove(i);
            }
        }
        // This pass visits each remaining entry and removes any whose id equals suserId, logging
        // the removed nickname.
        Iterator<LoginBean.DataBean.MainSubBean> subBeanIterator = subBeanList.iterator();
        while (subBeanIterator.hasNext()) {
            LoginBean.DataBean.MainSubBean subBean = subBeanIterator.next();
            if (subBean.getSUserId().equals(suserId)) {
                subBeanIterator.remove();
                LogUtil.d(subBean.getNickName() + "已经移除");
            }
        }
        // After a removal, the delete buttons are hidden on all rows.
        isShowDeleteBtn = false;
        notifyDataSetChanged();
    }

}
