/*
 * Manages a draggable floating ball and two edge menus, each in its own system-alert window added
 * through WindowManager, plus small edge tabs that stand in for the ball when it is tucked away.
 * Touches on the ball window drive a small state machine (draggingBall, draggingHorizontally,
 * menuSliding). That machine moves the ball and snaps it to the nearest side edge, slides it off
 * the edge into a tab, or opens the menu on the ball's side and lets a slide or a tap pick one of
 * five items. One Handler runs all delayed work: long-press detection, two hide timers and a menu
 * timeout. The ball position lives in ballX/ballY and is saved per orientation in SharedPrefs. It
 * drives the menu layout, the tab params and the wedge-shaped hit regions from computeMenuPaths,
 * which must be rebuilt whenever the ball moves.
 */
package com.evlavio.widget.floatingball;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.DensityUtils;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.evlavio.widget.device.DisplayUtils;
import com.evlavio.widget.device.MenuClickHandler;
import com.evlavio.widget.device.MenuItem;
import com.dravotor.xianxia.R;

import java.util.ArrayList;

/**
 * Implements OnClickListener so a single onClick serves all ten menu buttons, both close buttons
 * and both menu windows; each view is told apart by its id and carries its MenuItem in its tag.
 */
public class FloatingBall implements OnClickListener {
    private static final String TAG = "FloatingBall";
    /**
     * In MODE_SLIDE, pressing and moving 5 px opens the menu and the finger picks an item by
     * sliding onto it, while holding still for 600 ms lets the ball be dragged. In MODE_CLICK a
     * tap opens the menu and any 5 px move drags the ball.
     */
    public static final int MODE_SLIDE = 1;
    public static final int MODE_CLICK = 2;
    /**
     * Handler message codes. MSG_AUTO_HIDE also tags the delayed half-hide Runnable posted by
     * hideBallView, so removeMessages(MSG_AUTO_HIDE) cancels that pending slide-out as well as the
     * plain timer.
     */
    public static final int MSG_LONG_PRESS = 1000;
    public static final int MSG_COLLAPSE_DELAY = 1001;
    public static final int MSG_AUTO_HIDE = 1002;
    public static final int MSG_MENU_TIMEOUT = 1003;

    /**
     * Static, so every FloatingBall instance shares one monitor; it wraps each isShown check
     * together with the addView or removeViewImmediate that depends on that check.
     */
    private final static Object LOCK = new Object();
    private int statusBarHeight;
    private WindowManager windowManager;
    private Context context;
    /**
     * True while the ball window follows the finger. It is set by the long-press message, by a 5
     * px move in click mode, or by sliding out of every menu region, and it is cleared when the
     * snap animation after release ends.
     */
    private boolean draggingBall = false;
    /**
     * Set on the first 5 px move in slide mode and kept until the finger lifts or leaves every hit
     * region; while it is set, each ACTION_MOVE hit-tests the finger against menuPaths.
     */
    private boolean menuSliding;    // 是否移动菜单
    /**
     * Set when the finger moves toward the edge the ball sits on while no menu is shown. The ball
     * image then slides inside its window, and on release the ball may tuck into the small tab.
     * Every ACTION_UP resets it.
     */
    private boolean draggingHorizontally;   // 是否水平拖动
    /**
     * Becomes true in showSmallBallView and false again in showBallView; isBallHidden reports it.
     */
    private boolean ballHidden;
    /**
     * ballX/ballY are the committed window position and serve as the drag origin. During a drag,
     * ballParams holds the live position while these stay fixed until ACTION_UP. Changing them
     * earlier would make each move add its delta to a shifting base.
     */
    private int ballX; // Floating ball x-offset
    private int ballY; // Floating ball y-offset
    /**
     * Last finger point in ball-window coordinates (raw Y minus statusBarHeight), clamped at 0.
     * ACTION_UP hit-tests this stored point rather than the release point, then resets it to 0.
     */
    private int slideX; // Slide x-offset
    private int slideY; // Slide y-offset
    /**
     * Worked example: on a 1080x1920 screen with a 600 px menuLayoutWidth and 20 dp = 60 px, this
     * is 1080 - 300 + 60 = 840, the radius of the hit fan.
     */
    private int slideMaxWidth;  // 绘制区域距离中心的最大宽度
    private int screenWidth;
    private int screenHeight;
    private int realBallWidth; // 悬浮球在手机显示的直径大小
    private int ballWidth;  // 悬浮球大小
    private int smallBallWidth; // 吸附悬浮球宽度
    private int smallBallHeight; // 吸附悬浮球高度
    private int menuLayoutHeight; //菜单布局高度
    private int menuLayoutWidth; // 菜单布局宽度
    /**
     * Index 0 is the close region and indexes 1 to 5 are the wedges for buttons 1 to 5, in that
     * order; hitTestMenuItem returns these indexes directly.
     */
    private ArrayList<Path> menuPaths;     // 菜单路径
    private ArrayList<Rect> menuRects;  // 菜单块的X轴和Y轴范围
    private View ballView;  // 悬浮球
    private ImageView ballImage;  // 悬浮球
    private View rightSmallBall; // 膨胀按钮
    private View rightMenuView;  // 菜单视图
    private View rightMenuLayout;    // 菜单布局，在menuView中
    private View leftSmallBall; // 膨胀按钮
    private View leftMenuView;  // 菜单视图
    private View leftMenuLayout;    // 菜单布局，在menuView中
    private ImageView rightMenuButton1;
    private ImageView rightMenuButton2;
    private ImageView rightMenuButton3;
    private ImageView rightMenuButton4;
    private ImageView rightMenuButton5;
    private ImageView leftMenuButton1;
    private ImageView leftMenuButton2;
    private ImageView leftMenuButton3;
    private ImageView leftMenuButton4;
    private ImageView leftMenuButton5;
    private View rightMenuClose;
    private View leftMenuClose;
    /**
     * Live window layout of the ball; its x is compared with screenWidth / 2 in several methods to
     * decide which side menu and tab apply.
     */
    private WindowManager.LayoutParams ballParams; // 悬浮球的参数
    private WindowManager.LayoutParams rightMenuParams;  // 菜单View的参数
    private WindowManager.LayoutParams leftMenuParams;  // 菜单View的参数
    private WindowManager.LayoutParams rightSmallBallParams;  // 膨胀按钮的参数
    private WindowManager.LayoutParams leftSmallBallParams;  // 膨胀按钮的参数
    private int touchMode = MODE_SLIDE;
    private boolean ballOnRight;
    /**
     * Gates only the 5 s MSG_COLLAPSE_DELAY timer; the 3 s MSG_AUTO_HIDE timer is scheduled
     * whatever this holds.
     */
    private boolean autoHideEnabled;
    /**
     * 0 selects the position keys ending in _0; any other value selects the _1 keys.
     */
    private int orientation;

    /**
     * Reads sizes and the saved position, then builds every window object. The windows are built
     * but not added: the first showBallView or setOrientation call puts the ball on screen.
     */
    public FloatingBall(Context context) {
        this.context = context;
        statusBarHeight = DisplayUtils.getStatusBarHeight(this.context);
        ballWidth = this.context.getResources().getDimensionPixelSize(R.dimen.ball_width);
        smallBallWidth = this.context.getResources().getDimensionPixelSize(R.dimen.small_ball_width);
        smallBallHeight = this.context.getResources().getDimensionPixelSize(R.dimen.small_ball_height);

        screenWidth = DisplayUtils.getScreenWidth(this.context);
        screenHeight = DisplayUtils.getScreenHeight(this.context);
        realBallWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.real_ball_width);

        // The default x of screenWidth - realBallWidth puts the ball flush with the right edge.
        // The default y of, for example, 1920 / 2 - 75 - 150 = 735 sits just above mid-height.
        ballX = SharedPrefs.getIntOrDefault(this.context, "ball_offset_x_0", screenWidth - realBallWidth);
        ballY = SharedPrefs.getIntOrDefault(this.context, "ball_offset_y_0", screenHeight / 2 - statusBarHeight - realBallWidth);

        menuLayoutHeight = this.context.getResources().getDimensionPixelSize(R.dimen.menu_layout_height);
        menuLayoutWidth = this.context.getResources().getDimensionPixelSize(R.dimen.menu_layout_width);

        // Uses the shorter screen side so the fan of hit regions is sized the same way in either
        // orientation; setOrientation recomputes it with the same formula.
        slideMaxWidth = Math.min(screenWidth, screenHeight) - menuLayoutWidth / 2 + DensityUtils.dpToPx(this.context, 20.0F);

        Logger.debug("slidMaxWidth", slideMaxWidth);

        if (windowManager == null) {
            windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        }

        // Order matters. initBallView creates ballParams, which computeMenuPaths reads. The two
        // menu inits create the buttons that refreshMenuItems fills. initSmallBallViews reads the
        // ballX/ballY loaded above.
        initBallView();
        initSmallBallViews();
        initRightMenuView();
        initLeftMenuView();
        refreshMenuItems();
        computeMenuPaths();
    }

    /**
     * The listener reads touchMode on every touch event, so a change takes full effect from the
     * next gesture.
     */
    public void setTouchMode(int mode) {
        this.touchMode = mode;
    }

    public void refresh() {
        refreshMenuItems();
    }

    /**
     * isShown stays true while a menu is open, because makeBallTransparent only sets alpha 0 and
     * leaves the ball window attached.
     */
    public boolean isBallShown() {
        return ballView.isShown();
    }

    /**
     * For each of the five slots it fetches the MenuItem and copies it onto both the right and the
     * left button. The selected state mirrors enabled, and the tag keeps the MenuItem for onClick
     * and applyMenuItem. showMenuView calls this through refresh, so changes appear each time a
     * menu opens.
     */
    public void refreshMenuItems() {
        MenuItem menu1 = MyApplication.getInstance().getFloatWidget().getMenuItem("menu_1");
        // Items with id 12 carry a ready Drawable in icon; every other item is drawn from its
        // resource id iconRes.
        if (menu1.id == 12) {
            rightMenuButton1.setImageDrawable(menu1.icon);
            rightMenuButton1.setSelected(menu1.enabled);
            rightMenuButton1.setTag(menu1);

            leftMenuButton1.setImageDrawable(menu1.icon);
            leftMenuButton1.setSelected(menu1.enabled);
            leftMenuButton1.setTag(menu1);
        } else {
            rightMenuButton1.setImageResource(menu1.iconRes);
            rightMenuButton1.setSelected(menu1.enabled);
            rightMenuButton1.setTag(menu1);

            leftMenuButton1.setImageResource(menu1.iconRes);
            leftMenuButton1.setSelected(menu1.enabled);
            leftMenuButton1.setTag(menu1);
        }

        MenuItem menu2 = MyApplication.getInstance().getFloatWidget().getMenuItem("menu_2");
        if (menu2.id == 12) {
            rightMenuButton2.setImageDrawable(menu2.icon);
            rightMenuButton2.setSelected(menu2.enabled);
            rightMenuButton2.setTag(menu2);

            leftMenuButton2.setImageDrawable(menu2.icon);
            leftMenuButton2.setSelected(menu2.enabled);
            leftMenuButton2.setTag(menu2);
        } else {
            rightMenuButton2.setImageResource(menu2.iconRes);
            rightMenuButton2.setSelected(menu2.enabled);
            rightMenuButton2.setTag(menu2);

            leftMenuButton2.setImageResource(menu2.iconRes);
            leftMenuButton2.setSelected(menu2.enabled);
            leftMenuButton2.setTag(menu2);
        }

        MenuItem menu3 = MyApplication.getInstance().getFloatWidget().getMenuItem("menu_3");
        if (menu3.id == 12) {
            rightMenuButton3.setImageDrawable(menu3.icon);
            rightMenuButton3.setSelected(menu3.enabled);
            rightMenuButton3.setTag(menu3);

            leftMenuButton3.setImageDrawable(menu3.icon);
            leftMenuButton3.setSelected(menu3.enabled);
            leftMenuButton3.setTag(menu3);
        } else {
            rightMenuButton3.setImageResource(menu3.iconRes);
            rightMenuButton3.setSelected(menu3.enabled);
            rightMenuButton3.setTag(menu3);

            leftMenuButton3.setImageResource(menu3.iconRes);
            leftMenuButton3.setSelected(menu3.enabled);
            leftMenuButton3.setTag(menu3);
        }

        MenuItem menu4 = MyApplication.getInstance().getFloatWidget().getMenuItem("menu_4");
        if (menu4.id == 12) {
            rightMenuButton4.setImageDrawable(menu4.icon);
            rightMenuButton4.setSelected(menu4.enabled);
            rightMenuButton4.setTag(menu4);

            leftMenuButton4.setImageDrawable(menu4.icon);
            leftMenuButton4.setSelected(menu4.enabled);
            leftMenuButton4.setTag(menu4);
        } else {
            rightMenuButton4.setImageResource(menu4.iconRes);
            rightMenuButton4.setSelected(menu4.enabled);
            rightMenuButton4.setTag(menu4);

            leftMenuButton4.setImageResource(menu4.iconRes);
            leftMenuButton4.setSelected(menu4.enabled);
            leftMenuButton4.setTag(menu4);
        }

        MenuItem menu5 = MyApplication.getInstance().getFloatWidget().getMenuItem("menu_5");
        if (menu5.id == 12) {
            rightMenuButton5.setImageDrawable(menu5.icon);
            rightMenuButton5.setSelected(menu5.enabled);
            rightMenuButton5.setTag(menu5);

            leftMenuButton5.setImageDrawable(menu5.icon);
            leftMenuButton5.setSelected(menu5.enabled);
            leftMenuButton5.setTag(menu5);
        } else {
            rightMenuButton5.setImageResource(menu5.iconRes);
            rightMenuButton5.setSelected(menu5.enabled);
            rightMenuButton5.setTag(menu5);

            leftMenuButton5.setImageResource(menu5.iconRes);
            leftMenuButton5.setSelected(menu5.enabled);
            leftMenuButton5.setTag(menu5);
        }
    }


    /**
     * 初始化吸附球对象
     */
    public void initSmallBallViews() {
        Logger.info(TAG, "initSmallBallView");
        // x aligns the tab's right edge with the ball's right edge, and y centres the tab on the
        // ball. For example, ballY 735 with smallBallHeight 200 and realBallWidth 150 gives 735 -
        // (200 - 150) / 2 = 710.
        if (rightSmallBallParams == null) {
            rightSmallBallParams = new WindowManager.LayoutParams();
            rightSmallBallParams.x = ballX + realBallWidth - smallBallWidth;
            rightSmallBallParams.y = ballY - (smallBallHeight - realBallWidth) / 2;
            rightSmallBallParams.width = smallBallWidth;
            rightSmallBallParams.height = smallBallHeight;
            rightSmallBallParams.gravity = Gravity.LEFT | Gravity.TOP;
            // TYPE_SYSTEM_ALERT windows need the overlay permission. FLAG_NOT_FOCUSABLE keeps key
            // input with the app underneath and also lets touches outside this small window reach
            // windows behind it.
            rightSmallBallParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            rightSmallBallParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            rightSmallBallParams.format = PixelFormat.TRANSLUCENT;
        }
        if (leftSmallBallParams == null) {
            leftSmallBallParams = new WindowManager.LayoutParams();
            // The left tab is pinned to the screen's left edge; only its y follows the ball.
            leftSmallBallParams.x = 0;
            leftSmallBallParams.y = ballY - (smallBallHeight - realBallWidth) / 2;
            leftSmallBallParams.width = smallBallWidth;
            leftSmallBallParams.height = smallBallHeight;
            leftSmallBallParams.gravity = Gravity.LEFT | Gravity.TOP;
            leftSmallBallParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            leftSmallBallParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            leftSmallBallParams.format = PixelFormat.TRANSLUCENT;
        }

        if (leftSmallBall == null) {
            leftSmallBall = LayoutInflater.from(context).inflate(R.layout.layout_left_small_ball, null);
        }
        if (rightSmallBall == null) {
            rightSmallBall = LayoutInflater.from(context).inflate(R.layout.layout_right_small_ball, null);
        }

        // Lifting the finger on a tab swaps it for the full ball and opens the menu with the 10 s
        // timeout. Returning true consumes ACTION_DOWN, which is what makes the later ACTION_UP
        // arrive here.
        leftSmallBall.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        hideSmallBallView();
                        showBallView();
                        showMenuView(true);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        Logger.debug(TAG, "leftSmallBall ACTION_DOWN");
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        rightSmallBall.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        hideSmallBallView();
                        showBallView();
                        showMenuView(true);

                        break;
                    case MotionEvent.ACTION_DOWN:
                        Logger.debug(TAG, "rightSmallBall ACTION_DOWN");
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Refreshes only the params for the side in ballOnRight. The tab windows are added later
        // with these params in showSmallBallView.
        updateSmallBallLayoutParams();
    }

    /**
     * 监听触摸状态
     *
     * @param isTouching 是否正在触摸
     */
    public void onTouchStateChanged(boolean isTouching) {

    }

    /**
     * 初始化主球对象
     */
    @SuppressLint("InflateParams")
    public void initBallView() {
        Logger.info(TAG, "initBallView");
        // The ball window is a realBallWidth square. With LEFT|TOP gravity, x and y are pixel
        // offsets from the top-left corner, which is the frame all the drag arithmetic uses.
        if (ballParams == null) {
            ballParams = new WindowManager.LayoutParams();
            ballParams.x = ballX;
            ballParams.y = ballY;
            ballParams.width = realBallWidth;
            ballParams.height = realBallWidth;
            ballParams.gravity = Gravity.LEFT | Gravity.TOP;
            ballParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            ballParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            ballParams.format = PixelFormat.TRANSLUCENT;
        }

        if (ballView == null) {
            ballView = LayoutInflater.from(context).inflate(R.layout.layout_ball, null);
            ballImage = (ImageView) ballView.findViewById(R.id.ball);
        }

        // downRawX/downRawY hold screen coordinates at ACTION_DOWN for drag and tap distances;
        // downX holds view-local x for the tuck-toward-edge test.
        ballView.setOnTouchListener(new OnTouchListener() {
            private float downRawX = 0.0f;
            private float downRawY = 0.0f;
            private float downX = 0.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int newY = 0;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each gesture starts not dragging; a drag begins only through the
                        // long-press message or the movement rules below.
                        draggingBall = false;
                        ballView.setPressed(true);

                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        downX = event.getX();
                        // Only slide mode arms the 600 ms long press; in click mode, movement
                        // alone starts a drag.
                        if (touchMode != MODE_CLICK) {
                            handler.removeMessages(MSG_LONG_PRESS);
                            handler.sendEmptyMessageDelayed(MSG_LONG_PRESS, 600);
                        }
                        // Cancels both hide timers so the ball cannot tuck away in the middle of a
                        // gesture; ACTION_UP reschedules them.
                        handler.removeMessages(MSG_COLLAPSE_DELAY);
                        handler.removeMessages(MSG_AUTO_HIDE);
                        onTouchStateChanged(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (draggingBall) {
                            // Offsets from the fixed ballX/ballY by the raw finger delta; the
                            // result is committed only at ACTION_UP.
                            ballParams.x = (int) (ballX + (event.getRawX() - downRawX));
                            ballParams.y = (int) (ballY + (event.getRawY() - downRawY));

                            windowManager.updateViewLayout(ballView, ballParams);
                        } else {
                            // The tuck test runs only while neither menu is shown, so moving a
                            // finger over an open menu cannot start a tuck.
                            if (!leftMenuView.isShown() && !rightMenuView.isShown()) {
                                if (ballOnRight) {
                                    // Any positive delta starts a tuck, even one pixel, since on
                                    // the right side moving right means moving toward the edge; it
                                    // also cancels the long press so the ball cannot switch to
                                    // dragging.
                                    if (event.getX() - downX > 0) {
                                        draggingHorizontally = true;
                                        handler.removeMessages(MSG_LONG_PRESS);
                                    }
                                } else {
                                    if (event.getX() - downX < 0) {
                                        draggingHorizontally = true;
                                        handler.removeMessages(MSG_LONG_PRESS);
                                    }
                                }
                            }
                            if (draggingHorizontally) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ballImage
                                        .getLayoutParams();
                                // Moves the image inside the fixed ball window and clamps so it
                                // only shifts toward its own edge; a move back past the start pins
                                // the margin at 0.
                                layoutParams.leftMargin = (int) (event.getX() - downX);

                                if (ballOnRight) {
                                    if (layoutParams.leftMargin < 0) {
                                        layoutParams.leftMargin = 0;
                                    }
                                } else {
                                    if (layoutParams.leftMargin > 0) {
                                        layoutParams.leftMargin = 0;
                                    }
                                }

                                ballImage.setLayoutParams(layoutParams);
                            } else if (touchMode == MODE_CLICK) {
                                // Either axis reaching 5 px turns the gesture into a ball drag,
                                // with haptic feedback that ignores the system setting.
                                if (Math.abs(event.getRawX() - downRawX) >= 5
                                        || Math.abs(event.getRawY() - downRawY) >= 5) {
                                    Logger.debug(TAG, "MODEL_CLICK ball sliding");
                                    ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                                    draggingBall = true;
                                }
                            } else {
                                // The first 5 px move opens the menu with autoHide false, since
                                // the finger is still down and release will close it.
                                if ((Math.abs(event.getRawX() - downRawX) >= 5
                                        || Math.abs(event.getRawY() - downRawY) >= 5) && !menuSliding) {
                                    menuSliding = true;
                                    handler.removeMessages(MSG_LONG_PRESS);
                                    Logger.debug(TAG, "MODEL_SLID show toolview");
                                    showMenuView(false);
                                }

                                if (menuSliding) {
                                    // Raw Y minus the status bar height matches the ball window's
                                    // y frame that the menuPaths were built in.
                                    slideX = (int) event.getRawX();
                                    slideY = (int) event.getRawY() - statusBarHeight;
                                    if (slideX < 0) {
                                        slideX = 0;
                                    }
                                    if (slideY < 0) {
                                        slideY = 0;
                                    }
                                    int i = hitTestMenuItem(slideX, slideY);

                                    Logger.debug("检查结果", "i=" + i);

                                    // A finger outside every region, close area included, ends
                                    // menu selection and turns the gesture into a ball drag.
                                    if (i < 0) {
                                        menuSliding = false;
                                        ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                                                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                                        // draggingBall is set before showBallView because
                                        // showBallView skips scheduling its hide timers while
                                        // dragging.
                                        draggingBall = true;
                                        showBallView();

                                        // Animates an offset from 0 toward the finger's distance
                                        // from ballX/ballY over 150 ms, so the ball glides from
                                        // its old spot to the finger.
                                        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                                                PropertyValuesHolder.ofInt("x", slideX - ballX),
                                                PropertyValuesHolder.ofInt("y", slideY - ballY));
                                        animator.setDuration(150);
                                        animator.addUpdateListener(new AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                int curX = (Integer) animation.getAnimatedValue("x");
                                                int curY = (Integer) animation.getAnimatedValue("y");
                                                ballParams.x = curX + ballX;
                                                ballParams.y = curY + ballY;

                                                windowManager.updateViewLayout(ballView, ballParams);
                                            }
                                        });
                                        animator.start();
                                        // Both hides are called; each acts only if its own window
                                        // is shown, so only the open menu collapses.
                                        hideRightMenu();
                                        hideLeftMenu();
                                    } else {
                                        // Marks button i pressed; i = 0, the close region, clears
                                        // every button.
                                        highlightMenuItem(i);
                                    }
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (draggingBall) {
                            // Commits the live position so the snap animation and the persisted
                            // offsets start from where the finger let go.
                            ballY = ballParams.y;
                            ballX = ballParams.x;

                            if (ballY < 0) {
                                ballY = 0;
                            }
                            if (ballY > screenHeight) {
                                ballY = screenHeight;
                            }
                            // Snaps to the nearer side edge: with screenWidth 1080 and a 150 px
                            // wide ball view, ballX 700 goes to 930 and ballX 400 goes to 0.
                            int newX = ballX > (screenWidth / 2) ? screenWidth
                                    - ballView.getWidth() : 0;

                            // Keeps the ball far enough from the top and bottom that the menu
                            // centred on it stays at least 10 dp inside the screen. For example, a
                            // menuLayoutHeight of 800, 10 dp = 30 and realBallWidth 150 give a
                            // minimum y of 400 + 30 - 75 = 355.
                            if (ballY < menuLayoutHeight / 2 + DensityUtils.dpToPx(context, 10.0F) - realBallWidth / 2) {
                                newY = menuLayoutHeight / 2 + DensityUtils.dpToPx(context, 10.0F) - realBallWidth / 2;
                            } else if (ballY > screenHeight - menuLayoutHeight / 2 - realBallWidth - DensityUtils.dpToPx(context, 10.0F)) {
                                newY = screenHeight - menuLayoutHeight / 2 - realBallWidth - DensityUtils.dpToPx(context, 10.0F);
                            } else {
                                newY = ballY;
                            }

                            Logger.debug(TAG, "y: " + ballY);
                            Logger.debug(TAG, "newY: " + newY);

                            // Each holder animates an offset from 0 to the target delta, and the
                            // update adds it to ballX/ballY. This works because ballX/ballY stay
                            // fixed until the animation ends.
                            ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                                    PropertyValuesHolder.ofInt("x", newX - ballX),
                                    PropertyValuesHolder.ofInt("y", newY - ballY));
                            animator.setDuration(200);
                            animator.addUpdateListener(new AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int curX = (Integer) animation.getAnimatedValue("x");
                                    int curY = (Integer) animation.getAnimatedValue("y");
                                    ballParams.x = curX + ballX;
                                    ballParams.y = curY + ballY;

                                    windowManager.updateViewLayout(ballView, ballParams);
                                }
                            });
                            animator.addListener(new AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Re-commits after the animation so ballX/ballY equal the
                                    // snapped, clamped position before anything derived from them
                                    // is rebuilt.
                                    ballX = ballParams.x;
                                    ballY = ballParams.y;
                                    // Saves per orientation so portrait and landscape each restore
                                    // their own spot in setOrientation.
                                    if (orientation == 0) {
                                        SharedPrefs.putInt2(context, "ball_offset_x_0", ballX);
                                        SharedPrefs.putInt2(context, "ball_offset_y_0", ballY);
                                    } else {
                                        SharedPrefs.putInt2(context, "ball_offset_x_1", ballX);
                                        SharedPrefs.putInt2(context, "ball_offset_y_1", ballY);
                                    }

                                    if (ballParams.x > (screenWidth / 2)) {
                                        ballOnRight = true;
                                    } else {
                                        ballOnRight = false;
                                    }

                                    // The menus, tabs and hit paths all depend on ballX/ballY or
                                    // ballParams, so all three are refreshed here; otherwise the
                                    // next menu would open at the old height.
                                    updateLeftMenuLayoutParams();
                                    updateRightMenuLayoutParams();
                                    updateSmallBallLayoutParams();

                                    draggingBall = false;
                                    computeMenuPaths();

                                    scheduleAutoHide();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }
                            });
                            animator.start();

                            // Arms the 3 s hide from release time; onAnimationEnd restarts the
                            // timers 200 ms later through scheduleAutoHide.
                            handler.removeMessages(MSG_AUTO_HIDE);
                            handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 3000);
                        } else if (draggingHorizontally) {
                            final FrameLayout.LayoutParams layoutParams = (LayoutParams) ballImage
                                    .getLayoutParams();
                            if (ballOnRight) {
                                if (layoutParams.leftMargin > 0) {
                                    final int startMargin = layoutParams.leftMargin;
                                    // Animates the rest of the way so the total shift reaches
                                    // realBallWidth. For example, a margin of 40 with a 150 px
                                    // ball animates 0 to 110 and moves the image from 40 to 150.
                                    ValueAnimator animator = ValueAnimator.ofInt(realBallWidth - layoutParams.leftMargin);
                                    animator.setDuration(100);
                                    animator.addUpdateListener(new AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            int curX = (Integer) animation.getAnimatedValue();
                                            layoutParams.leftMargin = startMargin + curX;
                                            ballImage.setLayoutParams(layoutParams);
                                        }
                                    });
                                    animator.addListener(new AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // hideBallView(false) removes the ball window at once,
                                            // then the tab takes its place. The margin reset puts
                                            // the image back in place for the next showBallView.
                                            hideBallView(false);
                                            showSmallBallView();

                                            layoutParams.leftMargin = 0;
                                            ballImage.setLayoutParams(layoutParams);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }
                                    });
                                    animator.start();
                                } else {
                                    // The finger ended back at or past the start, so the ball
                                    // stays and only the hide timers restart.
                                    scheduleAutoHide();
                                }
                            } else {
                                if (layoutParams.leftMargin < 0) {
                                    final int startMargin = layoutParams.leftMargin;
                                    // Mirror of the right side: the margin runs negative toward
                                    // the left edge and ends at -realBallWidth.
                                    ValueAnimator animator = ValueAnimator.ofInt(-realBallWidth - layoutParams.leftMargin);
                                    animator.setDuration(100);
                                    animator.addUpdateListener(new AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            int curX = (Integer) animation.getAnimatedValue();
                                            layoutParams.leftMargin = startMargin + curX;
                                            ballImage.setLayoutParams(layoutParams);
                                        }
                                    });
                                    animator.addListener(new AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            hideBallView(false);
                                            showSmallBallView();

                                            layoutParams.leftMargin = 0;
                                            ballImage.setLayoutParams(layoutParams);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }
                                    });
                                    animator.start();
                                } else {
                                    scheduleAutoHide();
                                }
                            }
                        } else {
                            if (touchMode == MODE_CLICK) {
                                // A move under 5 px on either the horizontal or the vertical axis
                                // counts as a tap and opens the menu with the 10 s timeout.
                                if (Math.abs(event.getRawX() - downRawX) < 5
                                        || Math.abs(event.getRawY() - downRawY) < 5) {
                                    Logger.debug(TAG, "MODEL_CLICK show toolview");
                                    showMenuView(true);
                                } else {
                                    scheduleAutoHide();
                                }
                            } else {
                                if (menuSliding) {
                                    menuSliding = false;
                                    hideLeftMenu();
                                    hideRightMenu();
                                    // Uses the last point stored during ACTION_MOVE. Requiring i >
                                    // 0 means that releasing on the close region, index 0, just
                                    // closes the menu.
                                    int i = hitTestMenuItem(slideX, slideY);
                                    if (i > 0) {
                                        applyMenuItem(i);
                                    }
                                    scheduleAutoHide();
                                } else {
                                    if (Math.abs(event.getRawX() - downRawX) < 5
                                            || Math.abs(event.getRawY() - downRawY) < 5) {
                                        Logger.debug(TAG, "MODEL_SLID show toolview");
                                        showMenuView(true);
                                    } else {
                                        scheduleAutoHide();
                                    }

                                }
                                // Clears any pressed highlight left from sliding; -1 matches no
                                // button.
                                highlightMenuItem(-1);
                                handler.removeMessages(MSG_LONG_PRESS);
                            }
                        }
                        // Clears the per-gesture state. The stored slide point drops to 0, so a
                        // stale point cannot be hit-tested by a later release.
                        downRawX = 0.0f;
                        downRawY = 0.0f;
                        downX = 0.0f;
                        slideX = 0;
                        slideY = 0;
                        draggingHorizontally = false;
                        ballView.setPressed(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 初始化右侧菜单对象
     */
    private void initRightMenuView() {
        Logger.info(TAG, "initRightMenuView");
        if (rightMenuParams == null) {
            // A full-screen window, so the menu layout inside can be placed by margins in screen
            // pixels, and taps outside the buttons reach the window's own click listener.
            rightMenuParams = new WindowManager.LayoutParams();
            rightMenuParams.x = 0;
            rightMenuParams.y = 0;
            rightMenuParams.width = LayoutParams.MATCH_PARENT;
            rightMenuParams.height = LayoutParams.MATCH_PARENT;
            rightMenuParams.gravity = Gravity.LEFT | Gravity.TOP;
            rightMenuParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            rightMenuParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            rightMenuParams.format = PixelFormat.TRANSLUCENT;
        }

        // Built once. Every button, the close button and the whole window report to this object's
        // onClick.
        if (rightMenuView == null) {
            rightMenuView = LayoutInflater.from(context).inflate(R.layout.layout_menuview_right, null);

            rightMenuLayout = rightMenuView.findViewById(R.id.right_rl_menu);

            rightMenuButton1 = (ImageView) rightMenuView.findViewById(R.id.right_menu_1);
            rightMenuButton2 = (ImageView) rightMenuView.findViewById(R.id.right_menu_2);
            rightMenuButton3 = (ImageView) rightMenuView.findViewById(R.id.right_menu_3);
            rightMenuButton4 = (ImageView) rightMenuView.findViewById(R.id.right_menu_4);
            rightMenuButton5 = (ImageView) rightMenuView.findViewById(R.id.right_menu_5);
            rightMenuClose = rightMenuView.findViewById(R.id.right_menu_close);

            rightMenuButton1.setOnClickListener(this);
            rightMenuButton2.setOnClickListener(this);
            rightMenuButton3.setOnClickListener(this);
            rightMenuButton4.setOnClickListener(this);
            rightMenuButton5.setOnClickListener(this);
            rightMenuClose.setOnClickListener(this);
            rightMenuView.setOnClickListener(this);
        }

        // Places the menu layout for the current ballY; the window itself is added only in
        // showRightMenu.
        updateRightMenuLayoutParams();
    }

    /**
     * 初始化左侧菜单对象
     */
    private void initLeftMenuView() {
        Logger.info(TAG, "initLeftMenuView");
        // Same full-screen setup as the right menu, so both layouts share the screen-pixel frame.
        if (leftMenuParams == null) {
            leftMenuParams = new WindowManager.LayoutParams();
            leftMenuParams.x = 0;
            leftMenuParams.y = 0;
            leftMenuParams.width = LayoutParams.MATCH_PARENT;
            leftMenuParams.height = LayoutParams.MATCH_PARENT;
            leftMenuParams.gravity = Gravity.LEFT | Gravity.TOP;
            leftMenuParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            leftMenuParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            leftMenuParams.format = PixelFormat.TRANSLUCENT;
        }

        if (leftMenuView == null) {
            leftMenuView = LayoutInflater.from(context).inflate(R.layout.layout_menuview_left, null);

            leftMenuLayout = leftMenuView.findViewById(R.id.left_rl_menu);

            leftMenuButton1 = (ImageView) leftMenuView.findViewById(R.id.left_menu_1);
            leftMenuButton2 = (ImageView) leftMenuView.findViewById(R.id.left_menu_2);
            leftMenuButton3 = (ImageView) leftMenuView.findViewById(R.id.left_menu_3);
            leftMenuButton4 = (ImageView) leftMenuView.findViewById(R.id.left_menu_4);
            leftMenuButton5 = (ImageView) leftMenuView.findViewById(R.id.left_menu_5);
            leftMenuClose = leftMenuView.findViewById(R.id.left_menu_close);

            leftMenuButton1.setOnClickListener(this);
            leftMenuButton2.setOnClickListener(this);
            leftMenuButton3.setOnClickListener(this);
            leftMenuButton4.setOnClickListener(this);
            leftMenuButton5.setOnClickListener(this);
            leftMenuClose.setOnClickListener(this);
            leftMenuView.setOnClickListener(this);
        }

        // Places the left menu layout for the current ballY, before any show.
        updateLeftMenuLayoutParams();
    }

    /**
     * Picks the side from ballParams.x and marks button i pressed after clearing all five. i from
     * 1 to 5 maps to buttons 1 to 5; any other value, such as 0 or -1, leaves all five cleared.
     */
    private void highlightMenuItem(int i) {
        // 根据菜单块所在的位置更新所在的菜单按钮状态

        if (ballParams.x > (screenWidth / 2)) {
            rightMenuButton1.setPressed(false);
            rightMenuButton2.setPressed(false);
            rightMenuButton3.setPressed(false);
            rightMenuButton4.setPressed(false);
            rightMenuButton5.setPressed(false);

            switch (i) {
                case 1:
                    rightMenuButton1.setPressed(true);
                    break;
                case 2:
                    rightMenuButton2.setPressed(true);
                    break;
                case 3:
                    rightMenuButton3.setPressed(true);
                    break;
                case 4:
                    rightMenuButton4.setPressed(true);
                    break;
                case 5:
                    rightMenuButton5.setPressed(true);
                    break;
                default:
                    break;
            }
        } else {
            leftMenuButton1.setPressed(false);
            leftMenuButton2.setPressed(false);
            leftMenuButton3.setPressed(false);
            leftMenuButton4.setPressed(false);
            leftMenuButton5.setPressed(false);

            switch (i) {
                case 1:
                    leftMenuButton1.setPressed(true);
                    break;
                case 2:
                    leftMenuButton2.setPressed(true);
                    break;
                case 3:
                    leftMenuButton3.setPressed(true);
                    break;
                case 4:
                    leftMenuButton4.setPressed(true);
                    break;
                case 5:
                    leftMenuButton5.setPressed(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 计算各菜单项的触摸区域
     */
    public void computeMenuPaths() {

        // Builds a fresh list on each call, so hitTestMenuItem always sees six paths made for a
        // single ball position.
        menuPaths = new ArrayList<Path>();

        // 大圆的半径r
        int r = slideMaxWidth;
        int r2 = (int) Math.sqrt(slideMaxWidth * slideMaxWidth * 2);
        Logger.debug(TAG, "r=" + r);
        Logger.debug(TAG, "r2=" + r2);

        // On the right side the fan is centred on the right screen edge at the ball's vertical
        // centre, not at the ball's own x.
        if (ballParams.x > (screenWidth / 2)) {

            int centerX = screenWidth;    // 强制移动到右侧边缘
            int centerY = ballParams.y + realBallWidth / 2;  // 强制移动到悬浮球中心

            Logger.debug(TAG, "centerX:" + centerX + "||centerY:" + centerY);
            // rect.right/top and rect.right/bottom are the points straight above and below the
            // centre at distance r, used as the outer corners of the first and last wedges.
            Rect rect = new Rect();
            rect.left = screenWidth - slideMaxWidth;
            rect.right = screenWidth;
            rect.top = centerY - slideMaxWidth;
            rect.bottom = slideMaxWidth + centerY;

            //最上面点坐标
            int xy1x = (int) (centerX + r * Math.cos(230 * 3.14 / 180));
            int xy1y = (int) (centerY + r * Math.sin(230 * 3.14 / 180));
            Logger.debug("xy1", xy1x + "|" + xy1y);

            int xy2x = (int) (centerX + r * Math.cos(197 * 3.14 / 180));
            int xy2y = (int) (centerY + r * Math.sin(197 * 3.14 / 180));
            Logger.debug("xy2", xy2x + "|" + xy2y);

            int xy3x = (int) (centerX + r * Math.cos(164 * 3.14 / 180));
            int xy3y = (int) (centerY + r * Math.sin(164 * 3.14 / 180));
            Logger.debug("xy3", xy3x + "|" + xy3y);

            int xy4x = (int) (centerX + r * Math.cos(129 * 3.14 / 180));
            int xy4y = (int) (centerY + r * Math.sin(129 * 3.14 / 180));
            Logger.debug("xy4", xy4x + "|" + xy4y);

            // 中心关闭按钮区域
            Path path6 = new Path();
            path6.moveTo(centerX, centerY - ballWidth * 1.35f);
            path6.lineTo((float) (centerX - ballWidth * 1.35), centerY - ballWidth * 1.35f);
            path6.lineTo((float) (centerX - ballWidth * 1.35), centerY + ballWidth * 1.35f);
            path6.lineTo(centerX, centerY + ballWidth * 1.35f);
            path6.close();
            Path path6s = new Path();
            path6s.moveTo((float) (centerX - ballWidth * 1.35), (float) (centerY - ballWidth * 0.8));
            path6s.lineTo((float) (centerX - ballWidth * 1.85), (float) (centerY - ballWidth * 0.8));
            path6s.lineTo((float) (centerX - ballWidth * 1.85), (float) (centerY + ballWidth * 0.8));
            path6s.lineTo((float) (centerX - ballWidth * 1.35), (float) (centerY + ballWidth * 0.8));
            path6s.close();
            path6.addPath(path6s);
            menuPaths.add(path6);

            // Wedge for button 1, from straight up to the 230-degree point; the following paths
            // fan downward through buttons 2 to 5.
            Path path7 = new Path();
            path7.moveTo(centerX, centerY);
            path7.lineTo(rect.right, rect.top);
            path7.lineTo(xy1x, xy1y);
            path7.close();
            menuPaths.add(path7);

            Path path1 = new Path();
            path1.moveTo(centerX, centerY);
            path1.lineTo(xy1x, xy1y);
            path1.lineTo(xy2x, xy2y);
            path1.close();
            menuPaths.add(path1);

            Path path2 = new Path();
            path2.moveTo(centerX, centerY);
            path2.lineTo(xy2x, xy2y);
            path2.lineTo(xy3x, xy3y);
            path2.close();
            menuPaths.add(path2);

            Path path3 = new Path();
            path3.moveTo(centerX, centerY);
            path3.lineTo(xy3x, xy3y);
            path3.lineTo(xy4x, xy4y);
            path3.close();
            menuPaths.add(path3);

            // Last wedge, from the 129-degree point to straight down, for button 5.
            Path path4 = new Path();
            path4.moveTo(centerX, centerY);
            path4.lineTo(xy4x, xy4y);
            path4.lineTo(rect.right, rect.bottom);
            path4.close();
            menuPaths.add(path4);
        } else {
            // Mirror of the right side: the fan is centred on x = 0 at the ball's vertical centre.
            int centerY = ballParams.y + realBallWidth / 2;  // 强制移动到悬浮球中心

            Rect rect = new Rect();
            rect.left = 0;
            rect.right = slideMaxWidth;
            rect.top = centerY - slideMaxWidth;
            rect.bottom = slideMaxWidth + centerY;

            //最上面点坐标
            int xy1x = (int) (0 + r * Math.cos(309 * 3.14 / 180));
            int xy1y = (int) (centerY + r * Math.sin(309 * 3.14 / 180));
            Logger.debug("xy1", xy1x + "|" + xy1y);

            int xy2x = (int) (0 + r * Math.cos(342 * 3.14 / 180));
            int xy2y = (int) (centerY + r * Math.sin(342 * 3.14 / 180));
            Logger.debug("xy2", xy2x + "|" + xy2y);

            int xy3x = (int) (0 + r * Math.cos(18 * 3.14 / 180));
            int xy3y = (int) (centerY + r * Math.sin(18 * 3.14 / 180));
            Logger.debug("xy3", xy3x + "|" + xy3y);

            int xy4x = (int) (0 + r * Math.cos(52 * 3.14 / 180));
            int xy4y = (int) (centerY + r * Math.sin(52 * 3.14 / 180));
            Logger.debug("xy4", xy4x + "|" + xy4y);

            // 中心关闭按钮区域
            Path path6 = new Path();
            // The same close square and tab as on the right, extending rightward from the left
            // edge.
            path6.moveTo(0, centerY - ballWidth * 1.35f);
            path6.lineTo(0 + ballWidth * 1.35f, centerY - ballWidth * 1.35f);
            path6.lineTo(0 + ballWidth * 1.35f, centerY + ballWidth * 1.35f);
            path6.lineTo(0, centerY + ballWidth * 1.35f);
            path6.close();
            Path path6s = new Path();
            path6s.moveTo((float) (0 + ballWidth * 1.35), (float) (centerY - ballWidth * 0.8));
            path6s.lineTo((float) (0 + ballWidth * 1.85), (float) (centerY - ballWidth * 0.8));
            path6s.lineTo((float) (0 + ballWidth * 1.85), (float) (centerY + ballWidth * 0.8));
            path6s.lineTo((float) (0 + ballWidth * 1.35), (float) (centerY + ballWidth * 0.8));
            path6s.close();
            path6.addPath(path6s);
            menuPaths.add(path6);

            Path path7 = new Path();
            path7.moveTo(0, centerY);
            path7.lineTo(rect.left, rect.top);
            path7.lineTo(xy1x, xy1y);
            path7.close();
            menuPaths.add(path7);

            Path path1 = new Path();
            path1.moveTo(0, centerY);
            path1.lineTo(xy1x, xy1y);
            path1.lineTo(xy2x, xy2y);
            path1.close();
            menuPaths.add(path1);

            Path path2 = new Path();
            path2.moveTo(0, centerY);
            path2.lineTo(xy2x, xy2y);
            path2.lineTo(xy3x, xy3y);
            path2.close();
            menuPaths.add(path2);

            Path path3 = new Path();
            path3.moveTo(0, centerY);
            path3.lineTo(xy3x, xy3y);
            path3.lineTo(xy4x, xy4y);
            path3.close();
            menuPaths.add(path3);

            Path path4 = new Path();
            path4.moveTo(0, centerY);
            path4.lineTo(xy4x, xy4y);
            path4.lineTo(rect.left, rect.bottom);
            path4.close();
            menuPaths.add(path4);
        }

    }

    /**
     * 检查坐标落在哪个菜单区域
     *
     * @param x
     * @param y
     * @return 坐标所在的菜单区域序号，不在任何区域内时返回-1
     */
    public int hitTestMenuItem(int x, int y) {

        // Tests the point against each path in list order and returns the first index that
        // contains it, or -1. The close region comes first, so where it overlaps the wedges near
        // the centre, the close region wins.
        Logger.debug(TAG, "checkPointInPath:" + x + "x" + y);

        // 在6个块中检查其中一个
        for (int i = 0; i < menuPaths.size(); i++) {
            Path p = menuPaths.get(i);

            RectF rectF = new RectF();
            p.computeBounds(rectF, true);
            Region r = new Region();

            // Region.setPath needs a clip region; clipping to the path's own bounds turns the
            // path's area into a region that contains can test.
            r.setPath(p, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

            if (r.contains(x, y)) {
                return i;
            }
        }

        return -1;
    }


    /**
     * 展示菜单View<br/>
     */
    public void showMenuView(boolean autoHide) {
        Logger.info(TAG, "showMenuView");

        // Cancels the collapse timer and rebuilds the button icons before choosing a side, so the
        // menu shows current items.
        handler.removeMessages(MSG_COLLAPSE_DELAY);
        refresh();

        // Sets ballOnRight here too, because MSG_MENU_TIMEOUT later uses it to pick which menu to
        // close.
        if (ballParams.x > (screenWidth / 2)) {
            ballOnRight = true;
            showRightMenu(autoHide);
        } else {
            ballOnRight = false;
            showLeftMenu(autoHide);
        }

        // Cancels the 3 s hide, so an open menu cannot tuck the hidden ball away under it.
        handler.removeMessages(MSG_AUTO_HIDE);
    }

    public void updateSmallBallLayoutParams() {
        Logger.info(TAG, "updateSmallBallLayoutParams");
        // The left tab uses ballX, which is 0 once the ball has snapped to the left edge. The
        // right tab aligns with the ball's right edge, and both centre on the ball vertically.
        if (ballOnRight) {
            rightSmallBallParams.x = ballX + realBallWidth - smallBallWidth;
            rightSmallBallParams.y = ballY - (smallBallHeight - realBallWidth) / 2;
        } else {
            leftSmallBallParams.x = ballX;
            leftSmallBallParams.y = ballY - (smallBallHeight - realBallWidth) / 2;
        }
    }

    /**
     * 更新右侧菜单布局的位置<br/>
     * 菜单布局靠右放置，垂直方向与悬浮球中心对齐
     */
    public void updateRightMenuLayoutParams() {
        Logger.info(TAG, "updateRightMenuViewLayoutParams");
        // Puts the menu flush right with its vertical centre on the ball's centre. For example,
        // ballY 355, realBallWidth 150 and menuLayoutHeight 800 give a topMargin of 355 + 75 - 400
        // = 30, the 10 dp minimum kept by the drag clamp.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightMenuLayout.getLayoutParams();
        layoutParams.leftMargin = screenWidth - menuLayoutWidth;
        layoutParams.topMargin = ballY + realBallWidth / 2 - menuLayoutHeight / 2;
        rightMenuLayout.setLayoutParams(layoutParams);
    }

    public void updateLeftMenuLayoutParams() {
        Logger.info(TAG, "updateLeftMenuViewLayoutParams");
        // Same vertical centring as the right menu, flush with the left edge.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftMenuLayout.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = ballY + realBallWidth / 2 - menuLayoutHeight / 2;
        leftMenuLayout.setLayoutParams(layoutParams);
    }

    /**
     * 展示右侧菜单View
     *
     * @param autoHide 是否超时后自动隐藏
     */
    public void showRightMenu(boolean autoHide) {
        Logger.info(TAG, "showRightMemuView");
        // Hides the ball by alpha rather than removal, so the ball window keeps receiving the
        // current touch stream while the user slides over the menu.
        makeBallTransparent();

        // Only a menu opened by a tap times out, after 10 s; a slide-opened menu closes on release
        // instead.
        if (autoHide) {
            handler.removeMessages(MSG_MENU_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_MENU_TIMEOUT, 10000);
        }

        synchronized (LOCK) {
            // Adds the window only if it is not already shown, so repeated calls do not add it
            // twice.
            if (rightMenuView != null && !rightMenuView.isShown()) {
                windowManager.addView(rightMenuView, rightMenuParams);

                // Waits for the first layout pass, because the expand animations read
                // getRight/getTop, which are only valid once the buttons are laid out.
                rightMenuLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself at once so the animations run only
                                // once per show; API levels below 16 only have the older method
                                // name.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    rightMenuLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    rightMenuLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }

                                rightMenuButton1.startAnimation(createExpandAnimation(rightMenuClose,
                                        rightMenuButton1));
                                rightMenuButton2.startAnimation(createExpandAnimation(rightMenuClose,
                                        rightMenuButton2));
                                rightMenuButton3.startAnimation(createExpandAnimation(rightMenuClose,
                                        rightMenuButton3));
                                rightMenuButton4.startAnimation(createExpandAnimation(rightMenuClose,
                                        rightMenuButton4));
                                rightMenuButton5.startAnimation(createExpandAnimation(rightMenuClose,
                                        rightMenuButton5));

                                // The close button turns half a turn while the buttons fly out;
                                // fill-after keeps its final angle.
                                RotateAnimation rotateAnimation = new RotateAnimation(0, 180,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                rotateAnimation.setDuration(200);
                                rotateAnimation.setFillAfter(true);
                                rightMenuClose.startAnimation(rotateAnimation);
                            }
                        });
            }
        }
    }

    /**
     * 隐藏右侧菜单View
     */
    private void hideRightMenu() {
        Logger.info(TAG, "hideRightMenuView");
        // Cancels the pending timeout so it cannot fire again after this close.
        handler.removeMessages(MSG_MENU_TIMEOUT);
        synchronized (LOCK) {
            if (rightMenuView != null && rightMenuView.isShown()) {
                // The close button turns 135 degrees as the buttons collapse toward it.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 135,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(150);
                rotateAnimation.setFillAfter(true);
                rightMenuClose.startAnimation(rotateAnimation);

                rightMenuButton1.startAnimation(createCollapseAnimation(rightMenuButton1,
                        rightMenuClose));
                rightMenuButton2.startAnimation(createCollapseAnimation(rightMenuButton2,
                        rightMenuClose));
                rightMenuButton3.startAnimation(createCollapseAnimation(rightMenuButton3,
                        rightMenuClose));
                rightMenuButton4.startAnimation(createCollapseAnimation(rightMenuButton4,
                        rightMenuClose));
                // Every collapse animation lasts 120 ms, so the listener on the last one removes
                // the window once the whole set has finished.
                Animation lastAnimation = createCollapseAnimation(rightMenuButton5,
                        rightMenuClose);
                lastAnimation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Falls back to the application context's WindowManager if the field was
                        // ever null.
                        if (windowManager == null) {
                            windowManager = (WindowManager) context.getApplicationContext().getSystemService(
                                    Context.WINDOW_SERVICE);
                        }

                        // Removes the window and then restores the ball, since showBallView sets
                        // alpha back to 1 and restarts the hide timers.
                        windowManager.removeViewImmediate(rightMenuView);

                        showBallView();
                    }
                });
                rightMenuButton5.startAnimation(lastAnimation);
            }
        }
    }

    /**
     * 展示左侧菜单View
     *
     * @param autoHide 是否超时后自动隐藏
     */
    public void showLeftMenu(boolean autoHide) {
        Logger.info(TAG, "showLeftMemuView");
        // Same flow as showRightMenu, mirrored for the left edge.
        makeBallTransparent();

        if (autoHide) {
            handler.removeMessages(MSG_MENU_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_MENU_TIMEOUT, 10000);
        }

        synchronized (LOCK) {
            if (leftMenuView != null && !leftMenuView.isShown()) {
                windowManager.addView(leftMenuView, leftMenuParams);

                // Waits for layout so the button and close positions used by the expand animation
                // are valid.
                leftMenuLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT >= 16) {
                                    leftMenuLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    leftMenuLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }

                                leftMenuButton1.startAnimation(createExpandAnimation(leftMenuClose,
                                        leftMenuButton1));
                                leftMenuButton2.startAnimation(createExpandAnimation(leftMenuClose,
                                        leftMenuButton2));
                                leftMenuButton3.startAnimation(createExpandAnimation(leftMenuClose,
                                        leftMenuButton3));
                                leftMenuButton4.startAnimation(createExpandAnimation(leftMenuClose,
                                        leftMenuButton4));
                                leftMenuButton5.startAnimation(createExpandAnimation(leftMenuClose,
                                        leftMenuButton5));

                                RotateAnimation rotateAnimation = new RotateAnimation(0, 180,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                rotateAnimation.setDuration(200);
                                rotateAnimation.setFillAfter(true);
                                leftMenuClose.startAnimation(rotateAnimation);

                            }
                        });
            }
        }
    }

    /**
     * 隐藏左侧菜单View
     */
    private void hideLeftMenu() {
        Logger.info(TAG, "hideLeftMenuView");
        // Same flow as hideRightMenu: stop the timeout, collapse, then remove the window and
        // restore the ball.
        handler.removeMessages(MSG_MENU_TIMEOUT);
        synchronized (LOCK) {
            if (leftMenuView != null && leftMenuView.isShown()) {

                RotateAnimation rotateAnimation = new RotateAnimation(0, 135,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(150);
                rotateAnimation.setFillAfter(true);
                leftMenuClose.startAnimation(rotateAnimation);

                leftMenuButton1.startAnimation(createCollapseAnimation(leftMenuButton1,
                        leftMenuClose));
                leftMenuButton2.startAnimation(createCollapseAnimation(leftMenuButton2,
                        leftMenuClose));
                leftMenuButton3.startAnimation(createCollapseAnimation(leftMenuButton3,
                        leftMenuClose));
                leftMenuButton4.startAnimation(createCollapseAnimation(leftMenuButton4,
                        leftMenuClose));
                // The last button's animation ends the close; removing the window earlier would
                // cut the collapse short.
                Animation lastAnimation = createCollapseAnimation(leftMenuButton5,
                        leftMenuClose);
                lastAnimation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (windowManager == null) {
                            windowManager = (WindowManager) context.getApplicationContext().getSystemService(
                                    Context.WINDOW_SERVICE);
                        }

                        windowManager.removeViewImmediate(leftMenuView);

                        showBallView();
                    }
                });
                leftMenuButton5.startAnimation(lastAnimation);
            }
        }
    }

    /**
     * 展开动画<br/>
     *
     * @param sourceView 会聚中心视图，用于确定初始坐标
     * @param targetView 执行展开动画的视图
     */
    public Animation createExpandAnimation(View sourceView, View targetView) {

        // Each button starts offset by the gap between the right and top edges of the close button
        // and of the button itself, then travels back to its place. For example, close right 500
        // and button right 300 start the button 200 px to the right. It also scales from 0.8 to 1
        // and fades in over 120 ms.
        AnimationSet animationSet = new AnimationSet(false);

        float x = sourceView.getRight() - targetView.getRight();
        float y = sourceView.getTop() - targetView.getTop();

        TranslateAnimation translateAnimation = new TranslateAnimation(x, 0, y, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8F, 1F, 0.8F, 1F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(120);
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * 会聚动画<br/>
     *
     * @param sourceView 当前移动视图，用于确定初始坐标
     * @param targetView 目标视图(即会聚的中心视图)，用于确定目标坐标
     */
    public Animation createCollapseAnimation(View sourceView, View targetView) {

        // Reverse of the expand animation: the button travels from its place to the close button's
        // right/top alignment while shrinking to 0.8 and fading out. Fill-after keeps it invisible
        // until the next expand replaces the animation.
        AnimationSet animationSet = new AnimationSet(false);

        float x = 0;
        float y = 0;

        x = targetView.getRight() - sourceView.getRight();
        y = targetView.getTop() - sourceView.getTop();

        TranslateAnimation translateAnimation = new TranslateAnimation(0, x, 0, y);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1F, 0.8F, 1F, 0.8F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(120);
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * 展示主悬浮球
     */
    @SuppressWarnings("deprecation")
    public void showBallView() {
        Logger.info(TAG, "showBallView");
        // Marks the ball visible before the lock and first sets the side from ballParams.x, so
        // later tab and menu calls use the current edge.
        ballHidden = false;
        synchronized (LOCK) {
            if (ballParams.x > (screenWidth / 2)) {
                ballOnRight = true;
            } else {
                ballOnRight = false;
            }
            if (ballView != null) {
                // When not attached, the tab is removed first so ball and tab never show together,
                // then the window is added at full opacity. When attached, only alpha is restored,
                // undoing makeBallTransparent.
                if (!ballView.isShown()) {
                    hideSmallBallView();
                    ballParams.alpha = 1.0f;

                    windowManager.addView(ballView, ballParams);
                } else {
                    ballParams.alpha = 1.0f;

                    windowManager.updateViewLayout(ballView, ballParams);
                }
            }

            onTouchStateChanged(true);
            // Clears a pressed state that may remain from a gesture interrupted by the menu.
            ballView.setPressed(false);

            // A ball that follows the finger hides again only once the finger lifts.
            if (!draggingBall) {
                if (autoHideEnabled) {
                    handler.removeMessages(MSG_COLLAPSE_DELAY);
                    handler.sendEmptyMessageDelayed(MSG_COLLAPSE_DELAY, 5000);
                }

                // The 3 s MSG_AUTO_HIDE is always armed and normally fires before the optional 5 s
                // collapse.
                handler.removeMessages(MSG_AUTO_HIDE);
                handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 3000);
            }

            //第一次显示，需要做一些动画
            if (SharedPrefs.getBooleanOrDefault(context, "ball_first_show", true)) {
                SharedPrefs.putBoolean2(context, "ball_first_show", false);
                final int left = SharedPrefs.getIntOrDefault(context, "ball_dialog_left", 0);
                final int top = SharedPrefs.getIntOrDefault(context, "ball_dialog_top", 0);

                // Runs only when a positive dialog position was saved; the ball then flies from
                // that spot to ballX/ballY over 300 ms.
                if (left > 0 && top > 0) {
                    Log.d("debug", "x: " + ballX);
                    Log.d("debug", "y: " + ballY);
                    Log.d("debug", "left: " + left);
                    Log.d("debug", "top: " + top);

                    // Offsets run from 0 to ballX - left and ballY - top and are added back onto
                    // left/top, so the ball starts at the dialog position.
                    ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                            PropertyValuesHolder.ofInt("x", ballX - left),
                            PropertyValuesHolder.ofInt("y", ballY - top));
                    animator.setDuration(300);
                    animator.addUpdateListener(new AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int curX = (Integer) animation.getAnimatedValue("x");
                            int curY = (Integer) animation.getAnimatedValue("y");
                            ballParams.x = curX + left;
                            ballParams.y = curY + top;

                            Log.d("debug", "ballLayoutParams.x: " + ballParams.x);
                            Log.d("debug", "ballLayoutParams.y: " + ballParams.y);

                            windowManager.updateViewLayout(ballView, ballParams);
                        }
                    });
                    animator.addListener(new AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // One second after arriving, the image slides toward the edge and the
                            // ball is swapped for the tab, the same end state as a tuck gesture.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    final FrameLayout.LayoutParams layoutParams = (LayoutParams) ballImage
                                            .getLayoutParams();
                                    ValueAnimator animator = ValueAnimator.ofInt(realBallWidth - layoutParams.leftMargin);
                                    animator.setDuration(300);
                                    animator.addUpdateListener(new AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            int curX = (Integer) animation.getAnimatedValue();
                                            layoutParams.leftMargin = layoutParams.leftMargin + curX;
                                            ballImage.setLayoutParams(layoutParams);
                                        }
                                    });
                                    animator.addListener(new AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            hideBallView(false);
                                            showSmallBallView();

                                            layoutParams.leftMargin = 0;
                                            ballImage.setLayoutParams(layoutParams);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }
                                    });
                                    animator.start();
                                }
                            }, 1000);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    animator.start();
                }
            }
        }
    }

    /**
     * 展示左右两侧吸附悬浮球
     */
    @SuppressWarnings("deprecation")
    public void showSmallBallView() {
        Logger.info(TAG, "showSmallBallView");
        // Flags the ball hidden, then adds only the tab for the current ballOnRight side, and only
        // if it is not already shown.
        ballHidden = true;
        synchronized (LOCK) {
            if (ballOnRight) {
                if (rightSmallBall != null && !rightSmallBall.isShown()) {
                    windowManager.addView(rightSmallBall, rightSmallBallParams);
                }
            } else {
                if (leftSmallBall != null && !leftSmallBall.isShown()) {
                    windowManager.addView(leftSmallBall, leftSmallBallParams);
                }
            }
        }
    }

    /**
     * 隐藏左右两侧吸附球
     */
    private void hideSmallBallView() {
        Logger.info(TAG, "hideSmallBallView");
        // Removes whichever tabs are attached. Checking both sides means a side change since the
        // tab appeared still removes it.
        synchronized (LOCK) {
            if (rightSmallBall != null && rightSmallBall.isShown()) {
                windowManager.removeViewImmediate(rightSmallBall);
            }
            if (leftSmallBall != null && leftSmallBall.isShown()) {
                windowManager.removeViewImmediate(leftSmallBall);
            }
        }
    }

    private void makeBallTransparent() {
        Logger.info(TAG, "alphaBallView");
        // Sets alpha 0 only on an attached ball; showBallView restores full opacity.
        synchronized (LOCK) {
            if (ballView != null && ballView.isShown()) {
                ballParams.alpha = 0.0f;
                windowManager.updateViewLayout(ballView, ballParams);
            }
        }
    }

    /**
     * 隐藏主悬浮球--直接隐藏or半隐藏
     */
    private void hideBallView(boolean halfHide) {
        Logger.info(TAG, "hideBallView");
        // With halfHide the image slides off its edge, then the window is removed and the tab
        // shown; without it the window is removed at once, and callers show the tab themselves.
        synchronized (LOCK) {
            if (ballView != null && ballView.isShown()) {
                // Clears pending MSG_AUTO_HIDE messages first, so a timer queued before this call
                // cannot start a second slide-out.
                handler.removeMessages(MSG_AUTO_HIDE);
                if (halfHide) {
                    if (ballOnRight) {
                        // On the right side the slide waits 1 s in a message tagged MSG_AUTO_HIDE,
                        // so the next ACTION_DOWN, which removes that code, cancels it.
                        Message hideMsg = Message.obtain(handler, new Runnable() {
                            @Override
                            public void run() {
                                final FrameLayout.LayoutParams layoutParams = (LayoutParams) ballImage
                                        .getLayoutParams();
                                final int startMargin = layoutParams.leftMargin;
                                // Slides the image from its current margin to realBallWidth. The
                                // window is removed only at the end, and only if still attached,
                                // because a touch or menu may have changed things during the
                                // delay.
                                ValueAnimator animator = ValueAnimator.ofInt(realBallWidth - layoutParams.leftMargin);
                                animator.setDuration(300);
                                animator.addUpdateListener(new AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int curX = (Integer) animation.getAnimatedValue();
                                        layoutParams.leftMargin = startMargin + curX;
                                        if (ballImage != null && ballImage.isShown()){
                                            ballImage.setLayoutParams(layoutParams);
                                        }
                                    }
                                });
                                animator.addListener(new AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (ballView != null && ballView.isShown()) {
                                            windowManager.removeViewImmediate(ballView);
                                        }
                                        showSmallBallView();

                                        // Resets the margin so the image sits in place the next
                                        // time the ball window is added.
                                        layoutParams.leftMargin = 0;
                                        if (ballImage != null){
                                        	ballImage.setLayoutParams(layoutParams);
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }
                                });
                                animator.start();
                            }
                        });
                        hideMsg.what = MSG_AUTO_HIDE;
                        handler.sendMessageDelayed(hideMsg, 1000);
                    } else {
                        // The left side slides at once toward -realBallWidth, without the 1 s
                        // delay used on the right.
                        final FrameLayout.LayoutParams layoutParams = (LayoutParams) ballImage
                                .getLayoutParams();
                        final int startMargin = layoutParams.leftMargin;
                        ValueAnimator animator = ValueAnimator.ofInt(-realBallWidth - layoutParams.leftMargin);
                        animator.setDuration(300);
                        animator.addUpdateListener(new AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int curX = (Integer) animation.getAnimatedValue();
                                layoutParams.leftMargin = startMargin + curX;
                                ballImage.setLayoutParams(layoutParams);
                            }
                        });
                        animator.addListener(new AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                windowManager.removeViewImmediate(ballView);
                                showSmallBallView();

                                layoutParams.leftMargin = 0;
                                ballImage.setLayoutParams(layoutParams);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                        animator.start();
                    }

                } else {
                    // Plain removal; the tuck gestures and the intro call showSmallBallView right
                    // after this.
                    windowManager.removeViewImmediate(ballView);
                }
            }
        }
    }

    public void destroy() {
        Logger.info(TAG, "onDestroy");
        // 移除主悬浮球
        if (windowManager != null && ballView != null && ballView.isShown()) {
            windowManager.removeViewImmediate(ballView);
            ballView = null;
        }

        // 移除菜单视图
        if (windowManager != null && rightMenuView != null && rightMenuView.isShown()) {
            windowManager.removeViewImmediate(rightMenuView);
            rightMenuView = null;
        }
        if (windowManager != null && leftMenuView != null && leftMenuView.isShown()) {
            windowManager.removeViewImmediate(leftMenuView);
            leftMenuView = null;
        }

        // 移除吸附悬浮球
        if (windowManager != null && leftSmallBall != null && leftSmallBall.isShown()) {
            windowManager.removeViewImmediate(leftSmallBall);
            leftSmallBall = null;
        }
        if (windowManager != null && rightSmallBall != null && rightSmallBall.isShown()) {
            windowManager.removeViewImmediate(rightSmallBall);
            rightSmallBall = null;
        }

        // Clears the long-press and hide timers so no delayed message touches a removed window.
        handler.removeMessages(MSG_COLLAPSE_DELAY);
        handler.removeMessages(MSG_AUTO_HIDE);
        handler.removeMessages(MSG_LONG_PRESS);
    }

    public boolean isBallHidden() {
        return ballHidden;
    }

    private void scheduleAutoHide() {
        // Restarts both hide timers from now: the 5 s collapse only when autoHideEnabled is set,
        // the 3 s auto-hide always.
        handler.removeMessages(MSG_COLLAPSE_DELAY);
        if (autoHideEnabled) {
            handler.sendEmptyMessageDelayed(MSG_COLLAPSE_DELAY, 5000);
        }
        handler.removeMessages(MSG_AUTO_HIDE);
        handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 3000);
    }

    /**
     * A field initializer, so it exists before the constructor body runs. The no-argument Handler
     * binds to the creating thread's Looper, so the object must be built on a Looper thread, and
     * every timer callback runs there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Long press fired with the finger still down: haptic feedback, then ACTION_MOVE
                // starts moving the ball.
                case MSG_LONG_PRESS:
                    handler.removeMessages(MSG_LONG_PRESS);
                    ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

                    draggingBall = true;
                    break;
                // Half-hides the ball only while autoHideEnabled is still set when the message
                // arrives.
                case MSG_COLLAPSE_DELAY:
                    removeMessages(MSG_COLLAPSE_DELAY);
                    if (autoHideEnabled) {
                        hideBallView(true);
                    }
                    break;
                // Closes the menu for the side recorded by the last showMenuView.
                case MSG_MENU_TIMEOUT:
                    if (ballOnRight) {
                        hideRightMenu();
                    } else {
                        hideLeftMenu();
                    }
                    break;
                // Half-hides the ball into its edge tab once the timer survives without a new
                // touch.
                case MSG_AUTO_HIDE:
                    onTouchStateChanged(false);
                    hideBallView(true);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Forwards the chosen slot's key and MenuItem to MenuClickHandler and logs an analytics click
     * for that slot; numbers outside 1 to 5 do nothing.
     */
    private void saveMenuItem(int item, MenuItem menuitem) {
        switch (item) {
            case 1:
                MenuClickHandler.handleClick(context, "menu_1", menuitem);
                Analytics.logEvent(context, "PAGE_TURBO_LOCATION", Analytics.clickAction, "位置1");
                break;
            case 2:
                MenuClickHandler.handleClick(context, "menu_2", menuitem);
                Analytics.logEvent(context, "PAGE_TURBO_LOCATION", Analytics.clickAction, "位置2");
                break;
            case 3:
                MenuClickHandler.handleClick(context, "menu_3", menuitem);
                Analytics.logEvent(context, "PAGE_TURBO_LOCATION", Analytics.clickAction, "位置3");
                break;
            case 4:
                MenuClickHandler.handleClick(context, "menu_4", menuitem);
                Analytics.logEvent(context, "PAGE_TURBO_LOCATION", Analytics.clickAction, "位置4");
                break;
            case 5:
                MenuClickHandler.handleClick(context, "menu_5", menuitem);
                Analytics.logEvent(context, "PAGE_TURBO_LOCATION", Analytics.clickAction, "位置5");
                break;
            default:
                break;
        }
    }

    /**
     * Runs the item picked by a slide. It reads the MenuItem from the left buttons' tags, which
     * refreshMenuItems sets to the same objects as the right ones, so either side is served.
     */
    private void applyMenuItem(int i) {
        MenuItem menuitem;

        switch (i) {
            case 1:
                menuitem = (MenuItem) leftMenuButton1.getTag();
                MenuClickHandler.handleClick(context, "menu_1", menuitem);
                Analytics.logEvent(context, "PAGE_TURBO_LOCATION", Analytics.clickAction, "位置1");
                break;
            case 2:
                menuitem = (MenuItem) leftMenuButton2.getTag();
                MenuClickHandler.handleClick(context, "menu_2", menuitem);
                Analytics.logEvent(context, "PAGE_TURBO_LOCATION", Analytics.clickAction, "位置2");
                break;
            case 3:
                menuitem = (MenuItem) leftMenuButton3.getTag();
                MenuClickHandler.handleClick(context, "menu_3", menuitem);
                Analytics.logEvent(context, "PAGE_TURBO_LOCATION", Analytics.clickAction, "位置3");
                break;
            case 4:
                menuitem = (MenuItem) leftMenuButton4.getTag();
                MenuClickHandler.handleClick(context, "menu_4", menuitem);
                Analytics.logEvent(context, "PAGE_TURBO_LOCATION", Analytics.clickAction, "位置4");
                break;
            case 5:
                menuitem = (MenuItem) leftMenuButton5.getTag();
                MenuClickHandler.handleClick(context, "menu_5", menuitem);
                Analytics.logEvent(context, "PAGE_TURBO_LOCATION", Analytics.clickAction, "位置5");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a tag, such as the close buttons and the menu windows, give null here;
        // only the numbered buttons pass it on.
        MenuItem menuitem = (MenuItem) v.getTag();

        switch (v.getId()) {
            // Taps on the right_rl or left_rl ids and on the close buttons only collapse their
            // menu.
            case R.id.right_rl:
            case R.id.right_menu_close:
                hideRightMenu();
                break;
            // A tapped button closes its menu first, then runs the item for its slot number.
            case R.id.right_menu_1:
                hideRightMenu();
                saveMenuItem(1, menuitem);
                break;
            case R.id.right_menu_2:
                hideRightMenu();
                saveMenuItem(2, menuitem);
                break;
            case R.id.right_menu_3:
                hideRightMenu();
                saveMenuItem(3, menuitem);
                break;
            case R.id.right_menu_4:
                hideRightMenu();
                saveMenuItem(4, menuitem);
                break;
            case R.id.right_menu_5:
                hideRightMenu();
                saveMenuItem(5, menuitem);
                break;
            case R.id.left_rl:
            case R.id.left_menu_close:
                hideLeftMenu();
                break;
            case R.id.left_menu_1:
                hideLeftMenu();
                saveMenuItem(1, menuitem);
                break;
            case R.id.left_menu_2:
                hideLeftMenu();
                saveMenuItem(2, menuitem);
                break;
            case R.id.left_menu_3:
                hideLeftMenu();
                saveMenuItem(3, menuitem);
                break;
            case R.id.left_menu_4:
                hideLeftMenu();
                saveMenuItem(4, menuitem);
                break;
            case R.id.left_menu_5:
                hideLeftMenu();
                saveMenuItem(5, menuitem);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the screen size and the saved position for the new orientation, then rebuilds
     * everything derived from them and shows the ball.
     */
    public void setOrientation(int orientation) {
        Logger.debug(TAG, "setOrientation: " + orientation);
        this.orientation = orientation;
        screenWidth = DisplayUtils.getScreenWidth(context);
        screenHeight = DisplayUtils.getScreenHeight(context);

        if (this.orientation == 0) {
            ballX = SharedPrefs.getIntOrDefault(context, "ball_offset_x_0", screenWidth - realBallWidth);
            ballY = SharedPrefs.getIntOrDefault(context, "ball_offset_y_0", screenHeight / 2 - statusBarHeight - realBallWidth);
        } else {
            ballX = SharedPrefs.getIntOrDefault(context, "ball_offset_x_1", screenWidth - realBallWidth);
            // The landscape default centres the ball vertically without the status-bar offset. For
            // example, a height of 1080 gives 540 - 75 = 465 with a 150 px ball.
            ballY = SharedPrefs.getIntOrDefault(context, "ball_offset_y_1", screenHeight / 2 - realBallWidth / 2);
        }

        // Moves the live window params too, so showBallView places the ball at the restored spot.
        ballParams.x = ballX;
        ballParams.y = ballY;

        slideMaxWidth = Math.min(screenWidth, screenHeight) - menuLayoutWidth / 2 + DensityUtils.dpToPx(context, 20.0F);

        Logger.debug("screenWidth", screenWidth);
        Logger.debug("screenHeight", screenHeight);
        Logger.debug("slidMaxWidth", slideMaxWidth);

        updateLeftMenuLayoutParams();
        updateRightMenuLayoutParams();
        updateSmallBallLayoutParams();
        // Paths are rebuilt after ballParams changes, because computeMenuPaths centres the fan on
        // ballParams.y.
        computeMenuPaths();
        // Adds the ball window or refreshes it with the new params and restarts the hide timers.
        showBallView();
    }
}
