/*
 * Wraps a PopupWindow tied to an anchor view and positions it either as a drop-down or centered
 * horizontally above or below the anchor. setContentView or setContentViewFromResource must run
 * before any show call, because prepareWindow throws otherwise. prepareWindow then applies the
 * background, sizing and touch settings and marks the popup showing. The showing flag is set there
 * and cleared only in dismiss. Subclasses extend it through the protected window, anchor and
 * window manager fields and the prepareWindow and onInit hooks.
 */
package com.melnovio.clean.quickaction;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dravotor.xianxia.R;

public class BasePopupWindow {
    private View contentView;
    protected final View anchorView;
    /**
     * Optional custom background; when it is null, an empty BitmapDrawable is used instead.
     */
    private Drawable background = null;
    protected final PopupWindow popupWindow;
    protected final WindowManager windowManager;
    private boolean showing;

    public boolean isShowing() {
        return this.showing;
    }

    protected void onInit() {
    }

    protected void markShowing() {
        this.showing = true;
    }

    /**
     * Runs on every show path before placement; the content view must already be set.
     */
    protected void prepareWindow() {
        if (this.contentView == null) {
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");
        }
        markShowing();

        if (this.background == null) {
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            this.popupWindow.setBackgroundDrawable(this.background);
        }

        this.popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setContentView(this.contentView);
    }

    public BasePopupWindow(View anchor) {
        this.anchorView = anchor;
        this.popupWindow = new PopupWindow(anchor.getContext());

        // Returns true to consume ACTION_OUTSIDE after dismissing; any other touch returns false
        // and goes on to the window as normal.
        this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean retval = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    retval = true;
                }
                return retval;
            }
        });

        // "window" is the value of Context.WINDOW_SERVICE; this manager supplies the screen width
        // for centering.
        this.windowManager = (WindowManager) this.anchorView.getContext()
                .getSystemService("window");

        // Called from the constructor, so an override runs before the subclass constructor body
        // and its field initializers.
        onInit();
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Keeps the view for measuring in showCenteredAt and hands it to the PopupWindow right away.
     */
    public void setContentView(View root) {
        this.contentView = root;
        this.popupWindow.setContentView(root);
    }

    public void setContentViewFromResource(int layoutResID) {
        LayoutInflater inflator = (LayoutInflater) this.anchorView.getContext()
                .getSystemService("layout_inflater");

        setContentView(inflator.inflate(layoutResID, null));
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.popupWindow.setOnDismissListener(listener);
    }

    public void show() {
        showAsDropDown(0, 0);
    }

    /**
     * Offsets are in pixels from the anchor's bottom-left corner.
     */
    public void showAsDropDown(int xOffset, int yOffset) {
        prepareWindow();

        this.popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu);
        this.popupWindow.showAsDropDown(this.anchorView, xOffset, yOffset);
    }

    public void showCentered() {
        showCenteredAt(0, 0);
    }

    public void showCenteredAt(int x, int y) {
        prepareWindow();

        this.popupWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);

        int[] location = new int[2];
        this.anchorView.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + this.anchorView.getWidth(), location[1]
                + this.anchorView.getHeight());

        this.contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        this.contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int popupWidth = this.contentView.getMeasuredWidth();
        int popupHeight = this.contentView.getMeasuredHeight();

        int screenWidth = this.windowManager.getDefaultDisplay().getWidth();

        // Example: screen width 1080, popup width 400 and x 0 give xPos 340; anchor top 300 and
        // popup height 200 give yPos 100.
        int xPos = ((screenWidth - popupWidth) / 2) + x;
        int yPos = anchorRect.top - popupHeight + y;

        // Not enough room above the anchor: drop below it instead
        if (popupHeight > anchorRect.top) {
            yPos = anchorRect.bottom + y;

            this.popupWindow
                    .setAnimationStyle(R.style.Animations_PopDownMenu_Center);
        }

        // Gravity 0 places xPos and yPos as absolute screen coordinates from the top-left.
        this.popupWindow.showAtLocation(this.anchorView, 0, xPos, yPos);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
        this.showing = false;
    }
}
