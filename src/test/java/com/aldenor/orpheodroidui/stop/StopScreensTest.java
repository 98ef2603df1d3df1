/*
 * Drives StopActivity through Robolectric against tour XML files under the test resources,
 * checking the HTML, news, keyboard and next stop screens. Each test calls start, which builds the
 * launch intent through AppHost and stores the resulting activity in the field a. The small
 * helpers then read views, the shadow web view and the next started activity from that field, so
 * they act on the most recently started screen. Several tests start more than one stop in a row,
 * and each start replaces a.
 */
package com.aldenor.orpheodroidui.stop;

import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.graphics.Typeface;
import android.graphics.drawable.*;
import android.media.AudioManager;
import android.net.Uri;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import androidx.core.view.ViewCompat;

import com.aldenor.orpheodroidui.AppHost;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.StringFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.List;

import static android.content.Intent.*;
import static android.graphics.Color.*;
import static com.aldenor.orpheodroidui.R.id.*;
import static com.aldenor.orpheodroidui.stop.html.StopHTMLFragment.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The HTML and news stops, the keyboard and next stops, from StopActivity on tours/. */
@RunWith(RobolectricTestRunner.class)
public class StopScreensTest {

    /**
     * The activity from the latest start call; a second start within a test moves every later
     * helper call to the new screen.
     */
    StopActivity a;

    /** flag: a true argument, sent with the title "Big". */
    void start(String tour, String stop, String flag) {
        // The tour name selects a folder under src/test/resources/tours, and the stop id is passed
        // on to AppHost.intent.
        Intent i = AppHost.intent(new File("src/test/resources/tours/" + tour + "/tour.xml"), stop);
        // With a null flag the intent goes out unchanged. Otherwise the boolean extra and the
        // title extra are added together, so a flagged start also sets the title to "Big".
        a = AppHost.start(flag == null ? i : i.putExtra(flag, true).putExtra(ARG_TITLE, "Big")).get();
    }

    <T extends View> T v(int id) {
        // The generic return lets callers assign the result to any View subtype without a cast; a
        // wrong type fails at the assignment with ClassCastException.
        return a.findViewById(id);
    }

    String text(View view) {
        return ((TextView) view).getText().toString();
    }

    int bg(View view) {
        // Works only for views whose background is a plain ColorDrawable; any other background
        // fails the cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    String opened() {
        // getNextStartedActivity removes the intent from the shadow's queue, so two calls after
        // one launch give the stop id and then "".
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Returns an empty string rather than null when nothing started, which lets press append
        // it after its '>' separator.
        return intent == null ? "" : intent.getStringExtra(StopFragment.ARG_STOP_ID);
    }

    /** Presses the action bar's back; returns whether it was shown. */
    boolean back() {
        // Reads the display options before the press, so the result reflects the bar as it was
        // before back handling ran.
        boolean shown = (a.getSupportActionBar().getDisplayOptions() & 4) != 0;
        // A synthetic menu item with the home id stands in for the toolbar's back arrow.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        return shown;
    }

    ShadowWebView web() {
        return shadowOf((WebView) v(stop_html_webview));
    }

    String page() {
        // Reads the HTML passed to the last loadDataWithBaseURL call; pages loaded by URL do not
        // show up here.
        return web().getLastLoadDataWithBaseURL().data;
    }

    /** The page's client keeps the link (true) or loads it in place; returns what started. */
    Intent follow(String url, boolean kept) {
        // The client's return value must equal kept, or the test fails here before the started
        // intent is read.
        assertEquals(kept, web().getWebViewClient().shouldOverrideUrlLoading(v(stop_html_webview), url));
        // Null when the client launched nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void htmlStop() {
        start("web", "page", ARG_ENABLE_ACCESSIBILITY);
        assertEquals("Big", AppHost.title(a).toString());
        assertTrue(page().contains("<p>Open daily</p>") && page().contains("function toggleDarkMode()"));
        assertEquals(YELLOW, bg(v(stop_html_background_imageview)));
        v(stop_html_btn_switch_color).performClick();
        // One click does two things: it evaluates toggleDarkMode() in the page and turns the
        // background behind it from yellow to black.
        assertTrue(web().getLastEvaluatedJavascript().equals("toggleDarkMode()") && bg(v(stop_html_background_imageview)) == BLACK);
        // Two history entries make canGoBack true, so the first back steps back in the page
        // instead of closing.
        web().pushEntryToHistory("page");
        web().pushEntryToHistory("link");
        back();
        assertTrue(web().getGoBackInvocations() == 1 && !a.isFinishing());
        // The first back already used the one step of history, so this back finishes the activity.
        back();
        assertTrue(a.isFinishing());
        start("web", "shop", null);
        assertTrue(page().contains("Books") && bg(v(stop_html_background_imageview)) == GREEN);
        start("web", "site", null);
        assertEquals("https://m.example/", web().getLastLoadedUrl());
        // The map stop shows no page: it finishes at once and launches a view intent carrying its
        // URL.
        start("web", "map", null);
        assertTrue(a.isFinishing());
        assertEquals("https://maps.example/a", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void externalLinkWithoutUrlOrApp() {
        start("web", "out", null);
        assertTrue(a.isFinishing() && shadowOf(a).getNextStartedActivity() == null);
        // With checkActivities(true), launches that no activity resolves fail. The map stop, which
        // launched an intent in htmlStop, now still finishes but leaves nothing started.
        shadowOf(a.getApplication()).checkActivities(true);
        start("web", "map", null);
        assertTrue(a.isFinishing() && shadowOf(a).getNextStartedActivity() == null);
    }

    @Test
    public void htmlZoomStopsAtItsLimits() {
        start("web", "page", ARG_ENABLE_ACCESSIBILITY);
        View plus = v(stop_html_btn_increase_text), minus = v(stop_html_btn_decrease_text);
        WebSettings zoom = ((WebView) v(stop_html_webview)).getSettings();
        // The zoom is set directly so the next click lands on the limit: from 190 one step reaches
        // 200 and plus turns off.
        zoom.setTextZoom(190);
        plus.performClick();
        assertTrue(!plus.isEnabled() && zoom.getTextZoom() == 200);
        zoom.setTextZoom(60);
        minus.performClick();
        // From 60 one step down reaches 50, which disables minus and enables plus again.
        assertTrue(!minus.isEnabled() && plus.isEnabled() && zoom.getTextZoom() == 50);
    }

    @Test
    public void htmlLinkRouting() {
        start("web", "page", null);
        // A single fake app is registered for the dial, view and email-send intents, so only links
        // that map to one of these find a handler.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = app.activityInfo.name = "x.App";
        Intent dial = new Intent(ACTION_DIAL, Uri.parse("tel:1")), view = new Intent(ACTION_VIEW, Uri.parse("http://m.example/"));
        for (Intent i : new Intent[]{dial, view, new Intent(ACTION_SEND).setType("message/rfc822")}) {
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(i, app);
        }
        // filterEquals compares action, data, type and categories but ignores extras.
        assertTrue(dial.filterEquals(follow("tel:1", true)) && view.filterEquals(follow("http://m.example/", true)));
        // The mailto address goes to EXTRA_EMAIL, and its query's subject, body and cc go to the
        // subject, text and cc extras.
        Intent mail = follow("mailto:a@m.example?subject=S&body=B&cc=c@m.example", true);
        assertEquals("a@m.example", mail.getStringArrayExtra(EXTRA_EMAIL)[0]);
        assertEquals("SBc@m.example", mail.getStringExtra(EXTRA_SUBJECT) + mail.getStringExtra(EXTRA_TEXT) + mail.getStringArrayExtra(EXTRA_CC)[0]);
        // No resolve info matches this URL: the client still returns true, yet nothing starts.
        assertNull(follow("https://nowhere.example/", true));
        start("web", "page", ARG_ENABLE_INTERNAL_NAVIGATION);
        // With internal navigation enabled the client returns false, letting the web view load the
        // link itself, and nothing is started.
        assertNull(follow("http://m.example/", false));
    }

    @Test
    public void htmlStringFormatPage() {
        // In the result, 32 and 16 become the font size and padding in pixels. BLACK becomes the
        // normal text colour in rgba form, and WHITE the colour the dark-mode script switches to.
        String page = StringFormat.embbedHTMLString("<b>Hi</b>", 32, 16, null, BLACK, WHITE);
        assertTrue(page.contains("{font-size:32px;padding:16px;margin:0;color:rgba(0,0,0,1)") && page.endsWith("<body><b>Hi</b></body></html>")
                && page.contains("s.color=darkMode?'rgba(255,255,255,1)'"));
    }

    @Test
    public void newsStop() {
        start("web", "news", null);
        // A news page is wrapped in a body without the dark-mode script, and the stop's own
        // background colour applies.
        assertTrue(page().contains("<body>New room</body>") && !page().contains("toggleDarkMode"));
        assertEquals(BLUE, web().getBackgroundColor());
        start("web", "feed", null);
        WebView w = v(stop_html_webview);
        // The feed stop gives no colour, so the html_bg colour resource is used.
        assertEquals(a.getColor(R.color.html_bg), web().getBackgroundColor());
        // This builds a history of two news URLs and fires the client's finish and success
        // callbacks, as a real navigation would.
        web().pushEntryToHistory("https://m.example/n");
        w.loadUrl("https://m.example/n1");
        web().pushEntryToHistory("https://m.example/n1");
        web().getWebViewClient().onPageFinished(w, "");
        web().performSuccessfulPageLoadClientCallbacks();
        back();
        AppHost.idle();
        // Back on a news feed reloads the first URL and clears the history rather than calling
        // goBack, leaving nothing to go back to.
        assertEquals("https://m.example/n", web().getLastLoadedUrl());
        assertTrue(web().wasClearHistoryCalled() && !w.canGoBack());
        assertFalse(back() || a.isFinishing()); // the task root keeps its screen
        // Once the activity is no longer the task root, a new page finish shows the back arrow,
        // and back then closes the screen.
        shadowOf(a).setIsTaskRoot(false);
        web().getWebViewClient().onPageFinished(w, "");
        assertTrue(back() && a.isFinishing());
    }

    @Test
    public void newsLeftWhileLoading() throws Exception {
        AppHost.Held held = new AppHost.Held();
        // The activity is taken through pause, stop and destroy right after start, while the news
        // stop is still loading. The empty list from release is the expected outcome.
        AppHost.start(AppHost.intent(new File("src/test/resources/tours/web/tour.xml"), "news"), held).pause().stop().destroy();
        assertEquals(List.of(), held.release());
    }

    /** Presses keys: digits, '<' erase, '=' OK; returns the code shown, then '>' and the stop opened. */
    String press(String keys) {
        // '0' maps to key index 10 and '1' to '9' map to indexes 0 to 8; for example '7' gives 6,
        // which is row 2, column 0.
        for (char c : keys.toCharArray()) {
            (c == '<' ? v(stop_keyboard_layout_keycode_c) : c == '=' ? v(stop_keyboard_layout_container_ok) : key(c == '0' ? 10 : c - '1')).performClick();
        }
        return text(v(stop_keyboard_layout_text)) + ">" + opened();
    }

    /** Key i: 1 to 9 on three rows, then 0 mid fourth row. */
    View key(int i) {
        // Row i / 3, column i % 3: index 10 gives row 3, column 1.
        return ((ViewGroup) ((ViewGroup) v(stop_keyboard_view)).getChildAt(i / 3)).getChildAt(i % 3);
    }

    @Test
    public void keyboardStop() {
        start("keys", "pad", null);
        // Twenty digits and one erase leave 17 shown. The field therefore stopped accepting digits
        // at 18, and the last two typed were dropped.
        assertEquals("01234567890123456>", press("01234567890123456789<"));
        // OK with an empty code opens nothing and raises the invalid-code dialog.
        assertEquals(">", press("="));
        Dialog invalid = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.stop_keyboard_invalid_title) + a.getString(R.string.stop_keyboard_invalid_message),
                text(invalid.findViewById(alertTitle)) + text(invalid.findViewById(android.R.id.message)));
        assertEquals(">chapel", press("0042=")); // past niche, whose code is no number
        // After each OK the code display is empty again, which is why the result begins with '>'.
        assertEquals(">crypt", press("7="));
        assertEquals("Type a room", text(v(stop_keyboard_txt_description)));
        TextView code = v(stop_keyboard_layout_text), ok = v(stop_keyboard_layout_keycode_ok);
        TextView key = (TextView) key(0);
        // The font, code colour, OK colours and key colours all come from the stop's definition in
        // the tour.
        assertEquals(Typeface.createFromAsset(a.getAssets(), "fonts/digit.ttf"), code.getTypeface());
        assertArrayEquals(new int[]{RED, GREEN, WHITE, BLUE, GRAY}, new int[]{code.getCurrentTextColor(), bg(ok), ok.getCurrentTextColor(),
                key.getCurrentTextColor(), ((GradientDrawable) key.getBackground()).getColor().getDefaultColor()});
    }

    @Test
    public void keyboardCodeRules() {
        start("keys", "plain", null);
        // The plain stop gives no description, so the default instruction string is shown.
        assertEquals(a.getString(R.string.stop_keyboard_default_instruction), text(v(stop_keyboard_txt_description)));
        assertEquals(">", press("="));
        // Eighteen characters of which only the end is non-zero still open chapel, so leading
        // zeros do not affect matching.
        assertEquals(">chapel", press("000000000000000042="));
        assertEquals(">", press("9999="));
        // On the plain stop neither the empty code nor an unknown code raises a dialog or a toast.
        assertTrue(ShadowDialog.getLatestDialog() == null && ShadowToast.shownToastCount() == 0);
        // With this manufacturer value the code 9999 toggles the speakerphone and shows a toast; a
        // second entry turns it off again.
        ShadowBuild.setManufacturer("Visioguide");
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        press("9999=");
        assertTrue(audio.isSpeakerphoneOn() && ShadowToast.showedToast("Toggle Force Speaker"));
        press("9999=");
        assertFalse(audio.isSpeakerphoneOn());
        start("keys", "quiet", null);
        // The quiet stop hides the description line altogether.
        assertEquals(View.GONE, v(stop_keyboard_txt_description).getVisibility());
    }

    @Test
    public void nextStop() {
        start("next", "next", null);
        TextView text = v(stop_next_text), button = v(stop_next_next);
        ImageView image = v(stop_next_image);
        assertEquals("Go on to the hall.", text(text));
        assertEquals("Great hall", text(button));
        assertArrayEquals(new int[]{BLACK, WHITE, RED, YELLOW}, new int[]{bg(v(stop_next_root_layout)), text.getCurrentTextColor(),
                ViewCompat.getBackgroundTintList(button).getDefaultColor(), button.getCurrentTextColor()});
        assertTrue(image.getScaleType() == ImageView.ScaleType.CENTER_CROP && image.getDrawable() != null);
        // The button and the image both open the referenced stop.
        button.performClick();
        assertEquals("hall", opened());
        image.performClick();
        assertEquals("hall", opened());
        // back() returns false here, meaning the back arrow was not shown.
        assertFalse(back());
    }

    @Test
    public void nextWithoutRefOrWithChaining() {
        // The yard stop has no reference, so the next button and its text are both hidden, while
        // the button tint still comes from the stop.
        start("nextchain", "yard", null);
        View button = v(stop_next_next);
        assertTrue(button.getVisibility() == View.GONE && v(stop_next_text).getVisibility() == View.GONE);
        assertEquals(BLUE, ViewCompat.getBackgroundTintList(button).getDefaultColor());
        start("nextchain", "door", null);
        // On door the image opens nothing. Only the button opens yard, and it also finishes this
        // screen.
        v(stop_next_image).performClick();
        assertEquals("", opened());
        v(stop_next_next).performClick();
        assertTrue(opened().equals("yard") && a.isFinishing());
    }
}
