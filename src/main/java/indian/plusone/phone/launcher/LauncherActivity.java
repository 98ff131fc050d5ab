/*
 * Runs the home screen: onCreate finds the views, wires the click handlers, optionally builds the
 * clock widget host and the feed page, then asks the model to load, and the model answers through
 * bindAllApplications, which fills the workspace pages, the hotseat and an open drawer. The same
 * bind runs again for notification badge changes and pinned shortcuts. Static flags set by other
 * screens are read and cleared in onResume, which then recreates the activity, sets up search
 * again, redraws the blur or sets the theme wallpaper. A long press starts a drag during which
 * dispatchTouchEvent takes every touch, moves a floating icon and drives the hide target until
 * endDrag.
 */
package indian.plusone.phone.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import indian.plusone.phone.launcher.activities.SettingsActivity;
import indian.plusone.phone.launcher.activities.ThemeStoreActivity;
import indian.plusone.phone.launcher.cleaner.CleanerLayout;
import indian.plusone.phone.launcher.fastsearch.FastSearchLayout;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;
import indian.plusone.phone.launcher.feed.NewFeedLayout;
import indian.plusone.phone.launcher.intro.IntroLayout;
import indian.plusone.phone.launcher.notification.NotificationBadges;
import indian.plusone.phone.launcher.permission.PermissionLayout;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.ShortcutAction;
import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.themeui.request.AppExecutors;
import indian.plusone.phone.launcher.utils.HomeUtils;
import indian.plusone.phone.launcher.wallutils.BlurWallpaperLayout;
import indian.plusone.phone.launcher.wizard.AlertHelper;
import indian.plusone.phone.launcher.wizard.WelcomeWizard;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: pages of the launchable apps with a page indicator, the hotseat and the search
 * bar, the app drawer, and the overlays (menu, effect list, search, RAM cleaner). The gestures on
 * the workspace run the actions stored in the settings.
 */
public class LauncherActivity extends Activity implements View.OnClickListener,
        View.OnLongClickListener, LauncherModel.Callbacks {

    /** Set by the settings, theme and wallpaper screens: the home screen reloads on return. */
    public static boolean mShouldRestart = false;
    /** A theme's wallpaper is still to be set (the theme was applied, its wallpaper not yet). */
    public static boolean mShouldChangeWallpaper = false;
    /** The wallpaper (or its blurred copy) changed: the blurred backgrounds are drawn again. */
    public static boolean mIsWallpaperChanged = false;
    /** The search settings changed: the search overlay is set up again. */
    public static boolean mShouldReloadSearch = false;

    /**
     * Used whenever the stored count is zero or below; the drawer uses one extra row, so its
     * default page is 4 by 6.
     */
    private static final int DEFAULT_COLUMNS = 4;
    private static final int DEFAULT_ROWS = 5;
    /**
     * Stored in the launcher's shared preferences; it is only ever set to true here, never
     * cleared.
     */
    private static final String KEY_HAS_HIDDEN = "has_hidden_before";

    public Workspace mWorkspace;
    public BlurWallpaperLayout mBlurLayout;
    private FrameLayout mRoot;
    private View mQsbBar;
    private PageIndicator mPageIndicator;
    private Hotseat mHotseat;
    private BottomOptionLayout mMenu;
    private EffectLayoutContainer mOverviewPanel;
    private FrameLayout mAppDrawer;
    private View mHideTargetBar;
    private HideDropTarget mHideTarget;
    private FastSearchLayout mSearch;
    private CleanerLayout mCleaner;
    private PermissionLayout mPermission;
    private NewFeedLayout mFeed;
    private IntroLayout mIntro;
    /**
     * Set by dismissWallpaperScreen, which can run while IntroLayout.loadfromXML is still
     * inflating; showIntro checks it afterwards so that an intro which is already dismissed is not
     * added.
     */
    private boolean mIntroDismissed;

    private LauncherModel mModel;
    private ClockWeatherWidget mClockWidget;
    private AppWidgetHostView mWidgetHost;
    /**
     * The last list handed to bindAllApplications, kept by reference; the drawer and the rebinds
     * for badges and shortcuts read it.
     */
    private ArrayList<AppInfo> mApps = new ArrayList<>();
    /**
     * False until the first bind; it stops rebinds before any apps exist and makes the welcome
     * wizard calls run once.
     */
    private boolean mLoadCompleted;

    /**
     * Not null only while a drag is running; dispatchTouchEvent, onBackPressed, onPause and
     * onLongClick test it.
     */
    private DropTarget.DragObject mDragObject;
    private View mDragView;
    /**
     * Whether the last move was over the hide target, so that enter and exit are sent only when
     * this changes.
     */
    private boolean mDragOverTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState.setApplicationContext(getApplicationContext());
        LauncherAppState app = LauncherAppState.getInstance();
        mModel = app.getModel();

        setContentView(R.layout.launcher);
        mRoot = findViewById(R.id.launcher_root);
        mBlurLayout = findViewById(R.id.blur_layout);
        mQsbBar = findViewById(R.id.qsb_bar);
        mWorkspace = findViewById(R.id.workspace);
        mPageIndicator = findViewById(R.id.page_indicator);
        mHotseat = findViewById(R.id.hotseat);
        mMenu = findViewById(R.id.bottom_option_layout);
        mOverviewPanel = findViewById(R.id.overview_panel);
        mAppDrawer = findViewById(R.id.app_drawer);
        mHideTargetBar = findViewById(R.id.hide_target_bar);
        mHideTarget = findViewById(R.id.hide_target);
        mSearch = findViewById(R.id.search_overlay);
        mCleaner = findViewById(R.id.cleaner_overlay);
        mPermission = findViewById(R.id.permission_layout);

        // The indicator is linked before any pages exist, so it follows the pages as bindApps adds
        // them.
        mWorkspace.setPageIndicator(mPageIndicator);
        PagedView.setFromString(mWorkspace, AppPref.get().getDesktopEffect());
        mQsbBar.setOnClickListener(this);
        findViewById(R.id.qsb_voice).setOnClickListener(this);
        // GONE also frees the bar's space when search is turned off.
        mQsbBar.setVisibility(AppPref.get().getSearchBarEnable() ? View.VISIBLE : View.GONE);
        mAppDrawer.setOnClickListener(this);

        mMenu.setup(this);
        for (int id : new int[]{R.id.menu_wallpaper, R.id.menu_effects, R.id.menu_themes, R.id.menu_settings}) {
            findViewById(id).setOnClickListener(this);
        }
        mOverviewPanel.initEffect(mWorkspace);
        mSearch.initialize(this);
        mPermission.onCreate(this);

        // Without this setting mWidgetHost and mClockWidget stay null; bindApps then gets a null
        // host and the resume and pause steps skip the clock.
        if (AppPref.get().isDesktopWidgetInfo()) {
            mWidgetHost = new AppWidgetHostView(this);
            LayoutInflater.from(this).inflate(R.layout.app_widget_layout, mWidgetHost, true);
            mClockWidget = new ClockWeatherWidget();
            mClockWidget.init(this, mWidgetHost, 0);
        }
        if (LauncherApplication.LAUNCHER_FEED() && AppPref.get().isShowLeftPage()) {
            // Inflated with the workspace for its layout params but not attached; the workspace
            // receives it through bindApps.
            mFeed = (NewFeedLayout) LayoutInflater.from(this).inflate(R.layout.layout_new_feed, mWorkspace, false);
            mFeed.onAttach(this, new NewFeedLayout.IOnFeedClickListener() {
                @Override
                public void onSearch() {
                    openSearch();
                }

                @Override
                public void onVoiceSearch() {
                    startVoice();
                }

                @Override
                public boolean isAdFree() {
                    return !LauncherApplication.LAUNCHER_SHOW_ADS();
                }
            });
        }

        // On the first start the intro is added before the apps load.
        if (AppPref.get().isAppFirstLaunch()) showIntro();
        handleIntent(getIntent());
        // posted and removed notifications redraw the icons' badges
        NotificationBadges.get().setOnChangeListener(new Runnable() {
            @Override
            public void run() {
                if (mLoadCompleted) bindAllApplications(mApps);
            }
        });

        // The model gets this activity as its callbacks first, and only then is a load forced; the
        // results arrive in bindAllApplications.
        mModel.initialize(this);
        mModel.forceReload();
    }

    // ---------------------------------------------------------------- binding

    /** The model loaded the apps: the pages, the hotseat and an open drawer show them. */
    @Override
    public void bindAllApplications(ArrayList<AppInfo> apps) {
        mApps = apps;
        int columns = AppPref.get().getDesktopColumnCount();
        int rows = AppPref.get().getDesktopRowCount();
        // A stored count of 0 or below falls back, so columns 0 and rows -1 give a 4 by 5 page.
        mWorkspace.bindApps(apps, mModel.getShortcuts(), columns > 0 ? columns : DEFAULT_COLUMNS,
                rows > 0 ? rows : DEFAULT_ROWS, mWidgetHost, mFeed, AppPref.get().isDesktopShowLabel());
        Drawable allApps = ThemeManager.get().getAllAppsIcon();
        // Used when the applied theme supplies no all-apps icon.
        if (allApps == null) allApps = getResources().getDrawable(R.drawable.app_launcher_allapps, null);
        // Hotseat.bind puts the all-apps button at index (n+1)/2: with 4 apps it is third of five,
        // with 1 app it is second of two, and with none it stands alone.
        mHotseat.bind(hotseatApps(apps), allApps, getString(R.string.all_apps), this);
        // An open drawer is rebuilt to show the new list; a closed one is built fresh when it next
        // opens.
        if (mAppDrawer.getVisibility() == View.VISIBLE) buildAppDrawer();
        // Runs once per activity instance, on the first completed load.
        if (!mLoadCompleted) {
            mLoadCompleted = true;
            WelcomeWizard.onLoadComplete(this);
            WelcomeWizard.showNotification(this);
        }
    }

    /**
     * The everyday apps of the hotseat: the apps that handle dialing, messages, the web and the
     * camera, when they are among the apps shown.
     */
    private List<AppInfo> hotseatApps(List<AppInfo> apps) {
        // The result follows this order and holds at most four apps, one per role. A role adds
        // nothing when no activity resolves it or its package has no app in the list.
        Intent[] roles = {
                new Intent(Intent.ACTION_DIAL),
                Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING),
                Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER),
                new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)};
        List<AppInfo> result = new ArrayList<>();
        for (Intent role : roles) {
            android.content.pm.ResolveInfo ri = getPackageManager().resolveActivity(role, 0);
            // resolveActivity returns null when nothing handles the role.
            if (ri == null || ri.activityInfo == null) continue;
            for (AppInfo app : apps) {
                // The first app of the resolved package that is not yet in the result is added. If
                // one package handles two roles and has only one launchable app, that app appears
                // once and the second role adds nothing.
                if (app.componentName.getPackageName().equals(ri.activityInfo.packageName)
                        && !result.contains(app)) {
                    result.add(app);
                    break;
                }
            }
        }
        return result;
    }

    /** The feed is told when its page shows and when it leaves. */
    void onWorkspacePageChanged(View page) {
        // With no feed page, page changes are ignored.
        if (mFeed == null) return;
        if (page == mFeed) mFeed.onShown();
        else mFeed.onHidden();
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    public View getQsbBar() {
        return mQsbBar;
    }

    public View getOverviewPanel() {
        return mOverviewPanel;
    }

    // ---------------------------------------------------------------- life cycle

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static and shared, so it is cleared before recreate; otherwise the new
        // instance would recreate itself again. The return skips the remaining steps, which the
        // new instance runs in its own onResume.
        if (mShouldRestart) {
            // a new home screen reads the settings and loads the apps again
            mShouldRestart = false;
            recreate();
            return;
        }
        if (mShouldReloadSearch) {
            mShouldReloadSearch = false;
            // Search is set up again so it reads the changed search settings.
            mSearch.setup(this);
        }
        // The single | evaluates both sides, so hasWallpaperChangedSinceLastCheck is called even
        // when the flag is already set.
        if (mIsWallpaperChanged | LauncherAppState.getInstance().hasWallpaperChangedSinceLastCheck()) {
            mIsWallpaperChanged = false;
            // Posted, so updateBitmap runs later on the main thread rather than inside onResume.
            mBlurLayout.post(mBlurLayout::updateBitmap);
        }
        if (mShouldChangeWallpaper) {
            mShouldChangeWallpaper = false;
            // Null means nothing runs after the wallpaper is set.
            applyThemeWallpaper(null);
        }
        if (mFeed != null) mFeed.onResume();
        if (mClockWidget != null) mClockWidget.onResume();
        mSearch.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered here and resumed again in onResume, so the clock gets no updates while the
        // home screen is paused.
        if (mClockWidget != null) mClockWidget.unRegister();
        mSearch.onPause();
        // A drag in progress is cancelled with no drop, so neither the floating icon nor the
        // drag's hold on touches outlives the pause.
        if (mDragObject != null) endDrag(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSearch.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSearch.onDestroy();
        mPermission.onDestroy();
        if (mFeed != null) mFeed.onDestroy();
        NotificationBadges.get().setOnChangeListener(null);
    }

    /** HOME pressed while the home screen shows: every overlay closes. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return this intent, not the one that started the
        // activity.
        setIntent(intent);
        // Intents that handleIntent consumes leave the overlays as they are.
        if (!handleIntent(intent)) closeOverlays();
    }

    /**
     * The reminder to make this the default home carries setDefault=1; an app's request to pin a
     * shortcut puts the shortcut on the home screen.
     */
    private boolean handleIntent(Intent intent) {
        // The pin request action exists only from API 26 (O), hence the version check.
        if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT.equals(intent.getAction())) {
            ShortcutInfo shortcut = PinRequestHelper.createWorkspaceItemFromPinItemRequest(this,
                    PinRequestHelper.getPinItemRequest(intent));
            if (shortcut != null) {
                mModel.addShortcut(shortcut);
                // Before the first load nothing is rebound, since the first bind reads the
                // shortcut from the model's shortcuts anyway.
                if (mLoadCompleted) bindAllApplications(mApps);
            }
            // Returns true even when no shortcut could be made, so the request never closes the
            // overlays.
            return true;
        }
        if (intent != null && intent.getIntExtra("setDefault", 0) == 1) {
            // The extra is removed, so reading the same intent again does not ask for the default
            // home a second time.
            intent.removeExtra("setDefault");
            HomeUtils.selectHome(this, LauncherActivity.class);
            return true;
        }
        return false;
    }

    private void closeOverlays() {
        // Every overlay is hidden without a follow-up callback, then the drawer closes.
        OverlayLayout[] overlays = {mSearch, mCleaner, mMenu, mOverviewPanel};
        for (OverlayLayout overlay : overlays) {
            overlay.hide(null);
        }
        hideAppDrawer();
    }

    /** Back closes the top overlay or the drawer; the home screen itself stays. */
    @Override
    public void onBackPressed() {
        // Back during a drag cancels it with no drop, and nothing else closes.
        if (mDragObject != null) {
            endDrag(false);
            return;
        }
        // The overlays are asked in this order, and the first one that handles Back stops the
        // search.
        OverlayLayout[] overlays = {mSearch, mCleaner, mMenu, mOverviewPanel};
        for (OverlayLayout overlay : overlays) {
            if (overlay.onBackKey()) return;
        }
        // With nothing open, Back does nothing, so the home screen is never left by Back.
        if (mAppDrawer.getVisibility() == View.VISIBLE) {
            hideAppDrawer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Search runs its resume step again once the permission results are in.
        mSearch.onResume();
    }

    // ---------------------------------------------------------------- first run

    /** The first start shows the wallpaper choice (IntroLayout) over the home screen. */
    private void showIntro() {
        mIntroDismissed = false;
        IntroLayout intro = IntroLayout.loadfromXML(this);
        // The intro may dismiss itself while it is inflated (no access to the old wallpaper).
        if (mIntroDismissed) return;
        mIntro = intro;
        mRoot.addView(mIntro, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** The user keeps the current wallpaper: the first run goes on with the permissions. */
    public void dismissWallpaperScreen() {
        // Set first, so a showIntro that is still inflating sees it and does not add the intro.
        mIntroDismissed = true;
        if (mIntro != null) {
            mRoot.removeView(mIntro);
            mIntro = null;
        }
        // Cleared so the intro is not shown on later starts.
        AppPref.get().setAppFirstLaunch(false);
        mPermission.setVisibility(View.VISIBLE);
        AlertHelper.showDefaultFirstDialog(this);
    }

    /** The user takes the theme's wallpaper: it is set, then the first run goes on. */
    public void dismissWallpaperScreenChange() {
        applyThemeWallpaper(new Runnable() {
            @Override
            public void run() {
                dismissWallpaperScreen();
            }
        });
    }

    private void applyThemeWallpaper(final Runnable then) {
        // An empty theme package means this app's own package supplies the wallpaper.
        final String pkg = AppPref.get().getAppThemePackage().isEmpty()
                ? getPackageName() : AppPref.get().getAppThemePackage();
        // The wallpaper is set off the main thread, and the follow-up is posted back to the main
        // thread because it changes views.
        AppExecutors.getInstance().executeOnIoThread(new Runnable() {
            @Override
            public void run() {
                ThemeManager.setWallpaper(LauncherActivity.this, pkg);
                if (then != null) AppExecutors.getInstance().executeOnMainThread(then);
            }
        });
    }

    public boolean hasHiddenBefore() {
        // False until setHasHiddenBefore has run once.
        return prefs().getBoolean(KEY_HAS_HIDDEN, false);
    }

    public void setHasHiddenBefore() {
        prefs().edit().putBoolean(KEY_HAS_HIDDEN, true).apply();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- taps and gestures

    @Override
    public void onClick(View v) {
        // A tap on the menu view itself, not on one of its options, closes it.
        if (v == mMenu) {
            mMenu.hide(null);
            return;
        }
        // The drawer's card is clickable and so consumes its own taps; only taps on the margin
        // around it arrive here and close the drawer.
        if (v == mAppDrawer) {
            hideAppDrawer();
            return;
        }
        // Tags are checked before ids, so app icons and shortcuts never reach the id branches. The
        // app goes into the search history only when it actually started.
        if (v.getTag() instanceof AppInfo) {
            Intent intent = ((AppInfo) v.getTag()).getIntent();
            if (Utilities.startActivitySafely(this, intent)) SearchDataUtils.get(this).addToHistory(intent);
            return;
        }
        if (v.getTag() instanceof ShortcutInfo) {
            startShortcut((ShortcutInfo) v.getTag());
            return;
        }
        int id = v.getId();
        if (id == R.id.qsb_bar) {
            openSearch();
        } else if (id == R.id.qsb_voice) {
            startVoice();
        } else if (id == R.id.hotseat_all_apps) {
            showAppDrawer();
        } else if (id == R.id.menu_wallpaper) {
            mMenu.hide(null);
            startWallpaper();
        } else if (id == R.id.menu_effects) {
            // Overview mode is entered only after the menu has finished hiding, through hide's
            // callback.
            mMenu.hide(new Runnable() {
                @Override
                public void run() {
                    mWorkspace.enterOverviewMode();
                }
            });
        } else if (id == R.id.menu_themes) {
            mMenu.hide(null);
            startThemeSettings();
        } else if (id == R.id.menu_settings) {
            mMenu.hide(null);
            startLauncherSettings();
        }
    }

    /** A pinned shortcut starts through LauncherApps, as only the home app may start it. */
    private void startShortcut(ShortcutInfo shortcut) {
        // Only shortcuts that carry this extra are started through LauncherApps; the others start
        // from their intent.
        String id = shortcut.intent.getStringExtra(PinRequestHelper.EXTRA_SHORTCUT_ID);
        if (id != null) {
            try {
                // A null component makes getPackageName throw NullPointerException, which the
                // RuntimeException catch also turns into the intent fallback.
                getSystemService(LauncherApps.class).startShortcut(
                        shortcut.intent.getComponent().getPackageName(), id, null, null, Process.myUserHandle());
                return;
            } catch (RuntimeException e) {
                // not pinned any more, or the app is gone: its activity may still start
            }
        }
        Utilities.startActivitySafely(this, shortcut.intent);
    }

    /** A long press on an app starts dragging it; the hide target shows while it is dragged. */
    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press to the view when its tag is not an item, a drag is
        // already running, or the workspace is in overview mode.
        if (!(v.getTag() instanceof ItemInfo) || mDragObject != null || mWorkspace.isInOverviewMode()) {
            return false;
        }
        startDrag(v, (ItemInfo) v.getTag());
        return true;
    }

    /** One of the workspace's gestures (Workspace.GESTURE_...): runs the action stored for it. */
    void onGesture(int gesture) {
        AppPref pref = AppPref.get();
        int action;
        // Any gesture value not listed, not only the unpinch, falls to the unpinch action.
        switch (gesture) {
            case Workspace.GESTURE_DOUBLE_TAP:
                action = pref.getGestureDoubleTap();
                break;
            case Workspace.GESTURE_SWIPE_UP:
                action = pref.getGestureSwipeUp();
                break;
            case Workspace.GESTURE_SWIPE_UP2:
                action = pref.getGestureSwipeUp2();
                break;
            case Workspace.GESTURE_SWIPE_DOWN:
                action = pref.getGestureSwipeDown();
                break;
            case Workspace.GESTURE_SWIPE_DOWN2:
                action = pref.getGestureSwipeDown2();
                break;
            case Workspace.GESTURE_PINCH:
                action = pref.getGesturePinch();
                break;
            default:
                action = pref.getGestureUnpinch();
                break;
        }
        ShortcutAction.onAction(action, this);
    }

    // ---------------------------------------------------------------- actions

    public void showMenu() {
        mMenu.show(true);
    }

    void showOverview() {
        mOverviewPanel.show(true);
    }

    public void openSearch() {
        mSearch.show(true);
    }

    public void startVoice() {
        Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        Utilities.startActivitySafely(this, intent);
    }

    public void startThemeSettings() {
        Utilities.startActivitySafely(this, new Intent(this, ThemeStoreActivity.class));
    }

    public void startLauncherSettings() {
        Utilities.startActivitySafely(this, new Intent(this, SettingsActivity.class));
    }

    public void boost() {
        mCleaner.show(true);
    }

    /** The system's recent apps screen. */
    public void showRecent() {
        // The result of the start is ignored; if the named activity cannot start, nothing else is
        // tried.
        Utilities.startActivitySafely(this, new Intent()
                .setClassName("com.android.systemui", "com.android.systemui.recents.RecentsActivity"));
    }

    /** The hidden apps list of the settings (behind the lock when one is set). */
    public void hiddenApps() {
        Utilities.startActivitySafely(this, new Intent(this, SettingsActivity.class)
                .putExtra(SettingsActivity.EXTRA_ID, R.id.top_right));
    }

    public void startSettings() {
        Utilities.startActivitySafely(this, new Intent(Settings.ACTION_SETTINGS));
    }

    public void startWallpaper() {
        Utilities.startActivitySafely(this, Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                getString(R.string.menu_wallpaper)));
    }

    // ---------------------------------------------------------------- app drawer

    /** Opens the drawer of all shown apps, in the style of the settings (pages or a list). */
    public void showAppDrawer() {
        buildAppDrawer();
        mAppDrawer.setVisibility(View.VISIBLE);
    }

    private void hideAppDrawer() {
        // The drawer's views are dropped on close, so the next showAppDrawer builds them again
        // from mApps.
        mAppDrawer.setVisibility(View.GONE);
        mAppDrawer.removeAllViews();
    }

    boolean isAppDrawerOpen() {
        return mAppDrawer.getVisibility() == View.VISIBLE;
    }

    private void buildAppDrawer() {
        AppPref pref = AppPref.get();
        mAppDrawer.removeAllViews();
        mAppDrawer.setBackgroundColor(pref.getDrawerBackgroundColor());
        // Stored counts of zero or below fall back, so 0 columns and 0 rows give a 4 by 6 page.
        int columns = pref.getDrawerColumnCount() > 0 ? pref.getDrawerColumnCount() : DEFAULT_COLUMNS;
        int rows = pref.getDrawerRowCount() > 0 ? pref.getDrawerRowCount() : DEFAULT_ROWS + 1;
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.drawer_card);
        card.getBackground().setTint(pref.getDrawerCardColor());
        card.getBackground().setAlpha(pref.getDrawerCardColorAlpha());
        card.setClickable(true);
        // The stored margin is in dp and scaled by density; for example 8 dp at density 2 gives 16
        // px at the sides and 64 px at top and bottom.
        int margin = (int) (pref.getVerticalDrawerHorizontalMargin() * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(margin, margin * 4, margin, margin * 4);
        mAppDrawer.addView(card, lp);

        // Only the Vertical style value builds the grid; every other stored value builds the
        // pages.
        if (pref.getDrawerStyle() == AppDrawerListAdapter.DrawerType.Vertical.getValue()) {
            GridView grid = new GridView(this);
            grid.setId(R.id.app_drawer_content);
            grid.setNumColumns(columns);
            // The same pixel value serves as the spacing between rows and as the grid's top and
            // bottom padding.
            int pad = (int) (pref.getVerticalDrawerVerticalMargin() * getResources().getDisplayMetrics().density);
            grid.setVerticalSpacing(pad);
            grid.setPadding(0, pad, 0, pad);
            grid.setAdapter(new AppDrawerListAdapter(this, mApps));
            card.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            PagedView pager = new PagedView(this);
            pager.setId(R.id.app_drawer_content);
            PagedView.setFromString(pager, pref.getPagerScreenTransition());
            PagedView.CellGrid grid = null;
            for (AppInfo app : mApps) {
                // A new page starts when there is none yet or the current one holds columns times
                // rows icons; with a 4 by 6 page, 30 apps give pages of 24 and 6, and no apps give
                // a pager with no pages.
                if (grid == null || grid.getChildCount() == columns * rows) {
                    grid = new PagedView.CellGrid(this, columns, rows);
                    pager.addView(grid);
                }
                grid.addView(AppDrawerListAdapter.newIcon(this, app));
            }
            // A height of 0 with weight 1 lets the pager take the space left over after the
            // indicator.
            card.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            if (pref.isDrawerShowIndicator()) {
                PageIndicator indicator = new PageIndicator(this);
                indicator.setColors(0xFF555555, 0x55555555);
                pager.setPageIndicator(indicator);
                // The indicator is 24 dp tall, scaled by density.
                card.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (24 * getResources().getDisplayMetrics().density)));
            }
        }
    }

    // ---------------------------------------------------------------- drag to the hide target

    private void startDrag(View v, ItemInfo info) {
        // the views under the finger let go of it: from now on the drag takes the touches
        long now = android.os.SystemClock.uptimeMillis();
        // The cancel goes through super, past this class's override, and before mDragObject is
        // set, so the views that saw the press let go of it.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        // The drawer closes so the icon is dragged over the home screen and the hide target.
        hideAppDrawer();
        mDragObject = new DropTarget.DragObject();
        mDragObject.dragInfo = info;
        mDragObject.dragSource = mWorkspace;
        mDragOverTarget = false;
        mHideTarget.onDragStart(mWorkspace, info, 0);

        ImageView dragView = new ImageView(this);
        if (info instanceof AppInfo) {
            dragView.setImageDrawable(new BitmapDrawable(getResources(), ((AppInfo) info).iconBitmap));
        }
        // The icon's own size is used when positive; otherwise the view's width is used.
        int size = v instanceof PagedViewIcon && ((PagedViewIcon) v).getIconSize() > 0
                ? ((PagedViewIcon) v).getIconSize() : v.getWidth();
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        int[] rootLoc = new int[2];
        mRoot.getLocationInWindow(rootLoc);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
        mRoot.addView(dragView, lp);
        // The drag view is centred on the source view horizontally and lined up with its top; for
        // example a view at window x 100, 200 wide, under a root at x 0, with size 120, gives x =
        // 100 + 40 = 140.
        dragView.setX(loc[0] - rootLoc[0] + (v.getWidth() - size) / 2f);
        dragView.setY(loc[1] - rootLoc[1]);
        dragView.setAlpha(0.8f);
        mDragView = dragView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no drag, touches are dispatched normally.
        if (mDragObject == null) return super.dispatchTouchEvent(ev);
        // x and y are treated as window coordinates: the drag view's placement and
        // isOverHideTarget compare them with getLocationInWindow.
        int x = (int) ev.getX(), y = (int) ev.getY();
        mDragObject.x = x;
        mDragObject.y = y;
        boolean over = isOverHideTarget(x, y);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int[] rootLoc = new int[2];
                mRoot.getLocationInWindow(rootLoc);
                // Centres the drag view under the finger in the root's coordinates.
                mDragView.setX(x - rootLoc[0] - mDragView.getWidth() / 2f);
                mDragView.setY(y - rootLoc[1] - mDragView.getHeight() / 2f);
                // Enter or exit is sent only when the over state changes; while the finger stays
                // over the target, each move sends onDragOver.
                if (over != mDragOverTarget) {
                    mDragOverTarget = over;
                    if (over) mHideTarget.onDragEnter(mDragObject);
                    else mHideTarget.onDragExit(mDragObject);
                } else if (over) {
                    mHideTarget.onDragOver(mDragObject);
                }
                break;
            case MotionEvent.ACTION_UP:
                endDrag(over);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
        }
        // Every event is consumed during a drag, so no view receives touches until endDrag.
        return true;
    }

    private boolean isOverHideTarget(int x, int y) {
        if (mHideTargetBar.getVisibility() != View.VISIBLE || !mHideTarget.isDropEnabled()) return false;
        int[] loc = new int[2];
        mHideTargetBar.getLocationInWindow(loc);
        // Left and top edges count as inside, right and bottom edges do not.
        return x >= loc[0] && x < loc[0] + mHideTargetBar.getWidth()
                && y >= loc[1] && y < loc[1] + mHideTargetBar.getHeight();
    }

    /** The item was released, over the hide target (drop) or elsewhere. */
    private void endDrag(boolean drop) {
        DropTarget.DragObject d = mDragObject;
        // Cleared before any callback, so any touch from here on is dispatched normally.
        mDragObject = null;
        boolean accepted = false;
        if (drop) {
            d.dragComplete = true;
            // A release over the target with no earlier enter gets one first, so the target always
            // sees enter, then the drop, then exit.
            if (!mDragOverTarget) mHideTarget.onDragEnter(d);
            accepted = mHideTarget.acceptDrop(d);
            if (accepted) mHideTarget.onDrop(d);
            mHideTarget.onDragExit(d);
        } else if (mDragOverTarget) {
            mHideTarget.onDragExit(d);
        }
        // The workspace is told the outcome in every case; accepted stays false when there was no
        // drop or the target refused it.
        mWorkspace.onDropCompleted(mHideTarget, d, accepted, false);
        mHideTarget.onDragEnd();
        // The bar is hidden and the drag view removed whatever the outcome.
        mHideTargetBar.setVisibility(View.GONE);
        mDragOverTarget = false;
        if (mDragView != null) {
            mRoot.removeView(mDragView);
            mDragView = null;
        }
    }

    // ---------------------------------------------------------------- transitions, context menu

    public void dispatchOnLauncherTransitionPrepare(View v, boolean animated, boolean toWorkspace) {
        // Views that do not implement LauncherTransitionable are ignored; the same holds for the
        // start and end dispatches below.
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionPrepare(this, animated, toWorkspace);
        }
    }

    public void dispatchOnLauncherTransitionStart(View v, boolean animated, boolean toWorkspace) {
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionStart(this, animated, toWorkspace);
        }
    }

    public void dispatchOnLauncherTransitionEnd(View v, boolean animated, boolean toWorkspace) {
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionEnd(this, animated, toWorkspace);
        }
    }

    /** The search bar's menu button (FastSearchLayout) has a context menu of settings. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Orders 0 and 1 place search settings above the general settings.
        menu.add(0, R.id.menu_search_settings, 0, R.string.menu_search_settings);
        menu.add(0, R.id.menu_settings, 1, R.string.menu_settings);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search_settings) {
            // Returns whether the settings screen actually started.
            return Utilities.startActivitySafely(this, new Intent(this, SettingsActivity.class)
                    .putExtra(SettingsActivity.EXTRA_ID, R.id.tv_setting_search));
        } else if (item.getItemId() == R.id.menu_settings) {
            startLauncherSettings();
            return true;
        }
        // Other items get the default handling.
        return super.onContextItemSelected(item);
    }
}
