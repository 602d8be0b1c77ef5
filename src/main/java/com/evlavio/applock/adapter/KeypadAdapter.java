package com.evlavio.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.evlavio.applock.mode.KeypadKey;
import com.evlavio.applock.service.PinInputListener;

import java.util.ArrayList;

/**
 * The 12-key PIN grid (KeypadKey.buildKeys order). Each key shows its label, or its icon when it
 * has one. white = white keys for the dark lock screens, otherwise dark keys for the setup screen.
 * With a PinInputListener each key click reports its position to it (the lock overlay's grid has
 * no item listener); without one the GridView's own item click handles the keys.
 */
public class KeypadAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<KeypadKey> keys;
    private final boolean white;
    private final PinInputListener listener;

    public KeypadAdapter(Context context, ArrayList<KeypadKey> keys, boolean white) {
        this(context, keys, white, null);
    }

    public KeypadAdapter(Context context, ArrayList<KeypadKey> keys, boolean white, PinInputListener listener) {
        this.context = context;
        this.keys = keys;
        this.white = white;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.applock_item_keypad, parent, false);
        }
        TextView label = (TextView) convertView.findViewById(R.id.tv_keypad_label);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_keypad_icon);
        KeypadKey key = keys.get(position);

        if (key.iconResId != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(key.iconResId);
            label.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            label.setText(key.label);
        }
        boolean blank = key.iconResId == 0 && (key.label == null || key.label.length() == 0);
        label.setTextColor(context.getResources().getColor(white ? R.color.applock_white : R.color.applock_primary_textcolor));
        convertView.setBackgroundResource(blank ? 0 : (white ? R.drawable.applock_keypad_key_white : R.drawable.applock_keypad_key_dark));

        if (listener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDigitInput(position);
                }
            });
        }
        return convertView;
    }
}
