/*
 * Shows the added actions as a vertical list of icon-and-title rows in a popup beside an anchor
 * view. The constructor inflates the layout once and records the scroller's layout height.
 * addAction only collects items. show() rebuilds the rows, measures the content and picks an x
 * offset and a side from the anchor's screen rectangle. It shrinks the scroller when space is
 * short and then chooses an animation from animationMode. Each show() resets the scroller height
 * and the row container before use, so show() can be called repeatedly.
 */
package com.evlavio.applock.activity;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnovio.clean.quickaction.ActionItem;
import com.melnovio.clean.quickaction.BasePopupWindow;
import com.dravotor.xianxia.R;

import java.util.ArrayList;

/**
 * Popup that shows a list of actions as icon and text above or below its anchor view.
 */
public class QuickActionPopup extends BasePopupWindow {

	private final View contentView2;

	/**
	 * Accepted values for animationMode; the constructor sets MODE_AUTO, which picks left, center
	 * or right from the anchor's horizontal position.
	 */
	protected static final int MODE_LEFT = 1;
	protected static final int MODE_RIGHT = 2;
	protected static final int MODE_CENTER = 3;
	protected static final int MODE_REFLECT = 4;
	protected static final int MODE_AUTO = 5;

	private final Context context;

	private final LayoutInflater inflater;
	private int animationMode;
	private ViewGroup tracksLayout;
	private ScrollView scroller;
	/**
	 * Height from the layout XML, kept so show() can undo an earlier shrink of the scroller.
	 */
	private final int scrollerHeight;
	/**
	 * Kept across shows in insertion order; every show() turns all of them into rows.
	 */
	private ArrayList<ActionItem> actions = new ArrayList<ActionItem>();

	public QuickActionPopup(View anchor) {
		super(anchor);
		
		context  = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView2  = (ViewGroup) inflater.inflate(R.layout.applock_quickaction2_popup, null);
		this.setContentView(contentView2);
		tracksLayout=(ViewGroup)contentView2.findViewById(R.id.quickaction2_tracks);
		scroller=(ScrollView)contentView2.findViewById(R.id.quickaction2_scroller);
		scrollerHeight = scroller.getLayoutParams().height;
		animationMode = MODE_AUTO;
	}

	/**
	 * Set animation style
	 * 
	 * @param mAnimStyle
	 *            animation style, default is set to MODE_AUTO
	 */
	public void setAnimationMode(int mAnimStyle) {
		this.animationMode = mAnimStyle;
	}

	/**
	 * Only stores the item; it appears as a row on the next call to show().
	 */
	public void addAction(ActionItem action) {
		actions.add(action);
	}

	/**
	 * Show popup window. Popup is automatically positioned, on top or bottom of anchor view.
	 */
	public void show() {
		if (isShowing()) {
			dismiss();
		}
		prepareWindow();

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		// Anchor bounds in screen coordinates, the same space showAtLocation uses below.
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
				+ anchorView.getHeight());

		// Rows must exist before measuring, or the measured size would not include them.
		populateActions();

		int xPos, yPos,  rootWidth, rootHeight;

		boolean onTop;
		
		// Restores the XML height so a shrink from a previous show() does not carry into this
		// measurement.
		scroller.getLayoutParams().height = scrollerHeight;
		contentView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView2.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		rootHeight          = contentView2.getMeasuredHeight();
		rootWidth         =contentView2.getMeasuredWidth();
		int screenWidth   = windowManager.getDefaultDisplay().getWidth();
		int screenHeight  = windowManager.getDefaultDisplay().getHeight();	

		//Is popup larger than screen?
		if(  anchorRect.left+rootWidth> screenWidth ) {
			// The popup would overflow the right edge, so its right edge is aligned with the
			// anchor's: anchor left 900, width 100 and popup width 300 on a 1080 screen give 900 -
			// 200 = 700, ending at 1000.
			xPos =  anchorRect.left -  (rootWidth - this.anchorView.getWidth());
		} else {
			// The anchor is wider than the popup, so the popup is centered on it: an anchor
			// spanning 100..600 (center 350) and a popup 200 wide give xPos 250.
			if(  this.anchorView.getWidth() > rootWidth) {
				xPos =  anchorRect.centerX() - (rootWidth /2);
			} else {
				xPos =  anchorRect.left;
			}
		}	
		
		//Display on top or bottom
		int dyTop = 	 anchorRect.top ;
		int dyBottom = 	 screenHeight - anchorRect.bottom;
		
		// The popup goes on whichever side has more room; a tie places it below.
		onTop = (dyTop > dyBottom) ? true: false;

		if (onTop) {
			this.scroller.setBackgroundResource(R.drawable.applock_shape_quickaction_bg);
			// Too tall for the space above, so the popup is pinned near the screen top and the
			// scroller is capped at dyTop minus the anchor height.
			if (rootHeight > dyTop) {
				yPos = 15;
				ViewGroup.LayoutParams l = scroller.getLayoutParams();
				l.height = dyTop - this.anchorView.getHeight();				
			} else {
				// The popup fits, so its bottom meets the anchor's top: anchor top 1500 and popup
				// height 600 give yPos 900.
				yPos = 	 anchorRect.top - rootHeight;
			}			
		} else {
			this.scroller.setBackgroundResource(R.drawable.applock_shape_quickaction_bg);
			yPos =anchorRect.bottom;
			// Below the anchor only the scroller height is capped, to the space left under it;
			// yPos stays at the anchor's bottom.
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = scroller.getLayoutParams();
				l.height = dyBottom;
			}
		}


		applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		
		popupWindow.showAtLocation(this.anchorView, Gravity.NO_GRAVITY, xPos, yPos);
	}


	/**
	 * Apply animation style
	 * 
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
	 *            and vice versa
	 */
	private void applyAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		int animationLeft = R.style.Animations_PopUpMenu_Left;
		int animationRight = R.style.Animations_PopUpMenu_Right;
		int animationUpperCenter = R.style.Animations_PopUpMenu_Center;
		int animationDownLeft = R.style.Animations_PopDownMenu_Left;
		int animationDownRight = R.style.Animations_PopDownMenu_Right;
		int animationDownCenter = R.style.Animations_PopDownMenu_Center;
		// A value outside MODE_LEFT..MODE_AUTO matches no case and leaves the popup's animation
		// style unchanged.
		switch (animationMode) {
		case MODE_LEFT:
			popupWindow.setAnimationStyle(onTop ? animationLeft
					: animationDownLeft);
			break;

		case MODE_RIGHT:
			popupWindow.setAnimationStyle(onTop ? animationRight
					: animationDownRight);
			break;

		case MODE_CENTER:
			popupWindow.setAnimationStyle(onTop ? animationUpperCenter
					: animationDownCenter);
			break;

		case MODE_REFLECT:
			popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);
			break;
		case MODE_AUTO:
			// Splits the width into quarters with integer division: on a 1080 wide screen a
			// centerX up to 270 animates from the left, 271 to 809 from the center, and 810 or
			// more from the right.
			if (requestedX <= screenWidth / 4) {
				popupWindow.setAnimationStyle(onTop ? animationLeft
						: animationDownLeft);
			} else if (requestedX > screenWidth / 4
					&& requestedX < 3 * (screenWidth / 4)) {
				popupWindow.setAnimationStyle(onTop ? animationUpperCenter
						: animationDownCenter);
			} else {
				popupWindow.setAnimationStyle(onTop ? animationRight
						: animationDownRight);
			}
			break;
		}
	}

	/**
	 * Create action list
	 */
	private void populateActions() {
		// Clears the rows from the previous show() so items are not added twice.
		tracksLayout.removeAllViews();

		for (int i = 0; i < actions.size(); i++) {
			View mView = createActionView(actions.get(i).getTitle(),actions.get(i).getIcon(),actions.get(i).getOnClickListener());		
			tracksLayout.addView(mView);		
		}
	}

	/**
	 * Create action view
	 */
	private View createActionView(String title, Drawable icon, View.OnClickListener listener) {
		LinearLayout layout;
        ImageView img;
        TextView text;
 
        layout = (LinearLayout) inflater.inflate(R.layout.applock_quickaction2_item, null);
       
        img = (ImageView) layout.findViewById(R.id.quickaction2_icon);
        text = (TextView) layout.findViewById(R.id.quickaction2_title);
        // A null icon hides the image view instead of leaving an empty image.
        if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}
        // A null title leaves whatever text the item layout defines.
        if (title != null) {
        	text.setText(title);
		}
		// The listener goes on the whole row layout, not only on the icon or title.
		if (listener != null) {
			layout.setOnClickListener(listener);
		}
		
		return layout;
	}
}
