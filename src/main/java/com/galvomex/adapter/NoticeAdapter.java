/*
 * Binds a list of NoticeInfo items to notice_list_item rows, showing each item's title, time and
 * an icon. addNeedsInfoList replaces both the item list and an optional list of selection flags,
 * then refreshes the view. The two lists are matched by row position. When any flags are present,
 * getView takes the icon from that row's flag; otherwise it takes the icon from the item's own
 * flag.
 */
package com.galvomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvomex.bean.NoticeInfo;
import com.galvomex.ui.R;

import java.util.ArrayList;

public final class NoticeAdapter extends MyAdapter {

    /**
     * Rows shown by the adapter; addNeedsInfoList replaces them as a whole.
     */
    private ArrayList<NoticeInfo> mList = new ArrayList<NoticeInfo>();
    /**
     * Selection flags, matched to mList by index; while this list is empty, rows show the open or
     * closed icon instead of a checkbox.
     */
    private ArrayList<Boolean> selecteds = new ArrayList<Boolean>();

    public NoticeAdapter(Context context) {
        super(context);
        mList.clear();
    }

    public int getCount() {
        return mList.size();
    }

    public NoticeInfo getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final NoticeHolder holder;
        final NoticeInfo item = getItem(position);
        // View lookups happen only for newly inflated rows; recycled rows reuse the holder stored
        // in their tag.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.notice_list_item, null);
            holder = new NoticeHolder();
            holder.title = (TextView) convertView.findViewById(R.id.notice_list_title);
            holder.time = (TextView) convertView.findViewById(R.id.notice_list_time);
            holder.img = (ImageView) convertView.findViewById(R.id.notice_list_img);
            convertView.setTag(holder);
        } else {
            holder = (NoticeHolder) convertView.getTag();
        }

        holder.title.setText(item.getTitle());
        holder.time.setText(item.getTime());

        // Any selection flag at all switches every row to checkbox icons, so the flag list needs
        // an entry at each row position.
        if(selecteds != null && selecteds.size() > 0) {
        	if(selecteds.get(position)) {
        		holder.img.setImageResource(R.drawable.check_select);
        	} else {
        		holder.img.setImageResource(R.drawable.check_normal);
        	}
        } else {
        	// Flag 1 shows the closed icon; any other value shows the open one.
        	if(mList.get(position).getFlag() == 1) { //消息已关闭
        		holder.img.setImageResource(R.drawable.message_close);
        	} else { //消息已开放
        		holder.img.setImageResource(R.drawable.message_open);
        	}
        }

        return convertView;
    }

    /**
     * Copies the elements into the adapter's own lists, so the caller's later changes to its lists
     * do not reach the rows until the next call; a null or empty argument leaves the matching list
     * empty.
     */
    public void addNeedsInfoList(ArrayList<NoticeInfo> list, ArrayList<Boolean> select) {
        mList.clear();
        if(list != null && list.size() > 0) {
            for(NoticeInfo noticeInfo : list) {
                mList.add(noticeInfo);
            }
        }
        selecteds.clear();
        if(select != null && select.size() > 0) {
        	for(int i=0; i<select.size(); i++) {
        		selecteds.add(select.get(i));
        	}
        }
        notifyDataSetChanged();
    }

    static class NoticeHolder {
        TextView title;
        TextView time;
        ImageView img;
    }

}
