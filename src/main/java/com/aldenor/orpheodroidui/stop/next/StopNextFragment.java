/*
 * Shows a "next stop" screen with optional HTML text, an optional image and a button labelled with
 * the stop named by this stop's "poi_ref" property. Tapping opens that stop's activity.
 * onViewCreated runs loadStop first because the button setup needs nextStop to label or hide the
 * button. Every other setting, including colours, scaling, image and back-button visibility, is
 * read from this stop's properties through TourMLManager.
 */
package com.aldenor.orpheodroidui.stop.next;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.IOrpheoActionBar;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopFragment;

public class StopNextFragment extends StopFragment {

    /**
     * Property names looked up on the current stop.
     */
    protected static final String PROP_SCALING_TYPE = "poi_next_scaling_type";
    protected static final String PROP_IMAGE = "poi_next_image";
    protected static final String PROP_TEXT = "poi_next_text";
    protected static final String PROP_REF = "poi_ref";
    protected static final String PROP_BG_COLOR = "poi_next_bg_color";
    protected static final String PROP_TEXT_COLOR = "poi_next_fg_color";
    protected static final String PROP_BTN_BG_COLOR = "poi_next_button_bg_color";
    protected static final String PROP_BTN_TXT_COLOR = "poi_next_button_text_color";
    protected static final String PROP_HIDE_BACK_BUTTON = "poi_next_hide_back_button";

    /**
     * Stays null when poi_ref is absent or names no stop in the tour. The button is then hidden
     * and openNext does nothing.
     */
    protected Stop nextStop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stop_next, container, false);
    }

    @Override
    public void clear() {

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadStop();
        setupActionBar();
        setupDescriptionAndNext();
        setupImage();
    }

    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void pause() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void resume() {

    }

    protected void openNext() {
        // Launching needs an activity context, so a detached fragment ignores taps.
        if (nextStop != null && getActivity() != null) {
            startActivity(StopFactory.stopActivityIntent(getActivity(), nextStop));
        }
    }

    protected void loadStop() {
        String nextTourStopUri = TourMLManager.getInstance().getProperty(mStop, PROP_REF);
        if (nextTourStopUri != null) {
            nextStop = TourMLManager.getInstance().getStopById(mTour, nextTourStopUri);
        }
    }

    protected void setupImage() {
        ImageView imageView = getView().findViewById(R.id.stop_next_image);

        // With chaining in the tour, the image is not clickable and only the button opens the next
        // stop.
        if (!ScenarioManager.hasChaining(mTour))
            imageView.setOnClickListener(v -> openNext());

        String scaleType = TourMLManager.getInstance().getProperty(mStop, PROP_SCALING_TYPE);
        // "crop" matches in any case, for example "Crop". Any other value, or none, gives
        // FIT_CENTER.
        if (scaleType != null && scaleType.toLowerCase().equals("crop"))
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        else
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Asset asset = TourMLManager.getInstance().getAsset(mTour, mStop, PROP_IMAGE);
        // The image is loaded only when both the asset and the persistence layer exist. Otherwise
        // the view stays empty.
        if (asset != null && dataPersistence != null) {
            AssetPresenter.INSTANCE.loadBitmapInto(imageView.getContext(), dataPersistence, asset, imageView);
        }
    }

    protected void setupActionBar() {
        // Without a listener there is no action bar to reach, so the home and back settings are
        // skipped.
        if (stopActivityListener == null) {
            return;
        }

        IOrpheoActionBar actionBar = stopActivityListener.getOrpheoActionBar();
        actionBar.displayHome(true);

        // Back is only ever hidden here. Without the property it keeps whatever state it already
        // had.
        if (TourMLManager.getInstance().isProperty(mStop, PROP_HIDE_BACK_BUTTON)) {
            actionBar.displayBack(false);
        }
    }

    protected void setupDescriptionAndNext() {
        OrpheoTextView textView = getView().findViewById(R.id.stop_next_text);
        textView.setTextSize(FontSize.body1);

        String text = TourMLManager.getInstance().getProperty(mStop, PROP_TEXT);
        if (text != null)
            textView.setText(Html.fromHtml(text));
        else
            textView.setVisibility(View.GONE);

        TextView button = getView().findViewById(R.id.stop_next_next);
        // The size is applied as raw pixels, not scaled units.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize.button.getSize());
        button.setOnClickListener(v -> openNext());

        // Background and text color
        Integer bgColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_BG_COLOR);
        if (bgColor != null) {
            ViewGroup layout = getView().findViewById(R.id.stop_next_root_layout);
            layout.setBackgroundColor(bgColor);
        }

        // Background and text color of the button
        bgColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_BTN_BG_COLOR);
        // Falls back to the screen background colour, so a single poi_next_bg_color tints both the
        // layout and the button.
        if (bgColor == null)
            bgColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_BG_COLOR);
        if (bgColor != null)
            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(bgColor));

        Integer textColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_TEXT_COLOR);
        // The foreground colour applies to the description only. The button's text colour has its
        // own property below.
        if (textColor != null)
            textView.setTextColor(textColor);

        textColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_BTN_TXT_COLOR);
        if (textColor != null)
            button.setTextColor(textColor);

        // Button next label
        if (nextStop != null)
            button.setText(nextStop.getTitle());
        else
            button.setVisibility(View.GONE);
    }
}
