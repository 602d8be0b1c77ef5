/*
 * List adapter that shows one row per string, labelling row n as "CPU" + n with the string as its
 * current value. The list is held by reference and setItems only swaps it, so the caller refreshes
 * the view after changing items.
 */
package com.melnovio.clean.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravotor.xianxia.R;

import java.util.ArrayList;

public class CpuHzAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<String> items;

    public CpuHzAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a layout is inflated only when convertView is null. Both texts are
        // overwritten every time, so a reused row keeps no stale values.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cpu_hz, null);
        }

        TextView titleText = (TextView) convertView.findViewById(R.id.item_cpuhz_title);
        TextView curText = (TextView) convertView.findViewById(R.id.item_cpuhz_current);

        String item = items.get(position);
        curText.setText(item);
        // The row position is the label, so items must be ordered by CPU index; the third entry,
        // for example, shows as CPU2.
        titleText.setText("CPU" + position);

        return convertView;
    }
}
