/*
 * A details dialog for one junk file entry, a junk category or a running process, with an icon, a
 * title, an optional list of file paths, optional content text and expand link, and two buttons.
 * createView inflates the layout and caches every view in fields, so the show and set methods only
 * work after it has run. A button click only records which view was tapped and dismisses the
 * dialog. onDismissed then routes that view to the left or right listener method, so both
 * callbacks fire only after the dialog has closed. On Lollipop and later the constructor makes the
 * status bar transparent and lets the content draw beneath it.
 */
package com.melnovio.clean.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.clean.model.JunkCategory;
import com.melnovio.clean.model.JunkItem;
import com.melnovio.clean.model.ProcessInfo;
import com.dravotor.xianxia.R;

import java.util.ArrayList;

/**
 * 垃圾文件详细展示对话框
 */
public class JunkFileDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Called from onDismissed without a null check, so it must be non-null whenever a button can
     * be tapped.
     */
    private JunkDialogListener callback;

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private TextView contentView;
    private ImageView iconView;
    private ListView pathList;
    private TextView expandView;

    // 点击按钮 View
    private View clickedView;

    /**
     * Centred, wrap-content sizing on a translucent background; the remaining BaseDialog arguments
     * are passed through unchanged.
     */
    public JunkFileDialog(Context context, JunkDialogListener callback) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.callback = callback;

        // Clears the translucent-status flag and sets a transparent bar colour with
        // layout-fullscreen and stable flags, so the dialog's backdrop extends under the status
        // bar instead of stopping below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.context.getResources().getColor(R.color.transparent));

            // The layout may not contain root_layout, so the lookup is null-checked before turning
            // off system-window padding.
            View rootLayout = findViewById(R.id.root_layout);
            if (rootLayout != null) {
                rootLayout.setFitsSystemWindows(false);
            }
        }
    }

    /**
     * Prefers the item's own drawable; otherwise item.type is used directly as a drawable resource
     * id. The path list is only made visible and given a new adapter when paths is non-empty, and
     * this method never hides it again.
     */
    public void showItem(JunkItem item) {
        if (item.icon != null) {
            iconView.setImageDrawable(item.icon);
        } else {
            iconView.setImageResource(item.type);
        }
        if (item.paths.size() > 0) {
            pathList.setVisibility(View.VISIBLE);
            // The adapter keeps a reference to item.paths rather than a copy of its contents.
            PathAdapter adapter = new PathAdapter(context, item.paths);
            pathList.setAdapter(adapter);
        }
        titleView.setText(item.name);
    }

    /**
     * Same icon fallback and path-list rule as showItem, using the category's iconRes and paths.
     */
    public void showGroup(JunkCategory group) {
        if (group.icon != null) {
            iconView.setImageDrawable(group.icon);
        } else {
            iconView.setImageResource(group.iconRes);
        }
        titleView.setText(group.name);
        if (group.paths.size() > 0) {
            pathList.setVisibility(View.VISIBLE);
            PathAdapter adapter = new PathAdapter(context, group.paths);
            pathList.setAdapter(adapter);
        }
    }

    /**
     * Sets only the icon and title; the path list keeps whatever visibility and adapter it already
     * had.
     */
    public void showProcess(ProcessInfo item) {
        if (item.icon != null) {
            iconView.setImageDrawable(item.icon);
        } else {
            iconView.setImageResource(item.iconRes);
        }
        // The process screens store the label in packageName (and the package in appName).
        titleView.setText(item.packageName);
    }

    /**
     * Reveals the expand link, which stays hidden unless this is called, and puts drawableId to
     * the left of its text; a drawableId of 0 shows no drawable.
     */
    public void setExpandButton(int textId, int drawableId, View.OnClickListener listener) {
        expandView.setVisibility(View.VISIBLE);
        expandView.setText(textId);
        expandView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        expandView.setOnClickListener(listener);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setLeftText(String text) {
        leftButton.setText(text);
    }

    public void setLeftTextRes(int resId) {
        leftButton.setText(resId);
    }

    public void setRightText(String text) {
        rightButton.setText(text);
    }

    public void setRightTextRes(int resId) {
        rightButton.setText(resId);
    }

    /**
     * Inflating with a null parent means the root element's own layout_ attributes are not
     * applied, which leaves sizing to the WRAP_CONTENT values passed to BaseDialog.
     */
    @Override
    protected View createView() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_junk_file, null);

        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        titleView = (TextView) contentView.findViewById(R.id.tv_name);
        // The local contentView shadows the TextView field of the same name, so this.contentView
        // is needed to assign the field.
        this.contentView = (TextView) contentView.findViewById(R.id.tv_content);
        leftButton = (Button) contentView.findViewById(R.id.btn_left);
        rightButton = (Button) contentView.findViewById(R.id.btn_right);
        pathList = (ListView) contentView.findViewById(R.id.lv_path);
        expandView = (TextView) contentView.findViewById(R.id.tv_expand);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        return contentView;
    }

    /**
     * Defers the listener call: the tapped view is kept and handled in onDismissed once the dialog
     * has closed.
     */
    @Override
    public void onClick(View v) {
        clickedView = v;
        dismiss();
    }

    /**
     * Runs on every dismissal. clickedView is null when the dialog is closed by other means, such
     * as the back key, so no callback fires then. Clearing it afterwards stops a reused dialog
     * from repeating the last button's callback.
     */
    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (clickedView != null) {
            if (R.id.btn_left == clickedView.getId()) {
                callback.onLeftClick();
            } else if (R.id.btn_right == clickedView.getId()) {
                callback.onRightClick();
            }
        }
        clickedView = null;
    }

    /**
     * Feeds one text row per path string to the path ListView.
     */
    class PathAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<String> items;

        public PathAdapter(Context context, ArrayList<String> items) {
            inflater = LayoutInflater.from(context);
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
            // Item ids are simply the row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A fresh row is inflated only when there is no recycled view; its TextView is cached
            // in a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_path, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String path = items.get(position);
            holder.nameView.setText(path);
            return convertView;
        }

        private class ViewHolder {
            private TextView nameView;
        }
    }

    /**
     * Receives the button choice only after the dialog has dismissed.
     */
    public interface JunkDialogListener {
        void onLeftClick();

        void onRightClick();
    }
}
