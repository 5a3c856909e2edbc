/*
 * ListView adapter over the FloatView's log list. It holds the list by reference, so appended
 * entries show up after notifyDataSetChanged. Rows reuse a ViewHolder stored as the view tag. The
 * two newest rows are drawn in green and the rest in white.
 */
package com.renrafen.lib.autotestlib.logfloat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrafen.lib.autotestlib.LogBean;
import com.renrafen.lib.autotestlib.R;

import java.util.List;

public class LogAdapter extends BaseAdapter {

    private List<LogBean> mLogs;
    private Context mContext;

    @Override
    public Object getItem(int position) {
        return getLog(position);
    }

    public LogAdapter(Context context, List<LogBean> logs) {
        mLogs = logs;
        mContext = context;
    }

    @Override
    public int getCount() {
        // Reads the shared list's current size, so it follows FloatView.addLog.
        return mLogs.size();
    }

    public LogBean getLog(int position) {
        return mLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LogBean log = getLog(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            //如果没view，从item对应布局库中获得view，这是最终要展示的view
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_log_list, parent,
                    false);
            //设置一个tag
            convertView.setTag(holder);
        } else {
            //如果有直接获得view，从中获得holder
            holder = (ViewHolder) convertView.getTag();
        }
        //获得其中的各个控件
        holder.eventName = convertView.findViewById(R.id.event_name);
        holder.eventValue = convertView.findViewById(R.id.event_value);

        // Only the last two positions pass this test. With 5 logs, positions 3 and 4 are green
        // (both greater than 2). With 1 log, position 0 is greater than -2 and is green.
        if (position > mLogs.size() - 3) {
            holder.eventName.setTextColor(mContext.getResources().getColor(R.color.green));
            holder.eventValue.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            holder.eventName.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.eventValue.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        //赋值
        holder.eventName.setText(log.getEventName());
        holder.eventValue.setText(log.getEventValue());


        return convertView;
    }

    /**
     * Stored as the row's tag; getView fills in its two text views each time.
     */
    class ViewHolder {
        public TextView eventName, eventValue;
    }
}
