/*
 * Shows a stop's news page in a WebView, loading a URL from the stop's properties if there is one
 * and otherwise showing the stop's HTML inside a generated page. onViewCreated configures the
 * WebView on the UI thread, then a background thread finds the background image and reads the
 * properties before posting loadWebView back to the UI thread. The url, content and bgColor fields
 * are written on that thread and read later on the UI thread. The built html is kept so the back
 * button can reload the same page. updateActionBar decides whether back returns the WebView to its
 * first page, finishes the activity, or is hidden.
 */
package com.aldenor.orpheodroidui.stop.news;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.OrpheoApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.IOrpheoActionBar;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.StringFormat;

import java.io.File;

public class StopNewsFragment extends StopFragment {

    /**
     * Set by the back listener and checked in onPageFinished, so history is cleared only after the
     * reload ends. The next canGoBack() is then false and back falls through to the activity.
     */
    private boolean clearHistory = false;

    private RelativeLayout mLayout;
    private WebView mWebview;
    private ImageView mBackground;

    /**
     * Set from the "url" or "url_android" property on the background thread. When non-null it
     * takes precedence over the embedded HTML.
     */
    private String url;
    private String content = null;
    private String bgColor = null;
    private String html;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stop_news, container, false);
        mLayout = rootView.findViewById(R.id.stop_html_layout);
        mBackground = rootView.findViewById(R.id.stop_html_background_imageview);
        mWebview = rootView.findViewById(R.id.stop_html_webview);
        return rootView;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the synchronous setup is timed. The background thread's work is not included in the
        // logged time.
        long start = System.currentTimeMillis();
        mWebview.setWebViewClient(new BrowserWebViewClient());
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(false);
        mWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Configure HTML database
        File databaseStorage = getContext().getApplicationContext().getDir("databases", Context.MODE_PRIVATE);
        String databasePath = databaseStorage.getPath();
        // Points WebView storage at the app-private "databases" directory, together with DOM
        // storage below.
        mWebview.getSettings().setDatabasePath(databasePath);
        mWebview.getSettings().setDomStorageEnabled(true);


        // Load background image and stop properties off the UI thread
        new Thread(() -> {
            String bgSourceUri = null;
            // The stop's own "background_image" source is tried first, and the theme asset is used
            // only when the stop has none.
            Source bgSource = TourMLManager.getInstance().getSource(mTour, mStop, "background_image");
            if (bgSource != null)
                bgSourceUri = bgSource.getUri();

            if (bgSourceUri == null) {
                bgSourceUri = ThemeManager.getInstance().getAssetUri("theme_html_bg_image");
            }
            if (bgSourceUri != null) {
                // The callback may run off the UI thread, so the bitmap is posted to the
                // activity's UI thread. It is skipped if the fragment has no activity by then.
                dataPersistence.getSourceByUri(bgSourceUri, new PersistenceHandler() {
                    @Override
                    public void onSuccessLoadSource(SourceDB sourceDB) {
                        if (sourceDB != null) {
                            Bitmap bitmap = ImageFactory.createBitmapFromFilePath(getContext(), sourceDB.getFilePath());
                            if (bitmap != null) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> mBackground.setImageBitmap(bitmap));
                                }
                            }
                        }

                    }
                });
            }

            // The fragment may have been detached by now; then there is no screen left to update.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // Set the back button on the action bar
            activity.runOnUiThread(StopNewsFragment.this::updateActionBar);

            // Story content, background color and URL
            if (mStop.getPropertySet() != null && mStop.getPropertySet().getList() != null) {
                // Later properties with the same name overwrite earlier ones. "html" and
                // "poi_bg_color" match case-sensitively and may store null, while the URL names
                // match in any case and a null value never replaces an earlier URL.
                for (Property property : mStop.getPropertySet().getList()) {
                    if (property.getName().equals("html")) {
                        content = property.getProperty();
                    }
                    if (property.getName().equals("poi_bg_color")) {
                        bgColor = property.getProperty();
                    }
                    if (property.getName().equalsIgnoreCase("url") || property.getName().equalsIgnoreCase("url_android")) {
                        if (property.getProperty() != null) {
                            url = property.getProperty();
                        }
                    }
                }
            }
            // Posted after the property loop so loadWebView sees the final content, bgColor and
            // url values.
            activity.runOnUiThread(this::loadWebView);
        }).start();

        Log.d(getClass().getSimpleName(), "LOAD HTML TIME = " + (System.currentTimeMillis() - start) + " ms");
    }

    private void loadWebView() {
        // Embed HTML body and load webview
        html = StringFormat.embbedHTMLString(content, (int) FontSize.body1.getSize(), mWebview.getContext().getResources().getDimensionPixelSize(R.dimen.webviewPadding),getContext());

        if (OrpheoApplication.isDebugModeEnabled) {
            html = FontSize.body1.toString();
        }

        // The base URL is the app's external files directory, so relative paths in the HTML
        // resolve against it.
        if (url != null)
            mWebview.loadUrl(url);
        else
            mWebview.loadDataWithBaseURL("file://" + getContext().getExternalFilesDir(null), html, "text/html", "utf-8", null);

        // Custom bg color
        if (bgColor != null && !bgColor.equalsIgnoreCase("0"))
            mWebview.setBackgroundColor(Integer.parseInt(bgColor));
        else
            mWebview.setBackgroundColor(getResources().getColor(R.color.html_bg));
    }

    private class BrowserWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (clearHistory) {
                // Reset before clearing so later page loads keep their history.
                clearHistory = false;
                view.clearHistory();
            }
            // A finished load can change canGoBack(), so the back button is re-evaluated here.
            updateActionBar();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {

    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        // Send Analytics
        if (getActivity() != null) {
            Bundle analyticsbundle = new Bundle();
            analyticsbundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_news));
            analyticsbundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, analyticsbundle);
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void refresh() {
        updateActionBar();

        // isAdded() is checked before getResources(). Posting requestLayout with zero delay runs
        // it after the current UI message rather than inside it.
        if (isAdded() && getResources().getBoolean(R.bool.menu_force_fragments_redraw_layout)) {
            if (mLayout != null) {
                mLayout.postDelayed(mLayout::requestLayout, 0);
            }
        }
    }

    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void updateActionBar() {
        super.updateActionBar();

        // Only the fragment currently shown may change the shared action bar.
        if (getMenuActivityCallback() != null && getMenuActivityCallback().isCurrentFragment(this)) {
            IOrpheoActionBar actionBar = getMenuActivityCallback().getOrpheoActionBar();

            // If webview has history, we want to allow back navigation inside the webview
            if (mWebview.canGoBack()) {
                actionBar.displayBack(true);
                // Back reloads the starting page instead of stepping one page back. Setting
                // clearHistory makes the next finished load wipe the history, so the following
                // back press leaves the news page.
                actionBar.setOnClickBackListener(v -> {
                    clearHistory = true;
                    if (url != null)
                        mWebview.loadUrl(url);
                    else
                        mWebview.loadDataWithBaseURL("file://" + getContext().getExternalFilesDir(null), html, "text/html", "utf-8", null);
                });
            } else {
                // This is not the first stop in stack. Just take off stack and go back to previous stop.
                if (getActivity() != null && !getActivity().isTaskRoot()) {
                    actionBar.displayBack(true);
                    actionBar.setOnClickBackListener(v -> getActivity().finish());
                } else {
                    actionBar.displayBack(false);
                }
            }
        }
    }
}
