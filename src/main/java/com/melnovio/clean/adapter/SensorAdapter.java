/*
 * Adapter for a list of FlaggedName entries, each drawn as a name with a tick or cross icon
 * depending on its enabled flag. getView reuses recycled rows and sets both the icon and the text
 * every time, so a reused row never shows the previous entry's state. The list is kept by
 * reference, so changes to it appear on the next redraw.
 */
package com.melnovio.clean.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovio.clean.model.FlaggedName;
import com.dravotor.xianxia.R;

import java.util.ArrayList;

public class SensorAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<FlaggedName> items;

    public SensorAdapter(Context context, ArrayList<FlaggedName> items) {
        this.context = context;
        this.items = items;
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_sensor, null);
        }
        
        ImageView statusView = (ImageView) convertView.findViewById(R.id.item_sensor_issuport);
        TextView nameText = (TextView) convertView.findViewById(R.id.item_sensor_title);

        FlaggedName item = items.get(position);
        // Both branches set an image so a recycled row cannot keep the other state: enabled true
        // shows info_right, false shows info_wrong.
        if (item.enabled) {
            statusView.setImageResource(R.drawable.info_right);
        } else {
            statusView.setImageResource(R.drawable.info_wrong);
        }
        nameText.setText(item.name);
        
        return convertView;
    }
}
