/*
 * A custom RelativeLayout that serves as the app's top bar: a menu/back button, a title, a
 * collapsible search field, a scooter plate panel, a message bell and a survey button. It also
 * drives the side drawer: toggleDrawer animates the drawer view, the content container, the menu
 * button's rotation and the side menu's cover mask together. The constructor inflates and wires
 * the bar's own views. attachContainers must then supply the drawer and content views before any
 * drawer toggle, and setFragmentActivity must supply the activity that is used to measure the
 * display. The animating flag and drawerState are shared between the animation callbacks and the
 * click handlers. A static slot lets other code fetch one bar through getInstance after
 * setInstance has stored it.
 */
package com.galmetia.smartclient.control;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galmetia.common.ui.message.view.MessageCenterDialog;
import com.galmetia.common.ui.message.view.MessageNotifyBell;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.SideMenuView;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.repository.MessageScooterRepository;
import com.galmetia.smartclient.data.repository.MessageServiceRepository;
import com.galmetia.smartclient.databinding.ScooterConnectionBindingBase;
import com.galmetia.smartclient.device.DeviceProvider;
import com.galmetia.smartclient.device.ReadyCheck;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.tips.TipsManager;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.FontManager;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.TrackingEvent;
import com.galmetia.uilibgtc.message.MsgScooterEntity;
import com.galmetia.uilibgtc.view.MsgScooterFragment;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import app.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 主動作列 App Bar
 */
public class ActionBar extends RelativeLayout {
    /**
     * 取得 ActionBar 動畫事件Listener
     */
    public interface ActionBarAnimationListener {
        /**
         * 動畫開始的事件
         */
        void onAnimationStarted();

        /**
         * 動畫結束的事件
         */
        void onAnimationFinished();
    }

    /**
     * 搜尋文字改變的Listener
     */
    public interface OnSearchTextChangedListener {

        /**
         * 當搜尋文字改變時觸發
         * <p>
         * {@link TextWatcher#onTextChanged(CharSequence, int, int, int)}
         *
         * @param v      ActionBar 中的 Search Edit 元件
         * @param s      文字內容，CharSequence
         * @param p1     文字變化開始的位置，integer
         * @param before The previous length of the string that has been replaced
         * @param count  The new length of the string
         */
        void onSearchTextChanged(View v, CharSequence s, int p1, int before, int count);
    }

    /**
     * 單例
     */
    private static ActionBar instance;
    /**
     * 搜尋文字修改Listener
     */
    private OnSearchTextChangedListener searchListener;
    /**
     * Side Menu 分頁的控制與動畫等
     */
    private PageFlowClickListener pageFlowControl;
    /**
     * 按下 Back 按鈕的處理事件
     */
    private View.OnClickListener backClickListener;
    /**
     * 動畫的事件Listener
     */
    private ArrayList<ActionBarAnimationListener> animationListeners;
    /**
     * 目前 BarColor 的透明度
     */
    private int barAlpha = 0;
    /**
     * 目前 BarColor 的顏色
     */
    private int barColor;
    /**
     * 目前 ActionBar 的選單圖示與標題顏色樣式
     */
    private int scene;
    /**
     * 目前 ActionBar 的 Menu 的樣式
     */
    private int menuMode;
    /**
     * Activity given through setFragmentActivity; getWindowHeight and the no-data dialog read it,
     * and the menu button's fallback branch checks it for null before use.
     */
    private FragmentActivity fragmentActivity;
    private FlatButton menuButton;
    private FlatButton titleButton;

    /**
     * 調查問卷的按鈕
     */
    private FlatButton surveyButton;

    /**
     * Holds the search icon and edit field; showSearch makes it visible and both setTitleScene
     * variants hide it again.
     */
    private ViewGroup searchPanel;
    /**
     * Hidden until the search icon is tapped; its text changes go to searchListener, and its focus
     * changes show or hide the soft keyboard.
     */
    private FontEditText searchEdit;
    private FlatButton searchIcon;
    /**
     * Only hidden and stripped of its click listener here, by the two setTitleScene variants.
     */
    private FlatButton actionButton;
    /**
     * 主選單畫面（Side Menu）的容器
     */
    private ViewGroup drawerView;

    /**
     * 主畫面內容的容器
     */
    private ViewGroup contentContainer;

    /**
     * Full-size touch catcher added once to contentContainer; it is visible while the drawer is
     * open or opening, and a touch-down on it closes the drawer.
     */
    private View overlayView;

    /**
     * 派發事件於 main handler
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 目前是否正在執行動畫
     */
    private boolean animating;

    /**
     * 目前 Side Menu 的狀態
     * 0 關閉、1 張開
     */
    private int drawerState;

    /**
     * 車牌顯示區塊
     */
    private ConstraintLayout platePanel;
    private AppCompatTextView plateTextView;
    private MessageNotifyBell messageBell;
    /**
     * Looked up lazily from drawerView in toggleDrawer; its CoverMaskAlpha property is animated
     * along with the drawer.
     */
    private SideMenuView sideMenu;

    public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Click callback given to the scooter tab in showMessageList; it opens the chosen message in a
     * detail dialog.
     */
    private void onMessageSelected(MsgScooterEntity item) {
        showMessageDialog(item);
    }

    /**
     * Checks the network first: with no connection it shows the no-data dialog on
     * getFragmentActivity() and returns, so the selection screen opens only when a network is
     * reported available.
     */
    private void onSelectScooterClick(View view) {
        boolean isConnectionLoss = !Utils.isNetworkAvailable(getContext());
        AppLog.debugTagged("GoActionBar", "SelectScooter onClick is connection loss : " + isConnectionLoss);
        if (isConnectionLoss) {
            DialogHelper.showNoDataConnectionDialogWithListener(getFragmentActivity(), null);
            return;
        }
        AnalyticsLogger.logUpdateAppSettings(TrackingEvent.SCOOTER_PLATE);
        Utils.startSelectScooterActivity();
    }

    private void onMessageBellClick(View view) {
        showMessageList();
    }

    /**
     * Ignored while the drawer animates, so a click cannot start a second toggle mid-animation;
     * the close animation starts before settings open, and a non-activity context makes this a
     * no-op.
     */
    private void onSettingsClick(View view) {
        if (animating) {
            return;
        }
        Context context = getContext();
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        toggleDrawer(false);
        NaviUtils.openSettings((FragmentActivity) context);
    }

    /**
     * Same guards and ordering as onSettingsClick, but opens the chatbot.
     */
    private void onChatbotClick(View view) {
        if (animating) {
            return;
        }
        Context context = getContext();
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        toggleDrawer(false);
        NaviUtils.openChatBot((FragmentActivity) context);
    }

    private void openPageFour() {
        openPageAndDismiss(4);
    }

    private void openPageEleven() {
        openPageAndDismiss(11);
    }

    /**
     * Opens the page, then dismisses the message center if a fragment of that type is found under
     * its tag, so the user lands on the page rather than back in the list; with no such fragment
     * it returns quietly.
     */
    private void openPageAndDismiss(int page) {
        Context context = getContext();
        if (!(context instanceof FragmentActivity)) {
            return;
        }

        final FragmentActivity activity = (FragmentActivity) context;

        NaviUtils.openPage(activity, page);
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag(MessageCenterDialog.Companion.getTag());
        if (fragment == null || !(fragment instanceof MessageCenterDialog)) {
            return;
        }
        MessageCenterDialog dialog = (MessageCenterDialog) fragment;
        dialog.dismiss();
    }

    /**
     * Springs the chatbot button's Y to Utils.dpToPx(120) pixels above the display height, so it
     * rises into view once the drawer is open. Stiffness 200 with damping ratio 0.5 gives a
     * visible overshoot; for example, if dpToPx yields 360 and the display is 2000 px tall, the
     * button settles at 1640.
     */
    private void animateChatbotUp() {

        final View target = drawerView.findViewById(R.id.btn_chatbot);
        final float finalX = getWindowHeight() - Utils.dpToPx(120.0F);

        SpringForce spring = new SpringForce();
        spring.setFinalPosition(finalX);
        spring.setStiffness(200f);
        spring.setDampingRatio(0.5f);

        // Setup the animation
        SpringAnimation animation = new SpringAnimation(target, DynamicAnimation.Y);
        animation.setSpring(spring);
        animation.start();

    }

    /**
     * Sends the button's Y back to the display height, pushing it off the bottom when its parent
     * spans the screen; stiffness 10000 with damping 0.75 makes the return quick with little
     * bounce.
     */
    private void animateChatbotDown() {

        final View target = drawerView.findViewById(R.id.btn_chatbot);
        final float finalX = getWindowHeight();

        SpringForce spring = new SpringForce();
        spring.setFinalPosition(finalX);
        spring.setStiffness(10000f);
        spring.setDampingRatio(0.75f);

        // Setup the animation
        SpringAnimation animation = new SpringAnimation(target, DynamicAnimation.Y);
        animation.setSpring(spring);
        animation.start();

    }


    /**
     * Builds the scooter message detail with two actions that open pages 4 and 11, each of which
     * also closes the message center, and shows it under the factory's tag; it does nothing if the
     * context is not a FragmentActivity.
     */
    private void showMessageDialog(MsgScooterEntity item) {
        Context context = getContext();
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        final FragmentActivity activity = (FragmentActivity) context;
        MsgScooterFragment.Factory companion = MsgScooterFragment.Factory;
        MsgScooterFragment frag = companion.newInstance(item,
                () -> openPageFour(),
                () -> openPageEleven());
        frag.show(activity.getSupportFragmentManager(), companion.getTAG());
    }

    /**
     * Reuses the data binding already attached to the plate layout and binds it only when none
     * exists, so initPlateView and setSelectPlateEnabled all work on one binding object.
     */
    private ScooterConnectionBindingBase getSelectPlateBinding() {

        ScooterConnectionBindingBase binding = androidx.databinding.DataBindingUtil.getBinding(findViewById(R.id.bt_connection_plate_layout));
        if (binding == null) {
            binding = androidx.databinding.DataBindingUtil.bind(findViewById(R.id.bt_connection_plate_layout));
        }
        return binding;
    }

    /**
     * Reads the default display's height in pixels through the activity from setFragmentActivity,
     * so that activity must be set before the drawer's chatbot animations run.
     */
    private int getWindowHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getFragmentActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 設置問卷按鈕與左上方 Menu 按鈕的行為
     * 開啟設置面板 或 關閉設置面板
     */
    private void setupMenuListeners() {
        // Logs the landing event and goes to page 11 of the main activity with the query
        // tab=feedback.
        surveyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.MESSAGE_NOTIFICATION);

                MainActivity
                        .toPageWithQuery(11, AppConfig.getInstance().getMainActivity(),
                                "tab=feedback");
            }
        });

        // Behaviour follows menuMode. In mode 1 it marks tip 1 shown and toggles the drawer,
        // opening it when drawerState is 0. Otherwise a registered back listener takes the click.
        // With neither, it only reaches the activity's connection check when the activity is a
        // DeviceProvider, and it logs any exception thrown there.
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuMode == 1) {
                    TipsManager.getInstance().markShown(1);
                    TrackHelper.logTrackScreen("home_page", "menu_btn");
                    toggleDrawer(0 == drawerState);
                } else if (backClickListener != null) {
                    AppLog.warn("[ActionBar] call back listener");
                    backClickListener.onClick(view);
                } else {
                    AppLog.warn("[ActionBar] back press. " + (fragmentActivity != null));
                    if (fragmentActivity != null) {
                        try {
                            if (fragmentActivity instanceof DeviceProvider) {
                                ReadyCheck connection = ((DeviceProvider) fragmentActivity).getConnection();
                                if (connection != null) {
                                    connection.isConnected();
                                }
                            }
                        } catch (Exception e) {
                            AppLog.warn("[ActionBar] back fail. " + e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Static slot read by getInstance; it holds whatever was last set and is null until then.
     */
    public static void setInstance(ActionBar instance) {
        ActionBar.instance = instance;
    }

    /**
     * Opens the message center with a service tab and a scooter tab built from their repositories;
     * only scooter items get a click handler, which opens the detail dialog through
     * onMessageSelected. The dialog is shown under the class's simple name, and a non-activity
     * context makes this a no-op.
     */
    private void showMessageList() {
        Context c = getContext();
        if (c == null || !(c instanceof FragmentActivity)) {
            return;
        }

        final FragmentActivity activity = (FragmentActivity) c;
        // 顯示「訊息中心」，包含「服務類型」與「機車類型」
        MessageCenterDialog.Builder builder =
                new MessageCenterDialog.Builder();

        builder.setTitleTypeface(FontManager.getInstance().getTypeface(c, Typeface.NORMAL));


        // 服務類型
        builder.addFragment(new MessageServiceRepository(),
                R.layout.item_message_service, null);

        // 機車類型
        builder.addFragment(new MessageScooterRepository(),
                R.layout.item_message_scooter, item -> onMessageSelected(item));

        MessageCenterDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(),
                MessageCenterDialog.class.getSimpleName());
    }

    public static ActionBar getInstance() {
        return instance;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean hasAnimationListener(ActionBarAnimationListener l) {
        return animationListeners != null && animationListeners.contains(l);
    }

    /**
     * drawerState changes only at the end of a toggle animation, so this stays false while the
     * drawer is still opening.
     */
    public boolean isDrawerOpen() {
        return drawerState == 1;
    }

    public void setBackClickListener(View.OnClickListener listener) {
        this.backClickListener = listener;
    }

    /**
     * Creates the list lazily and ignores a listener that is already present, so each listener is
     * called once per animation event.
     */
    public void addAnimationListener(ActionBarAnimationListener l) {
        if (animationListeners == null) {
            animationListeners = new ArrayList<>();
        }
        if (animationListeners.contains(l)) {
            return;
        }
        animationListeners.add(l);
    }

    /**
     * barColor 裡面已經帶有 alpha 透明度
     * 這邊的 alpha 只處理傳入的 alpha
     *
     * @param alpha     透明度
     * @param barColor  顏色
     */
    public void setBarColor(int alpha, int barColor) {
        // Clamps alpha to 0..255: for example, 300 becomes 255 and −5 becomes 0.
        if (0xff < alpha) {
            alpha = 0xff;
        } else if (alpha < 0) {
            alpha = 0;
        }
        // The stored values are the clamped ones, so repeating a call with the same arguments
        // skips both the background change and the redraw.
        if (barAlpha == alpha && this.barColor == barColor) {
            return;
        }
        // The background takes only the RGB of barColor and uses the given alpha: alpha 128 with
        // 0xFF0069D2 gives (0x80 << 24) | 0x0069D2 = 0x800069D2.
        barAlpha = alpha;
        this.barColor = barColor;
        // alpha & 0xff) << 24 強制表示 alpha 的下的 8bit, 再偏移到最高的 byte 之 位置.
        // barColor & 0xffffff 強制去掉 barColor 的最高位元之 0 xff, 也就是原爲顏色的 alpha.
        setBackgroundColor(((alpha & 0xff) << 24) | (barColor & 0xffffff));
        invalidate();
    }

    /**
     * 綁定側邊選單與主內容的容器
     *
     * @param drawer    側邊抽屜的 ViewGroup
     * @param container 裝載主要內容的 ViewGroup
     */
    public void attachContainers(ViewGroup drawer, ViewGroup container) {
        // Must run before toggleDrawer, which reads both fields; drawer is dereferenced below even
        // when container is null, so it must not be null.
        drawerView = drawer;
        contentContainer = container;
        // The overlay is created once and added only if the container does not already hold it, so
        // calling this again with the same container does not stack overlays.
        if (contentContainer != null) {
            if (overlayView == null) {
                overlayView = new View(getContext());
                overlayView.setVisibility(GONE);
                // Consumes only ACTION_DOWN, which closes the drawer; every other event returns
                // false.
                overlayView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            toggleDrawer(false);
                            return true;
                        }
                        return false;
                    }
                });
            }

            boolean found = false;
            for (int i = 0; i < contentContainer.getChildCount(); i++) {
                if (contentContainer.getChildAt(i) == overlayView) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // MATCH_PARENT in both directions lets the overlay cover the whole content area.
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                contentContainer.addView(overlayView, params);
            }
        }
        // Every FlatButton in menu_items with a link page of 0 or more gets the shared
        // pageFlowControl; buttons with a negative link page are left untouched.
        ViewGroup itemsContainer = drawerView.findViewById(R.id.menu_items);
        if (null != itemsContainer) {
            for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                View childView = itemsContainer.getChildAt(i);
                if (childView instanceof FlatButton) {
                    FlatButton button = (FlatButton) childView;
                    if (0 <= button.getLinkPage()) {
                        button.setOnClickListener(pageFlowControl);
                    }
                }
            }
        }
        // Settings and the chatbot get dedicated handlers; btn_chatbot is looked up with no null
        // check, so the drawer layout has to contain it.
        FlatButton settings = drawerView.findViewById(R.id.menu_settings);
        if (settings != null) {
            settings.setOnClickListener(v -> onSettingsClick(v));
        }
        drawerView.findViewById(R.id.btn_chatbot).setOnClickListener(view -> {
            onChatbotClick(view);
        });
    }

    /**
     * 修改左上方 Menu Button 的行為,
     * mode 有幾種 mode
     * i) 1 開啟 hamburger menu ii) 其他 back 返回上一頁功能
     *
     * @param mode     [1: menu, 其他: back]
     * @param iconRess back 模式時 Menu Button 的icon，0 為預設
     */
    public void setMenuModeWithIcon(int mode, int iconRess) {
        // Mode 1 restores the drawer icon by reapplying the current scene. Any other mode swaps in
        // the given icon, or the default back icon when iconRess is 0.
        menuMode = mode;
        menuButton.setVisibility(VISIBLE);
        if (mode == 1) {
            setScene(scene);
        } else {
            // Index 0 is the left compound drawable; its bounds are reused so that the new icon
            // keeps the size and offset set in the constructor, and the button must already have
            // one here.
            Rect bounds = menuButton.getCompoundDrawables()[0].getBounds();
            Drawable drawable;
            if (iconRess != 0) {
                drawable = getResources().getDrawable(iconRess);
            } else {
                drawable = getResources().getDrawable(R.drawable.icon_header_back_darkgrey);
            }
            drawable.setBounds(bounds);
            menuButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 開啟此 Bar 並設置標題文字
     *
     * @param title      標題名稱
     * @param scene      [
     *                   1：藍色，
     *                   2：深灰色，
     *                   3：炭灰色，
     *                   其他：白色
     *                   ] 選單圖示與標題的顏色
     * @param barColor   Bar 的底色(注意：只取 RGB，不含透明度)
     * @param noNavigate true 時 Bar 背景全透明
     */
    public void setTitleScene(String title, int scene, int barColor, boolean noNavigate) {
        AppLog.debugTagged("GoActionBar", "setTitleScene:" + title + "," + scene + "," + barColor + "," + noNavigate);
        searchListener = null;//清除搜尋時設置的listener
        // Clears the search and action state left by a previous screen before showing the titled
        // bar; menuMode is set to 1 directly, so the drawer icon comes from setScene below.
        actionButton.setOnClickListener(null);
        actionButton.setVisibility(GONE);
        searchPanel.setVisibility(GONE);
        titleButton.setVisibility(View.VISIBLE);
        menuMode = 1;
        // noNavigate picks alpha 0 (fully transparent) or 0xff, and the input's own alpha byte is
        // dropped: 0x800069D2 becomes 0x0069D2 and is shown opaque unless noNavigate is set.
        setBarColor(noNavigate ? 0 : 0xff, barColor & 0xffffff);
        setScene(scene);
        setTitle(title);
        show();
    }


    /**
     * 開啟此 Bar 但沒有標題文字
     *
     * @param titleResouce 標題，資源 ID
     * @param scene        [
     *                     1：藍色，
     *                     2：深灰色，
     *                     3：炭灰色，
     *                     其他：白色
     *                     ] 選單圖示與標題的顏色
     * @param barColor     Bar 的底色(注意：只取 RGB，不含透明度)
     * @param noNavigate   true 時 Bar 背景全透明
     */
    public void setTitleSceneNoTitle(int titleResouce, int scene, int barColor, boolean noNavigate) {
        AppLog.debugTagged("GoActionBar", "setTitleScene: no title," + scene + "," + barColor + "," + noNavigate);
        searchListener = null;//清除搜尋時設置的listener
        actionButton.setOnClickListener(null);
        actionButton.setVisibility(GONE);
        searchPanel.setVisibility(GONE);
        titleButton.setVisibility(View.VISIBLE);
        menuMode = 1;
        setBarColor(noNavigate ? 0 : 0xff, barColor & 0xffffff);
        setScene(scene);
        // Same reset as setTitleScene, but the title is an icon resource: setTitle(int) clears the
        // text and places the drawable at its intrinsic size.
        setTitle(titleResouce);
        show();
    }

    public void show() {

        // Shows the bar and undoes hideMenuButton; the back listener that hide cleared is not
        // restored.
        setVisibility(VISIBLE);
        menuButton.setVisibility(View.VISIBLE);

    }

    /**
     * 顯示機車車牌
     *
     * @param show 是否顯示
     */
    public void setSelectPlateVisible(boolean show) {

        // platePanel is set by initPlateView from the constructor; when it is still null, this
        // only logs.
        if (platePanel != null) {
            if (show) {
                platePanel.setVisibility(View.VISIBLE);
            } else {
                platePanel.setVisibility(View.GONE);
            }
        } else {
            AppLog.errorTagged("GoActionBar", "showSelectPlate: plate is null:" + show);
        }

    }

    /**
     * 顯示連接藍芽提示
     *
     * @param enabled 是否連接藍芽
     */
    public void setSelectPlateEnabled(boolean enabled) {
        // Goes through the shared binding, so the value set here replaces the feature-flag value
        // written in initPlateView.
        getSelectPlateBinding().setConnected(enabled);
    }

    /**
     * 啟動(使能)與禁用 ActionBar 的調查
     * 按鈕,可見性
     *
     * @param visible {@code true} 啟動
     */
    public void setSurveyVisible(boolean visible) {
        if (surveyButton == null) {
            return;
        }
        if (visible) {
            surveyButton.setVisibility(View.VISIBLE);
        } else {
            surveyButton.setVisibility(View.GONE);
        }
    }

    /**
     * set drawer animation
     *
     * @param open 是否開啟
     */
    public void toggleDrawer(final boolean open) {
        final int drawerWidth = drawerView.getWidth();
        final int drawerHeight = drawerView.getHeight();
        // Pivots the drawer at its right edge and vertical middle, so the Y rotation hinges on the
        // edge next to the content.
        drawerView.setPivotX(drawerWidth);
        drawerView.setPivotY(drawerHeight / 2);
        if (sideMenu == null) {
            sideMenu = drawerView.findViewById(R.id.side_menu);
        }
        // The tag marks first use: only then is the drawer pre-rotated to −35° and the mask set to
        // 180, which matches the closed pose that the close branch animates to.
        Object tag = drawerView.getTag();
        if (tag == null) {
            drawerView.setRotationY(-35);
            drawerView.setTag(1);
            if (sideMenu != null) {
                sideMenu.setCoverMaskAlpha(180f);
            }
        }
        float finalTranslateX = 0;
        float finalRotation = 0;
        float finalRotationY = 0;
        float finalAlpha = 0;
        // Opening moves the drawer to x = 0, flat, with the mask cleared and the menu button
        // turned to −90°. Closing moves it to x = −width, tilted to −35°, with the mask at 180 and
        // the button back at 0°.
        if (open) {
            finalTranslateX = 0;
            finalRotation = -90f;
            finalRotationY = 0;
            finalAlpha = 0;
        } else {
            finalTranslateX = -drawerWidth;
            finalRotation = 0;
            finalRotationY = -35;
            finalAlpha = 180;
        }
        ObjectAnimator btnRotator = ObjectAnimator.ofFloat(menuButton, "Rotation", finalRotation);
        ObjectAnimator drawerTranslator = ObjectAnimator.ofFloat(drawerView, "X", finalTranslateX);
        ObjectAnimator drawerRotationYAnimator = ObjectAnimator.ofFloat(drawerView, "RotationY", finalRotationY);
        // The content follows the drawer at drawer x + width: with a 600 px drawer it goes to 600
        // when opening and to 0 when closing.
        ObjectAnimator contentTranslator = ObjectAnimator.ofFloat(contentContainer, "X", finalTranslateX + drawerWidth);
        ObjectAnimator sideMenuCoverMaskAlpha = ObjectAnimator.ofFloat(sideMenu, "CoverMaskAlpha", finalAlpha);
        // Only the button rotator carries this listener; all five animators share one start and
        // one duration, so its events stand for the whole set.
        btnRotator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // animating blocks the settings, chatbot and page-link clicks. The overlay and
                // drawer are made visible at the start only when opening from closed, and the
                // drawer only when AppConfig.isUndoGoneSideMenu() is false.
                animating = true;
                if (drawerState == 0) {
                    overlayView.setVisibility(VISIBLE);
                    if (!AppConfig.getInstance().isUndoGoneSideMenu()) {
                        drawerView.setVisibility(VISIBLE);
                    }
                }
                if (animationListeners != null) {
                    for (ActionBarAnimationListener animationListener : animationListeners) {
                        animationListener.onAnimationStarted();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The final state is read from the button's end rotation, not from the open
                // argument: exactly −90 means open (1) and anything else means closed (0). Because
                // onAnimationEnd still follows a cancel, a partial rotation counts as closed.
                if (menuButton.getRotation() == -90f) {
                    drawerState = 1;
                    animateChatbotUp();
                }
                else {
                    drawerState = 0;
                    animateChatbotDown();
                }
                if (drawerState == 1) {
                    overlayView.setVisibility(VISIBLE);
                    drawerView.setVisibility(VISIBLE);
                } else {
                    overlayView.setVisibility(GONE);
                    if (!AppConfig.getInstance().isUndoGoneSideMenu()) {
                        drawerView.setVisibility(GONE);
                    }
                }
                // Finish callbacks are posted to the main looper, so they run after this end
                // callback returns and after the visibility changes above.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (animationListeners != null) {
                            for (ActionBarAnimationListener animationListener : animationListeners) {
                                animationListener.onAnimationFinished();
                            }
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 300 ms with accelerate-decelerate easing; the five animators run together.
        AnimatorSet jump = new AnimatorSet();
        jump.playTogether(btnRotator, drawerTranslator, drawerRotationYAnimator, contentTranslator, sideMenuCoverMaskAlpha);
        jump.setDuration(300);
        jump.setInterpolator(new AccelerateDecelerateInterpolator());
        jump.start();
    }

    public void clearBackClickListener() {
        this.backClickListener = null;
    }

    /** Back to the tab pages' bar: the drawer button, no back listener. */
    public void reset() {
        clearBackClickListener();
        setMenuMode(1);
    }

    public void removeAnimationListener(ActionBarAnimationListener l) {
        if (animationListeners == null || !animationListeners.contains(l)) {
            return;
        }
        animationListeners.remove(l);
    }

    public float getBarAlpha() {
        return barAlpha;
    }

    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    /**
     * Overloads View.setAlpha(float) with an int from 0 to 255 that changes only the background
     * alpha through setBarColor; the current color is kept and the view's own alpha is untouched.
     */
    public void setAlpha(int alpha) {
        setBarColor(alpha, this.barColor);
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    /**
     * 設置 Menu 的模式. Mode [1: hamburger menu, 其他: back]
     */
    public void setMenuMode(int mode) {
        setMenuModeWithIcon(mode, 0);
    }

    public void setPlateText(String text) {
        if (plateTextView == null) {
            return;
        }
        plateTextView.setText(text);
    }

    public void setScene(int scene) {
        int menuIconBar = -1;
        int titleColor = -1;
        // Unknown scenes, including the 0 set in the constructor, fall to default: a white drawer
        // icon and title color −1, which is opaque white 0xFFFFFFFF.
        switch (scene) {
            default:
                menuIconBar = R.drawable.icon_header_drawer_white;
                titleColor = (-1);
                break;
            case 1:
                menuIconBar = R.drawable.icon_header_drawer_richblue;
                titleColor = Color.rgb(0, 0x69, 0xd2);
                break;
            case 2:
                menuIconBar = R.drawable.icon_header_drawer_darkgrey;
                titleColor = getResources().getColor(R.color.dark_grey);
                break;
            case 3:
                menuIconBar = R.drawable.icon_header_drawer_charcoal;
                titleColor = getResources().getColor(R.color.charcoal_grey);
                break;
        }
        this.scene = scene;
        // The drawer icon is always written here, so calling setScene directly while menuMode is
        // not 1 replaces the back icon.
        Rect bounds = menuButton.getCompoundDrawables()[0].getBounds();
        Drawable drawable = getResources().getDrawable(menuIconBar);
        drawable.setBounds(bounds);
        menuButton.setCompoundDrawables(drawable, null, null, null);
        titleButton.setTextColor(titleColor);
    }

    /**
     * 以圖示資源設置標題，並清空標題文字
     */
    public void setTitle(int iconRes) {
        AppLog.debugTagged("GoActionBar", "setTitle: no title");
        titleButton.setText("");
        // Places the icon at its intrinsic bounds, whereas setTitle(String) removes all of the
        // title's drawables.
        titleButton.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    public void setTitle(String title) {
        AppLog.debugTagged("GoActionBar", "setTitle: " + title);
        titleButton.setText(title);
        titleButton.setCompoundDrawables(null, null, null, null);
    }

    public void setTitleVisibility(int visibility) {
        titleButton.setVisibility(visibility);
    }

    public void showSearch(OnSearchTextChangedListener l) {
        // Shows the panel collapsed to its icon; tapping the icon, wired in the constructor,
        // reveals and focuses the edit field and hides the title. Either setTitleScene variant
        // drops this listener again.
        searchListener = l;
        searchIcon.setVisibility(View.VISIBLE);
        searchPanel.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(GONE);
    }

    public void hide() {
        setVisibility(GONE);
        // Also forgets the back listener, so after show the menu button no longer calls it until
        // setBackClickListener runs again.
        backClickListener = null;
    }
    public void hideMenuButton() {
        // INVISIBLE keeps the button's space in the layout, so the title does not shift.
        menuButton.setVisibility(INVISIBLE);
    }

    public void initPlateView(ViewGroup view) {
        ScooterConnectionBindingBase binding = getSelectPlateBinding();
        // The initial connected state comes from CustomizeMgr feature 32; tapping the plate's root
        // layout starts scooter selection.
        getSelectPlateBinding().setConnected(CustomizeMgr.getInstance().isFeatureEnabled(32));
        platePanel =(ConstraintLayout) binding.getRoot();
        plateTextView = binding.btConnectionPlate;

        binding.rootLayout.setOnClickListener(v -> onSelectScooterClick(v));
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Layout groups skip their own drawing by default; this turns drawing on for the bar.
        this.setWillNotDraw(false);
        inflate(context, R.layout.action_bar, this);

        menuButton = findViewById(R.id.menu);
        titleButton = findViewById(R.id.title_text);

        surveyButton = findViewById(R.id.icon_header_survey);

        Drawable drawable = menuButton.getCompoundDrawables()[0];
        if (drawable != null) {
            // Centres the icon horizontally in a square of header_height: a 56 px header with a 24
            // px icon gives offset 16 and bounds from 16 to 40.
            int offset = (getResources().getDimensionPixelSize(R.dimen.header_height) - drawable.getIntrinsicWidth()) / 2;
            drawable.setBounds(offset, 0, offset + drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        searchPanel = findViewById(R.id.search_panel);
        searchEdit = findViewById(R.id.search_edit);
        searchIcon = (FlatButton) (findViewById(R.id.search_icon));
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackHelper.logTrackScreen("gostation_list_page", "search_btn");
                searchEdit.setVisibility(VISIBLE);
                searchIcon.setVisibility(GONE);
                titleButton.setVisibility(GONE);
                searchEdit.requestFocus();
            }
        });
        drawable = searchIcon.getCompoundDrawables()[0];
        if (drawable != null) {
            int offset = (getResources().getDimensionPixelSize(R.dimen.header_height) - drawable.getIntrinsicWidth()) / 2;
            drawable.setBounds(offset, 0, offset + drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // Sets only the stored color; no background is applied until setBarColor or setAlpha runs.
        barColor = getResources().getColor(R.color.general_text);

        setupMenuListeners();

        /* 建立 Side Menu 分頁的控制與動畫等 */
        FragmentActivity ctx = null;
        if (context instanceof FragmentActivity) ctx = (FragmentActivity) context;
        // Holds weak references, so it does not keep the activity or the bar alive; with a
        // non-activity context its activity is null and clicks only close the drawer.
        pageFlowControl = new PageFlowClickListener(ctx, this);

        // Forwards the raw onTextChanged arguments to whichever listener showSearch last set;
        // afterTextChanged lets the edit field reapply its font.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchListener != null) {
                    searchListener.onSearchTextChanged(searchEdit, s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchEdit.setTextFont(editable);
            }
        });
        searchEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter hides the keyboard on key up; returning false leaves the key to the edit
                // field's normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        InputMethodManager im =
                                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(view.getWindowToken(),
                                InputMethodManager.RESULT_UNCHANGED_SHOWN);
                    }
                }
                return false;
            }
        });
        // Gaining focus shows the keyboard implicitly and losing focus hides it, which is how
        // requestFocus from the search icon brings up the keyboard.
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (b) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.RESULT_UNCHANGED_SHOWN);
                }
            }
        });
        actionButton = findViewById(R.id.action_button_icon);
        messageBell = findViewById(R.id.message_bell);

        // The bell gets the same two repository types that the message center tabs use, and opens
        // that center on click.
        if (null != messageBell) {
            MessageServiceRepository serviceRepo = new MessageServiceRepository();
            messageBell.addRepository(serviceRepo);

            MessageScooterRepository scooterRepo = new MessageScooterRepository();
            messageBell.addRepository(scooterRepo);

            messageBell.setOnClickListener(view -> onMessageBellClick(view));
        }
        // Scene 0 selects the default white style the next time setScene or mode 1 applies it; the
        // icon is not redrawn here.
        this.scene = 0;
        // defaults.

        // 初始化車牌與連接藍芽提示
        initPlateView(this);
    }

    /**
     * Shared click handler for side-menu link buttons; the page number comes from the clicked
     * FlatButton.
     */
    private static class PageFlowClickListener implements View.OnClickListener {
        private WeakReference<FragmentActivity> activityRef;
        private WeakReference<ActionBar> barRef;

        public PageFlowClickListener(FragmentActivity activity, ActionBar bar) {
            this.activityRef = new WeakReference<>(activity);
            this.barRef = new WeakReference<>(bar);
        }


        @Override
        public void onClick(View view) {
            // Ignores clicks while the drawer animates.
            if (barRef.get().animating) return;
            int linkPage = ((FlatButton) view).getLinkPage();

            AppLog.debugTagged("PageFlowControl", "onClick: " + linkPage);

            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                // Page 11 opens with key_from_side_menu set to true, page 9 opens the FAQ, and
                // other pages open by number; the drawer closes afterwards in every case, even
                // when the activity is gone.
                if (11 == linkPage) {
                    // 標記由 Side Menu 開啟
                    Bundle args = new Bundle();
                    args.putBoolean("key_from_side_menu", true);

                    NaviUtils.openPageWithArgs(activity, linkPage, args);
                } else if(9 == linkPage){
                    NaviUtils.openFaq(activity);

                } else {
                    AppLog.debugTagged("PageFlowControl", "toPage: " + linkPage);
                    NaviUtils.openPage(activity, linkPage);
                }
            }

            ActionBar bar = barRef.get();
            if (bar != null) {
                bar.toggleDrawer(false);
            }
        }
    }
}
