/*
 * Popup menu that lists added ActionItem rows in a scrollable track and places itself next to the
 * anchor view. Items are collected with addItem and turned into views only when show2 runs. show2
 * rebuilds the rows, measures the whole layout and picks a horizontal position. It then chooses
 * above or below by the larger free space, caps the scroller height when the list would not fit,
 * and sets an animation style from animStyle before showing. The layout is inflated once in the
 * constructor, so the base class's content-view requirement is met before any show.
 */
package com.melnovio.clean.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravotor.xianxia.R;

import java.util.ArrayList;

public class QuickActionPopup
        extends BasePopupWindow {
    /**
     * Insertion order is the row order; no method here removes items, so they stay listed across
     * shows.
     */
    private ArrayList<ActionItem> items = new ArrayList<ActionItem>();
    private final Context context;
    private final LayoutInflater inflater;
    private final View contentRoot;
    private ViewGroup trackContainer;
    private ScrollView scroller;
    /**
     * These values match the cases in applyAnimationStyle; AUTO is the default set by the
     * constructor.
     */
    protected static final int ANIM_STYLE_AUTO = 5;
    protected static final int ANIM_STYLE_REFLECT = 4;
    protected static final int ANIM_STYLE_CENTER = 3;
    protected static final int ANIM_STYLE_RIGHT = 2;
    protected static final int ANIM_STYLE_LEFT = 1;

    private int animStyle;

    public QuickActionPopup(View anchor) {
        super(anchor);

        this.context = anchor.getContext();
        this.inflater = ((LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // Inflated without a parent, so the root's XML layout params are dropped; show2 sets
        // wrap-content params before measuring.
        this.contentRoot = (ViewGroup) this.inflater.inflate(R.layout.quickaction2_popup, null);

        setContentView(this.contentRoot);

        this.trackContainer = ((ViewGroup) this.contentRoot
                .findViewById(R.id.quickaction2_tracks));
        this.scroller = ((ScrollView) this.contentRoot
                .findViewById(R.id.quickaction2_scroller));

        this.animStyle = ANIM_STYLE_AUTO;
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void addItem(ActionItem action) {
        this.items.add(action);
    }

    /**
     * A popup already showing is dismissed first, so the same window can be shown again with fresh
     * rows and position.
     */
    public void show2() {
        if (isShowing()) {
            dismiss();
        }

        prepareWindow();

        int screenWidth;

        int[] location = new int[2];
        this.anchorView.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + this.anchorView.getWidth(), location[1]
                + this.anchorView.getHeight());

        rebuildItems();
        // A show that clipped the scroller left its height fixed; it is measured afresh here.
        scroller.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        contentRoot.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentRoot.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int popupHeight = contentRoot.getMeasuredHeight();
        int popupWidth = contentRoot.getMeasuredWidth();

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int xPos;
        // Example: screen 1080, anchor left 900 and width 100, popup width 300. Since 900 + 300
        // exceeds 1080, xPos is 900 - 200 = 700, and the popup's right edge lines up with the
        // anchor's right edge at 1000.
        if (anchorRect.left + popupWidth > screenWidth) {
            xPos = anchorRect.left - (popupWidth - anchorView.getWidth());
        } else {
            // An anchor wider than the popup centers the popup on it; otherwise the two share a
            // left edge.
            if (anchorView.getWidth() > popupWidth) {
                xPos = anchorRect.centerX() - (popupWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
        }

        // Show above the anchor when there is more room above than below
        boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;

        int yPos;
        if (onTop) {
            this.scroller.setBackgroundResource(R.drawable.shape_quickaction_bg);

            // Too tall for the space above: pinned at y 15 with the scroller shrunk. Example:
            // anchor top 200 and height 50 give a scroller height of 150. The next show resets
            // it before measuring.
            if (popupHeight > anchorRect.top) {
                yPos = 15;
                this.scroller.getLayoutParams().height = (anchorRect.top - this.anchorView.getHeight());
            } else {
                yPos = anchorRect.top - popupHeight;
            }

        } else {
            scroller.setBackgroundResource(R.drawable.shape_quickaction_bg);
            yPos = anchorRect.bottom;

            // Below the anchor, the scroller is capped to the space left; for example, screen
            // height 1920 and anchor bottom 1500 allow 420 pixels.
            if (popupHeight > screenHeight - anchorRect.bottom) {
                scroller.getLayoutParams().height = (screenHeight - anchorRect.bottom);
            }
        }

        // Passes the anchor's center, not xPos, so the auto style follows where the anchor sits.
        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        popupWindow.showAtLocation(anchorView, 0, xPos, yPos);
    }

    /**
     * Picks an up or down variant from onTop; a value outside 1 to 5 leaves the window's animation
     * style unchanged.
     */
    private void applyAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        switch (this.animStyle) {
            case 1:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
                        : R.style.Animations_PopDownMenu_Left);
                break;
            case 2:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
                        : R.style.Animations_PopDownMenu_Right);
                break;
            case 3:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
                        : R.style.Animations_PopDownMenu_Center);
                break;
            case 4:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect
                        : R.style.Animations_PopDownMenu_Reflect);
                break;
            case 5:
                // Example with screen width 1080: the thresholds are 270 and 810, so centers of
                // 200, 500 and 900 give left, center and right.
                if (requestedX <= screenWidth / 4)
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
                            : R.style.Animations_PopDownMenu_Left);
                else if ((requestedX > screenWidth / 4)
                        && (requestedX < screenWidth / 4 * 3))
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
                            : R.style.Animations_PopDownMenu_Center);
                else
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
                            : R.style.Animations_PopDownMenu_Right);
        }
    }

    /**
     * Clears old rows first, so showing again does not duplicate them.
     */
    private void rebuildItems() {
        this.trackContainer.removeAllViews();

        for (int i = 0; i < this.items.size(); ++i) {
            View track = createItemView(this.items.get(i).getTitle(),
                    this.items.get(i).getIcon(),
                    this.items.get(i).getOnClickListener());

            this.trackContainer.addView(track);
        }
    }

    /**
     * Inflates one row per call. A null icon hides the image, a null title leaves the layout's
     * text, and a null listener sets no click handler.
     */
    private View createItemView(String title, Drawable icon, View.OnClickListener listener) {
        LinearLayout container = (LinearLayout) this.inflater.inflate(
                R.layout.quickaction2_item, null);

        ImageView img = (ImageView) container
                .findViewById(R.id.quickaction2_icon);
        TextView text = (TextView) container
                .findViewById(R.id.quickaction2_title);

        if (icon != null)
            img.setImageDrawable(icon);
        else {
            img.setVisibility(View.GONE);
        }

        if (title != null)
            text.setText(title);

        if (listener != null) {
            container.setOnClickListener(listener);
        }

        return container;
    }
}
