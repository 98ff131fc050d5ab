/*
 * A full-screen search overlay that connects a text box to background searchers and shows their
 * output in two lists: recent items in a grid and query results in a vertical list. setup must run
 * once after inflation to create the adapters, register a receiver for loading broadcasts and
 * attach a text watcher. Every text change cancels the running searcher and starts a history
 * search for empty text or a query search otherwise. showLayout and hideLayout fade the view,
 * animate the system bar colors and call onInit or onStop. The ad container is filled on each show
 * and emptied on hide and destroy.
 */
package indian.plusone.phone.launcher.fastsearch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.OverlayLayout;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.activities.SettingsActivity;
import indian.plusone.phone.launcher.fastsearch.provider.AppProvider;
import indian.plusone.phone.launcher.fastsearch.provider.QueryInterface;
import indian.plusone.phone.launcher.fastsearch.provider.Results;
import indian.plusone.phone.launcher.fastsearch.provider.Searchers;
import indian.plusone.phone.launcher.fastsearch.ui.BlockableListView;
import indian.plusone.phone.launcher.fastsearch.ui.KeyboardScrollHider;
import indian.plusone.phone.launcher.fastsearch.utils.CameraUtils;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;
import indian.plusone.phone.launcher.feed.HotSearchLayout;
import indian.plusone.phone.launcher.permission.PermissionLayout;
import indian.plusone.phone.launcher.pref.SearchPref;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.wallutils.BlurWallpaperLayout;
import indian.plusone.phone.launcher.wizard.NativeAdHelper;

import java.util.ArrayList;

public class FastSearchLayout extends OverlayLayout implements QueryInterface, KeyboardScrollHider.KeyboardHandler, View.OnTouchListener {

    /**
     * Broadcast actions handled by the receiver built in setup: START_LOAD turns the loader on,
     * LOAD_OVER reruns the current query and FULL_LOAD_OVER turns the loader off.
     */
    public static final String LOAD_OVER = "indian.plusone.phone.launcher.search.LOAD_OVER";
    public static final String FULL_LOAD_OVER = "indian.plusone.phone.launcher.search.FULL_LOAD_OVER";
    public static final String START_LOAD = "indian.plusone.phone.launcher.search.START_LOAD";
    /**
     * setup uses INPUT_TYPE_WORKAROUND when the keyboard workaround preference is enabled and
     * INPUT_TYPE_STANDARD otherwise.
     */
    private static final int INPUT_TYPE_STANDARD = 589825;
    private static final int INPUT_TYPE_WORKAROUND = 32913;
    public HistoryResultAdapter mHistoryAdapter;
    public LauncherActivity mLauncher;
    public SearchResultAdapter mAdapter;
    /**
     * Opens settings with the search section id as an extra, and does nothing until setup has
     * stored the launcher.
     */
    private View.OnClickListener mMenuListener = view -> {
        if (mLauncher == null) return;
        Utilities.startActivitySafely(mLauncher, new Intent(mLauncher, SettingsActivity.class).putExtra(SettingsActivity.EXTRA_ID, R.id.tv_setting_search));
    };
    private RecyclerView mList, mHistoryList;
    private EditText mSearchEditText;
    /**
     * The running searcher. updateRecords cancels it before replacing it, and resetTask sets it to
     * null.
     */
    private Searchers.BaseSearcher searcher;
    private View cleanBtn, voiceBtn, listContainer, listEmpty, mMenuButton;
    private TextView cancelOrSearch;
    private BroadcastReceiver mReceiver;
    /**
     * Set by the START_LOAD and FULL_LOAD_OVER broadcasts, and read by updateRecords to choose the
     * hint shown for an empty query.
     */
    private boolean isLoading = false;
    /**
     * Read from the "first_search" preference in setup and cleared when the user accepts the
     * permission dialog, which stops the dialog from reappearing until setup runs again.
     */
    private boolean searchPerm = true;
    private boolean adShowing = false;
    private HotSearchLayout mHotSearchLayout;
    /**
     * onInit posts this several times. The visibility check keeps a late retry from raising the
     * keyboard after the overlay has been hidden.
     */
    private final Runnable displayKeyboardRunnable = () -> {
        if (isVisible()) {
            showKeyboard();
        }
    };
    /**
     * onHidden posts this. It only acts while the overlay is still not visible, so reopening
     * quickly does not lose the keyboard.
     */
    private final Runnable hideKeyboardRunnable = () -> {
        if (getVisibility() != View.VISIBLE) {
            hideKeyboard();
        }
    };

    public FastSearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FastSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastSearchLayout(Context context) {
        super(context);
    }

    //region Lifecycle
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only finds child views and wires the handlers that need no launcher. Everything that
        // depends on the activity waits for setup.
        mHotSearchLayout = findViewById(R.id.hot_search_layout);

        mList = findViewById(android.R.id.list);
        mHistoryList = findViewById(R.id.history_search_list);
        listContainer = findViewById(R.id.search_layout_result_container);
        listEmpty = findViewById(R.id.main_empty);
        mMenuButton = findViewById(R.id.menu_btn_search_bar);
        mSearchEditText = findViewById(R.id.edit_search_input);
        cleanBtn = findViewById(R.id.search_webview_clear_btn);
        voiceBtn = findViewById(R.id.search_voice_btn);
        cancelOrSearch = findViewById(R.id.search_or_cancel_button);
        cancelOrSearch.setVisibility(VISIBLE);
        // The keyboard is closed before the hide animation starts.
        cancelOrSearch.setOnClickListener(view -> {
            hideKeyboard();
            hide(null);
        });

        // Clearing the text fires the text watcher, which switches the lists back to the history
        // search.
        findViewById(R.id.search_webview_clear_btn).setOnClickListener(view -> mSearchEditText.setText(""));

        mMenuButton.setOnClickListener(mMenuListener);
    }
    //endregion

    public void initialize(LauncherActivity launcher) {
        // setup assigns mLauncher, so only the first call to initialize does any work.
        if (mLauncher == null) {
            setup(launcher);
        }
    }

    public void setup(LauncherActivity launcher) {
        mLauncher = launcher;
        mHotSearchLayout.create(launcher);
        voiceBtn.setOnClickListener(view -> mLauncher.startVoice());
        searchPerm = SearchPref.get(mLauncher).getBool("first_search", true);

        ((BlurWallpaperLayout) findViewById(R.id.blur_layout_search)).setAlphaColor();


        IntentFilter filter = new IntentFilter();
        filter.addAction(START_LOAD);
        filter.addAction(LOAD_OVER);
        filter.addAction(FULL_LOAD_OVER);


        // Unregistering the old receiver stops a repeated setup from leaving two receivers
        // registered. Errors are ignored because the receiver may not be registered yet.
        if (mReceiver != null) {
            try {
                mLauncher.unregisterReceiver(mReceiver);
            } catch (Exception e) {
            }
        }

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() == null) return;
                // Reruns the current query, so results appear as soon as a partial load finishes.
                if (intent.getAction().equalsIgnoreCase(LOAD_OVER)) {
                    updateRecords(mSearchEditText.getText().toString());
                } else if (intent.getAction().equalsIgnoreCase(FULL_LOAD_OVER)) {
                    isLoading = false;
                    displayLoader(false);
                } else if (intent.getAction().equalsIgnoreCase(START_LOAD)) {
                    isLoading = true;
                    displayLoader(true);
                }
            }
        };
        if (mLauncher == null) return;
        ThemeUtilities.register(mLauncher, mReceiver, filter);

        SearchDataUtils.initInstance(launcher);

        mAdapter = new SearchResultAdapter(this, this, new ArrayList<>());
        // The history adapter gets its own callbacks. A launch from it only hides the keyboard and
        // leaves the query as it is, and size changes are ignored.
        mHistoryAdapter = new HistoryResultAdapter(this, new QueryInterface() {

            @Override
            public void launchOccurred(int mode, Results.Result app) {
                hideKeyboard();
            }

            @Override
            public void resetTask() {
                searcher = null;
            }

            @Override
            public LauncherActivity getLauncher() {
                return mLauncher;
            }

            @Override
            public void updateHistory(boolean mode) {
                try {
                    ((TextView) findViewById(R.id.text_recent_search)).
                            setText(mode ? R.string.po_search_header_recent_apps : R.string.po_search_header_search_apps);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void itemSizeChanged(int size) {
            }
        }, new ArrayList<>());

        mList.setLayoutManager(new LinearLayoutManager(mLauncher));
        // History items are laid out in a four-column vertical grid, while query results use a
        // plain vertical list.
        mHistoryList.setLayoutManager(new GridLayoutManager(mLauncher, 4, LinearLayoutManager.VERTICAL, false));
        mList.setAdapter(mAdapter);
        mHistoryList.setAdapter(mHistoryAdapter);

        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting a character edits the text again, which runs the watcher again. Each
                // leading space is therefore removed in turn, so "  ab" ends up as "ab".
                if (s.length() > 0 && s.charAt(0) == ' ') s.delete(0, 1);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change reruns the search and switches between the voice and clear buttons.
                String text = s.toString();
                updateRecords(text);
                displayClearOnInput();
            }
        });
        // Any editor action, such as pressing enter, only closes the keyboard. Returning true
        // consumes the action.
        mSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
            hideKeyboard();
            return true;
        });

        mSearchEditText.setOnTouchListener(this);

        mLauncher.registerForContextMenu(mMenuButton);
        mList.setLongClickable(true);

        new KeyboardScrollHider(this, (BlockableListView) mList,
                findViewById(R.id.listEdgeEffect)).start();

        // The input type is fixed once here from the preference and is not checked again on later
        // shows.
        boolean shouldWorkaround = SearchPref.get().isEnabledKeyboardWorkaround();

        mSearchEditText.setInputType(shouldWorkaround ? INPUT_TYPE_WORKAROUND : INPUT_TYPE_STANDARD);

        // Sets the starting button state to match whatever text the box already holds.
        displayClearOnInput();
    }

    /**
     * Runs after every show. It loads the ad first, then asks for search permission unless
     * "first_search_never" is set. Allow clears searchPerm and requests the permission. Later does
     * nothing, so the dialog returns on the next show. Don't ask stores "first_search_never".
     */
    private void configureFirstRun() {
        startAd();
        if (SearchPref.get().getBool("first_search_never", false)) {
            return;
        }
        if (searchPerm && !PermissionLayout.hasSearchPermission(mLauncher)) {
            AlertDialog dialog = new AlertDialog.Builder(mLauncher)
                    .setTitle("Need Permissions")
                    .setMessage("Allow permissions to enable search your contacts," +
                            "Phone Number etc")
                    .setPositiveButton(R.string.po_btn_allow, (d, i) -> {
                        searchPerm = false;
                        PermissionLayout.requestSearchPermission(mLauncher);
                    }).setNegativeButton(R.string.po_btn_later, (d, w) -> {
                    }).setNeutralButton(R.string.po_btn_dontask, (d, f) -> {
                        SearchPref.get().setBool("first_search_never", true);
                    })
                    .create();
            dialog.show();
        }
    }

    public void onResume() {
        // Only refreshes when the overlay is on screen, so a resume behind a hidden overlay does
        // no search work.
        if (getVisibility() == View.VISIBLE) onInit();
    }


    private void onInit() {
        ((BlurWallpaperLayout) findViewById(R.id.blur_layout_search)).setAlphaColor();
        //Start loading all the apps
        SearchDataUtils.get(mLauncher).reInitIfNot(mLauncher);
        // Refresh the results for the current query
        updateRecords(mSearchEditText.getText().toString());
        displayClearOnInput();
        mHotSearchLayout.bind();

        //Display keyboard only once the app provider has loaded
        AppProvider provider = SearchDataUtils.get(mLauncher).getAppProvider();

        // The keyboard is only changed once the app provider reports it has loaded. Before that,
        // the keyboard is left in its current state.
        if (provider != null && provider.isLoaded()) {
            if (SearchPref.get().displayKeyboardOnStart()) {
                showKeyboard();
                // retry showing the keyboard after short delays
                new Handler().postDelayed(displayKeyboardRunnable, 10);
                // Each delayed retry checks visibility again through displayKeyboardRunnable, so
                // retries that arrive after the overlay closes do nothing.
                new Handler().postDelayed(displayKeyboardRunnable, 100);
                new Handler().postDelayed(displayKeyboardRunnable, 500);
            } else
                hideKeyboard();
        }
    }

    public void onDestroy() {
        // A failure here is swallowed, so the ad and the camera are still released below.
        try {
            SearchDataUtils.get(mLauncher).disconnectAll();
            mLauncher.unregisterReceiver(mReceiver);
            mReceiver = null;
        } catch (Exception e) {
        }
        destroyAd();
        CameraUtils.getCameraHandler().releaseCamera();
    }

    public void onPause() {
        // The camera is released only if the overlay was showing when the activity paused.
        if (getVisibility() == View.VISIBLE) CameraUtils.getCameraHandler().releaseCamera();
    }

    public void onStop() {
        if (getVisibility() == View.VISIBLE) {
            // Clearing the query runs the text watcher, so the next show starts from the history
            // search.
            mSearchEditText.setText("");
            CameraUtils.getCameraHandler().releaseCamera();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Always returns true, which consumes every touch on the search box and skips its default
        // touch handling. Focus and the keyboard come from showKeyboard instead.
        if (view.getId() == mSearchEditText.getId()) {
            if (isVisible()) {
                showKeyboard();
            }
        }
        return true;
    }

    //region Utils
    private void displayClearOnInput() {
        // The voice and clear buttons are never shown together: empty text shows voice, any text
        // shows clear.
        if (mSearchEditText.getText().length() > 0) {
            voiceBtn.setVisibility(GONE);
            cleanBtn.setVisibility(VISIBLE);
        } else {
            voiceBtn.setVisibility(VISIBLE);
            cleanBtn.setVisibility(GONE);
        }
    }

    private void displayLoader(Boolean display) {
        final View loaderBar = findViewById(R.id.loaderBar);
        final View clearBtn = findViewById(R.id.search_webview_clear_btn);
        int longAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);
        // When loading ends, the clear button fades in and the loader fades out. After the fade
        // the loader's alpha is reset to 1, so it is opaque the next time it appears, and
        // displayClearOnInput picks the correct button for the current text.
        if (!display) {
            mSearchEditText.setHint(R.string.po_search_hint);
            clearBtn.setVisibility(VISIBLE);
            clearBtn.setAlpha(0f);
            clearBtn.animate().alpha(1f).setDuration(longAnimTime).setListener(null);
            loaderBar.animate().alpha(0f).setDuration(longAnimTime).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loaderBar.setVisibility(GONE);
                    loaderBar.setAlpha(1f);
                    displayClearOnInput();
                }
            });

        } else {
            // While loading, both input buttons are hidden and the hint shows the wait message.
            mSearchEditText.setHint(R.string.po_loading_please_wait);
            clearBtn.setVisibility(INVISIBLE);
            loaderBar.setAlpha(1f);
            voiceBtn.setVisibility(GONE);
            cleanBtn.setVisibility(GONE);
            loaderBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
    //endregion

    //region Search
    public void updateRecords() {
        updateRecords(mSearchEditText.getText().toString());
    }

    private void updateRecords(String match) {
        // Cancelling first stops an older, slower search from delivering results after the newer
        // one.
        if (searcher != null) {
            searcher.cancel(true);
        }

        // Empty text runs the history searcher, and itemSizeChanged(0) hides the results container
        // until results arrive.
        if (match.isEmpty()) {
            mList.setVerticalScrollBarEnabled(true);
            mSearchEditText.setHint(isLoading ? R.string.po_loading_please_wait : R.string.po_search_apps_hint);
            searcher = new Searchers.HistorySearcher(this, mHistoryAdapter);
            itemSizeChanged(0);
        } else {
            searcher = new Searchers.QuerySearcher(this, mAdapter, match);
        }
        searcher.execute();
    }

    @Override
    public void updateHistory(boolean mode) {
        try {
            ((TextView) findViewById(R.id.text_recent_search)).setText(mode ? R.string.po_search_header_search_apps : R.string.po_search_header_recent_apps);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void launchOccurred(int mode, Results.Result app) {
        // Clear the query after a launch
        if (!mSearchEditText.getText().toString().equals("")) {
            mSearchEditText.setText("");
            hideKeyboard();
        }
    }
    //endregion

    //region Keyboard
    @Override
    public void showKeyboard() {
        // Focus is requested before showSoftInput, because the input method shows for the focused
        // view. The cancel button appears together with the keyboard.
        if (mLauncher != null && mSearchEditText != null) {
            mSearchEditText.requestFocus();
            try {
                InputMethodManager mgr = (InputMethodManager) mLauncher.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception ignored) {
            }

            cancelOrSearch.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideKeyboard() {
        if (mLauncher == null) return;
        // If there is no search box, the activity's focused view supplies the window token
        // instead.
        View view = mSearchEditText != null ? mSearchEditText : mLauncher.getCurrentFocus();
        if (view != null) {
            try {
                InputMethodManager systemService = (InputMethodManager) mLauncher.getSystemService(Context.INPUT_METHOD_SERVICE);
                systemService.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception ignored) {
            }

            // Removing focus here pairs with requestFocus in showKeyboard, so the next touch can
            // raise the keyboard again.
            cancelOrSearch.setVisibility(GONE);
            mSearchEditText.clearFocus();
        }
    }
    //endregion

    //region Layout
    private void updateStatusBarColor(int color) {
        // 300 ms matches the fade duration used by showLayout and hideLayout.
        updateStatusBarColor(color, 300);
    }

    @SuppressLint("NewApi")
    private void updateStatusBarColor(int color, int time) {
        if (Utilities.isLlpOrAbove() && mLauncher != null) {
            Window window = mLauncher.getWindow();
            // ArgbEvaluator blends each color channel separately, instead of counting through the
            // packed int values between the two colors.
            ObjectAnimator statusBarColorAnim = ObjectAnimator.ofInt(window, "statusBarColor", window.getStatusBarColor(), color);
            statusBarColorAnim.setEvaluator(new ArgbEvaluator());
            statusBarColorAnim.setDuration(time);
            statusBarColorAnim.start();
            // A non-zero status color sets the navigation bar to black. Zero sets it to 0x01000000
            // on Android Q and later and to 0 on earlier versions. showLayout passes 0x35FFFFFF,
            // which gives black, and hideLayout passes 0.
            int navigationColor = color != 0 ? Color.BLACK : Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0x01000000 : 0;
            ObjectAnimator navigationBarColor = ObjectAnimator.ofInt(window, "navigationBarColor", window.getNavigationBarColor(), navigationColor);
            navigationBarColor.setEvaluator(new ArgbEvaluator());
            navigationBarColor.setDuration(time);
            navigationBarColor.start();
        }
    }

    @Override
    public void itemSizeChanged(int size) {
        // No results hides the container completely and shows the empty view. Otherwise the empty
        // view becomes INVISIBLE, so it still keeps its layout space.
        if (size == 0) {
            listContainer.setVisibility(View.GONE);
            listEmpty.setVisibility(View.VISIBLE);
        } else {
            listContainer.setVisibility(View.VISIBLE);
            listEmpty.setVisibility(View.INVISIBLE);
        }
    }
    //endregion

    //region Overlay Layout
    @Override
    protected void hideLayout(Runnable start, final Runnable end) {
        // An already-hidden overlay returns at once, and in that case the end runnable is never
        // run.
        if (getVisibility() != View.VISIBLE) return;

        destroyAd();

        updateStatusBarColor(0);

        ValueAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);

        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the fade, onStop clears the query while the view is still visible, because
                // onStop does nothing once the view is GONE. When end is given it runs instead of
                // onHidden, so the delayed keyboard hiding only happens without end.
                onStop();
                setVisibility(GONE);
                if (end != null) end.run();
                else onHidden();
            }
        });
        anim.start();
    }

    @Override
    protected void showLayout(boolean animated, Runnable end) {
        // The view is made visible first so that the fade-in can be seen.
        setVisibility(View.VISIBLE);

        if (animated) {
            updateStatusBarColor(0x35FFFFFF);

            ValueAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            fadeIn.setDuration(300);
            fadeIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setVisibility(View.VISIBLE);
                    setAlpha(1);
                    // onInit runs only after the fade ends, so loading the data and showing the
                    // keyboard wait until the overlay is fully opaque.
                    onInit();
                    bringToFront();
                    if (end != null) {
                        end.run();
                    }

                    configureFirstRun();
                }
            });
            fadeIn.start();
        } else {
            // Without animation the same steps run at once: bar colors, full alpha, onInit,
            // bringToFront, end, then configureFirstRun.
            updateStatusBarColor(0x35FFFFFF);
            setAlpha(1f);
            onInit();
            bringToFront();

            if (end != null) {
                end.run();
            }
            configureFirstRun();
        }
    }

    /**
     * If the overlay is hidden, it starts the animated show. Setting the text then fires the
     * watcher, so the search starts while the fade-in is still running.
     */
    public void search(String query) {
        // Set everything up first
        if (!isVisible()) {
            show(true);
        }
        mSearchEditText.setText(query);
    }

    @Override
    protected void onHidden() {
        // The keyboard is hidden after 10, 100 and 500 ms, and each attempt is skipped if the
        // overlay has become visible again.
        new Handler().postDelayed(hideKeyboardRunnable, 10);
        new Handler().postDelayed(hideKeyboardRunnable, 100);
        new Handler().postDelayed(hideKeyboardRunnable, 500);

        // Resets the alpha that hideLayout faded to 0, so the next non-animated show starts
        // opaque.
        setAlpha(1f);
        setVisibility(GONE);
    }
    //endregion

    //region Ads
    protected void destroyAd() {
        adShowing = false;
        FrameLayout container = findViewById(R.id.rectangle_container);
        if (container != null) {
            container.removeAllViews();
        }
        // The helper is called even when the container is missing, so it receives null in that
        // case.
        NativeAdHelper.destroyNative2(container);
    }

    private void startAd() {
        // Returns without loading anything, and leaves adShowing unchanged, when ads are disabled
        // for the app.
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) return;
        FrameLayout container = findViewById(R.id.rectangle_container);
        NativeAdHelper.loadNativeAd2(mLauncher, container);
        adShowing = true;
    }

    @Override
    public LauncherActivity getLauncher() {
        return mLauncher;
    }

    @Override
    public void resetTask() {
        // Clearing the field means the next updateRecords has no searcher to cancel.
        searcher = null;
    }
    //endregion
}
