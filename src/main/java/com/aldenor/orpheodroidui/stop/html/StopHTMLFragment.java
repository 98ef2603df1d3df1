/*
 * Shows a tour stop's content in a WebView. When the stop has the url_open_external_browser
 * property, it instead closes the screen and hands the stop's URL to another app. Strings and
 * flags read from the arguments in onCreate seed url, title and html; onViewCreated fills gaps
 * from the stop's properties, picks a background color and calls loadWebView, which prefers url
 * over html. A WebViewClient routes link taps: web links go to another app unless internal
 * navigation is enabled, and tel and mailto links become dial and send intents. Optional
 * accessibility buttons toggle a dark mode through a page script and step the WebView text zoom
 * between bounds set in resources.
 */
package com.aldenor.orpheodroidui.stop.html;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.OrpheoApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidutils.ResourceUtils;
import com.aldenor.orpheodroidutils.StringFormat;

/**
 * This fragment is used to show html content.
 */
public class StopHTMLFragment extends StopFragment {

    /**
     * Argument keys read in onCreate. The URL, title and HTML values are strings; the two ENABLE
     * flags are booleans that stay false when absent.
     */
    public static final String ARG_URL = "ARG_URL";
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_HTML = "ARG_HTML";
    public static final String ARG_ENABLE_ACCESSIBILITY = "ARG_ENABLE_ACCESSIBILITY";
    public static final String ARG_ENABLE_INTERNAL_NAVIGATION = "ARG_ENABLE_INTERNAL_NAVIGATION";
    /**
     * Theme key for the background of the two text-size buttons, which falls back to black when
     * the theme lacks it.
     */
    public static final String THEME_KEY_ACCESSIBILITY_BG_COLOR = "theme_player_transcription_accessibility_bg_color";
    /**
     * These two colors swap roles on the dark-mode button: its background is black while dark mode
     * is off and white while on, and its text is the opposite.
     */
    public static final int COLOR_DARK_BG = Color.BLACK;
    public static final int COLOR_DARK_TXT = Color.WHITE;

    protected String title;
    protected String url;
    protected String html;

    /**
     * Set from the keycode or poi_keycode property in onViewCreated; when several match, the last
     * one wins.
     */
    protected String keycode;

    /**
     * Comes from the stop's poi_bg_color property, else the theme color, else the html_bg
     * resource. It is painted on mBackground, which shows through the transparent WebView.
     */
    protected Integer bgColor;
    /**
     * Starts false on each new instance and is flipped only by onSwitchColorClicked.
     */
    private boolean darkModeEnabled = false;

    private boolean enableAccessibilityControls = false;

    /**
     * When true, http and https links load inside the WebView instead of going to another app.
     */
    private boolean enableInternalNavigation = false;

    protected WebView mWebview;
    protected ImageView mBackground;

    /**
     * Bounds and step for WebView text zoom, a percentage, read from integer resources in
     * onCreate.
     */
    protected int maxTextZoom;
    protected int minTextZoom;
    protected int textZoomStep;

    protected Button btnAccessibilityDarkMode;
    protected Button btnAccessibilityIncreaseTxt;
    protected Button btnAccessibilityDecreaseTxt;


    public StopHTMLFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, all three strings stay null and both flags stay false, but
        // onViewCreated may still fill url and html from the stop's properties.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            title = getArguments().getString(ARG_TITLE);
            html = getArguments().getString(ARG_HTML);
            enableAccessibilityControls = getArguments().getBoolean(ARG_ENABLE_ACCESSIBILITY);
            enableInternalNavigation = getArguments().getBoolean(ARG_ENABLE_INTERNAL_NAVIGATION);
        }

        maxTextZoom = getResources().getInteger(R.integer.stop_html_max_text_zoom);
        minTextZoom = getResources().getInteger(R.integer.stop_html_min_text_zoom);
        textZoomStep = getResources().getInteger(R.integer.stop_html_text_zoom_step);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // In this branch url_android is preferred over url and the activity is finished first.
        // Returning null builds no view, so onViewCreated does not run and mWebview stays null.
        if (TourMLManager.getInstance().isProperty(mStop, "url_open_external_browser")) {

            String androidUrl = TourMLManager.getInstance().getProperty(mStop, "url_android");

            if (androidUrl == null) {
                androidUrl = TourMLManager.getInstance().getProperty(mStop, "url");
            }
            //Close this screen before opening the external browser
            finishActivity();

            // With no URL, or no app to open it, the screen just closes.
            if (androidUrl != null) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(androidUrl));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        View rootView = inflater.inflate(R.layout.stop_html, container, false);

        mWebview = rootView.findViewById(R.id.stop_html_webview);

        mBackground = rootView.findViewById(R.id.stop_html_background_imageview);

        btnAccessibilityDarkMode = rootView.findViewById(R.id.stop_html_btn_switch_color);
        btnAccessibilityDarkMode.setOnClickListener((view) -> onSwitchColorClicked());
        // The dark-mode button's starting color follows darkModeEnabled, so it is black while dark
        // mode is off.
        setAccessibilityBtnBackgroundColor(btnAccessibilityDarkMode, darkModeEnabled ? COLOR_DARK_TXT : COLOR_DARK_BG);

        int accessibilityBgColor = ThemeManager.getInstance().getColor(THEME_KEY_ACCESSIBILITY_BG_COLOR, Color.BLACK);

        btnAccessibilityIncreaseTxt = rootView.findViewById(R.id.stop_html_btn_increase_text);
        btnAccessibilityIncreaseTxt.setOnClickListener((view) -> onIncreaseTextClicked());
        setAccessibilityBtnBackgroundColor(btnAccessibilityIncreaseTxt, accessibilityBgColor);

        btnAccessibilityDecreaseTxt = rootView.findViewById(R.id.stop_html_btn_decrease_text);
        btnAccessibilityDecreaseTxt.setOnClickListener((view) -> onDecreaseTextClicked());
        setAccessibilityBtnBackgroundColor(btnAccessibilityDecreaseTxt, accessibilityBgColor);

        // Unless ARG_ENABLE_ACCESSIBILITY was true, the whole accessibility bar is hidden and
        // takes no space.
        rootView.findViewById(R.id.stop_html_layout_accessibility).setVisibility(enableAccessibilityControls ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (stopActivityListener != null) {
            // The action bar's back button first walks back through the WebView history and
            // finishes the activity only when there is no page to return to.
            stopActivityListener.getOrpheoActionBar().setOnClickBackListener(v -> {
                if (mWebview != null && mWebview.canGoBack()) {
                    mWebview.goBack();
                } else {
                    finishActivity();
                }
            });
        }

        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the link itself, and false lets it
                // load in place. For example, an https link with internal navigation off opens
                // through ACTION_VIEW; with it on, the link reaches return false and loads inside
                // the page.
                if ((url.startsWith("http:") || url.startsWith("https:")) && !enableInternalNavigation) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startNextActivity(i);
                    return true;

                } else if (url.startsWith("tel:")) {

                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startNextActivity(intent);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // The mailto link is split into recipient, body, subject and cc for a send
                    // intent typed message/rfc822. The CC extra is null when the link has no cc.
                    MailTo mt = MailTo.parse(url);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    intent.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
                    intent.setType("message/rfc822");

                    startNextActivity(intent);
                    return true;
                }

                return false;
            }
        });

        // JavaScript must stay enabled because onSwitchColorClicked calls the page's
        // toggleDarkMode function.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(false);

        mWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        DataFilesPersistence persistence = new DataFilesPersistence(view.getContext());

        String backgroundImageUri = ThemeManager.getInstance().getAssetUri("theme_html_bg_image");

        // The themed background image is drawn only when the accessibility controls are off.
        if (!enableAccessibilityControls && backgroundImageUri != null)
            AssetPresenter.INSTANCE.loadBitmapInto(persistence, backgroundImageUri, mBackground);

        // Property names are compared without regard to case. A description-like property fills
        // html only when no ARG_HTML was given, so the first non-null match wins. Any url or
        // url_android property with a value overwrites url, even one from the arguments, so the
        // last such property wins.
        if (mStop != null && mStop.getPropertySet() != null && mStop.getPropertySet().getList() != null)
            for (Property p : mStop.getPropertySet().getList()) {
                if (p.getName().equalsIgnoreCase("html")
                        || p.getName().equalsIgnoreCase("description")
                        || p.getName().equalsIgnoreCase("poi_description")
                        || p.getName().equalsIgnoreCase("audio_description")
                        || p.getName().equalsIgnoreCase("video_description")
                        || p.getName().equalsIgnoreCase("html_description")) {
                    if (html == null)
                        html = p.getProperty();
                } else if (p.getName().equalsIgnoreCase("keycode") || p.getName().equalsIgnoreCase("poi_keycode")) {
                    keycode = p.getProperty();
                } else if (p.getName().equalsIgnoreCase("url") || p.getName().equalsIgnoreCase("url_android")) {

                    if (p.getProperty() != null)
                        url = p.getProperty();
                }
            }

        bgColor = TourMLManager.getInstance().getColorProperty(mStop, "poi_bg_color");

        if (bgColor == null)
            bgColor = ThemeManager.getInstance().getColor("theme_html_bg_color", getResources().getColor(R.color.html_bg));


        // When both url and html are null, nothing is loaded and the page stays blank.
        if (url != null || html != null)
            loadWebView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The null check covers the external-browser path, where no WebView was inflated.
        if (mWebview != null)
            mWebview.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen-view event goes to Firebase Analytics every time the fragment resumes, not only
        // on first display.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_poi_html));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void clear() {
    }

    @Override
    public void pause() {

    }

    @Override
    public int preferredScreenOrientation() {
        // Allows every orientation the sensor reports, subject to the user's rotation lock.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void updateActionBar() {
        super.updateActionBar();

        if (stopActivityListener != null) {
            // The title is set only when it is non-empty; otherwise whatever super.updateActionBar
            // set stays.
            if (stopActivityListener.getOrpheoActionBar() != null && !TextUtils.isEmpty(title)) {
                stopActivityListener.getOrpheoActionBar()
                        .setTitle(title);
            }
        }
    }

    protected String getHtml() {
        // In debug mode the page shows only the string form of FontSize.body1, and html is
        // ignored.
        if (OrpheoApplication.isDebugModeEnabled) {
            return FontSize.body1.toString();
        }

        // Wraps the raw html with body1's font size, the webviewPadding dimension in pixels, and
        // black and white as the two colors passed to StringFormat.
        return StringFormat.embbedHTMLString(html, (int) FontSize.body1.getSize(), getResources().getDimensionPixelSize(R.dimen.webviewPadding), getContext(), Color.BLACK, Color.WHITE);
    }

    private void loadWebView() {

        // When both are set, url wins over html. HTML gets a base URL under the app's external
        // files directory, so relative references resolve there.
        if (url != null) {
            mWebview.loadUrl(url);
        } else {
            String data = getHtml();

            mWebview.loadDataWithBaseURL("file://" + getContext().getExternalFilesDir(null), data, "text/html", "utf-8", null);
        }

        if (bgColor != null)
            mBackground.setBackgroundColor(bgColor);


        // The WebView is made transparent so mBackground's color or image shows behind the page,
        // and it is rendered with a software layer.
        mWebview.setBackgroundColor(Color.TRANSPARENT);
        mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void startNextActivity(Intent intent) {
        // An intent that no installed app can handle is silently dropped.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    protected void onSwitchColorClicked() {
        // The native background switches between black and bgColor, while the page's own colors
        // change only through toggleDarkMode defined in the loaded HTML.
        darkModeEnabled = !darkModeEnabled;

        btnAccessibilityDarkMode.setTextColor(darkModeEnabled ? COLOR_DARK_BG : COLOR_DARK_TXT);
        mBackground.setBackgroundColor(darkModeEnabled ? COLOR_DARK_BG : bgColor);

        setAccessibilityBtnBackgroundColor(btnAccessibilityDarkMode, darkModeEnabled ? COLOR_DARK_TXT : COLOR_DARK_BG);

        mWebview.evaluateJavascript("toggleDarkMode()", null);
    }

    protected void onIncreaseTextClicked() {
        btnAccessibilityDecreaseTxt.setEnabled(true);

        // Each press re-enables the decrease button. With, say, zoom 100, step 25 and max 150,
        // presses give 125 and then 150; the second press reaches the max and disables this
        // button.
        int level = mWebview.getSettings().getTextZoom() + textZoomStep;
        if (level >= maxTextZoom) {
            btnAccessibilityIncreaseTxt.setEnabled(false);
            level = maxTextZoom;
        }

        mWebview.getSettings().setTextZoom(level);
    }

    protected void onDecreaseTextClicked() {
        btnAccessibilityIncreaseTxt.setEnabled(true);

        // This mirrors the increase path: the result is clamped to minTextZoom and this button is
        // disabled once the minimum is reached.
        int level = mWebview.getSettings().getTextZoom() - textZoomStep;
        if (level <= minTextZoom) {
            btnAccessibilityDecreaseTxt.setEnabled(false);
            level = minTextZoom;
        }

        mWebview.getSettings().setTextZoom(level);
    }

    private void setAccessibilityBtnBackgroundColor(Button btn, int color) {
        // Only GradientDrawable backgrounds are recolored; others are left as they are. mutate
        // gives this button its own drawable state, so other views sharing the resource keep their
        // color.
        if (!(btn.getBackground() instanceof GradientDrawable))
            return;
        GradientDrawable btnBg = (GradientDrawable) btn.getBackground().mutate();
        // From Lollipop on, the fill is a color state list from ResourceUtils; older versions get
        // a single flat color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnBg.setColor(ResourceUtils.getSelectableColorStateList(color));
        } else {
            btnBg.setColor(color);
        }
        btnBg.invalidateSelf();
    }
}
