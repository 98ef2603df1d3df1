/*
 * Builds the card screen of a tour stop on top of the audio stop fragment. It moves the parent's
 * pager, page indicator and arrows into the card's gallery area, and can put a video thumbnail in
 * front as page 0. It then fills the label block, HTML description, audio transcript and lists of
 * linked stops from the stop's TourML properties and the theme. Gallery taps open either a video
 * or a slideshow activity. updateGalleryHeight reads measured view sizes, so it runs after layout:
 * on resume, after a size change and after each pager rebuild. videoThumbnail, set by an
 * asynchronous load, shifts every image page by one once present.
 */
package com.aldenor.orpheodroidui.stop.card;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.OrpheoApplication;
import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.audio.StopAudioComponent;
import com.aldenor.orpheodroidui.stop.audio.StopAudioFragment;
import com.aldenor.orpheodroidui.stop.list.ListThumbnailFormat;
import com.aldenor.orpheodroidui.stop.player.MediaController;
import com.aldenor.orpheodroidutils.StringFormat;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Classe qui gère l'affichage d'un point d'intérêt de type "carte".
 *
 * On gère l'ensemble de la page HTML d'un point d'intérêt ainsi que l'image ouverte
 * en plein écran (via un gallery).
 *
 */
public class StopCardFragment extends StopAudioFragment {

    /**
     * ScrollView de toute la page XML
     */
    protected ScrollView scrollView;

    /**
     * Element root du layout
     */
    protected View rootView;

    /**
     * ImageView pour le background du gallery
     */
    protected ImageView imgGalleryBackground;

    /**
     * Le layout qui contient le gallery et le player audio
     */
    protected RelativeLayout stopAudioLayout;

    /**
     * Le video associé au POI
     */
    private Asset assetVideo;

    /**
     * The video's thumbnail, once loaded: the gallery's first page
     */
    private Bitmap videoThumbnail;

    /**
     * the applicaton theme color
     */
    protected Integer tourColor;

    @Override
    protected StopAudioComponent makeAudioComponentInstance(IDataPersistence dataPersistence) {
        // Hands the parent a StopCardAudioComponent built on the given persistence handle;
        // onViewCreated later reads its media controller and its description through
        // stopAudioComponent.
        return new StopCardAudioComponent(dataPersistence);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's returned view is dropped. The card layout is returned instead, and its root
        // and scroll views are kept for the gallery sizing in updateGalleryHeight and
        // onConfigurationChanged.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.stop_card, container, false);
        rootView = view.findViewById(R.id.stop_card_root_layout);
        scrollView = view.findViewById(R.id.stop_card_scrollview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent runs first; the steps below then work on its mViewPager, mIndicator, arrows,
        // images, adapter and stopAudioComponent.
        super.onViewCreated(view, savedInstanceState);
        // get application theme color
        tourColor = TourMLManager.getInstance().getColorProperty(mTour, "tour_color");
        // ScrollView
        scrollView.setScrollbarFadingEnabled(false);
        // Receives one block per list asset near the end of this method.
        final LinearLayout scrollLayout = view.findViewById(R.id.stop_card_scroll_layout);

        // ImagePagerAdapter
        if (imagePagerAdapter == null) {
            // An existing adapter is reused as is. A new one starts with an empty bitmap list,
            // which the thumbnail load and updateViewPager fill later.
            imagePagerAdapter = new ImagePagerAdapter(new ArrayList<Bitmap>());
        }
        String scalingType = TourMLManager.getInstance().getProperty(mStop, "gallery_image_scaling_type");
        String displayImageFullscreen = TourMLManager.getInstance().getProperty(mStop, "gallery_display_image_fullscreen");
        // A fullscreen flag of "true", in any letter case, forces crop over any configured type.
        // For example, scaling type "fit" with flag "TRUE" gives "crop".
        if ((displayImageFullscreen != null) && (displayImageFullscreen.toLowerCase().equals("true"))) scalingType = "crop";
        // With neither property set, the adapter keeps whatever scaling type it already has.
        if (scalingType != null) {
            imagePagerAdapter.setImageScalingType(scalingType);
        }
        imagePagerAdapter.setOnSingleFlingListener(null);

        // Image background
        imgGalleryBackground = new ImageView(view.getContext());
        imgGalleryBackground.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imgGalleryBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgGalleryBackground.setBackgroundColor(ThemeManager.getInstance().getColor("theme_gallery_bg_color", Color.TRANSPARENT));
        // The player slideshow background image takes precedence over the gallery background
        // image, which is only read when the first is absent.
        String bg = ThemeManager.getInstance().getAssetUri("theme_player_slideshow_bg_image");

        if (bg == null) {
            bg = ThemeManager.getInstance().getAssetUri("theme_gallery_bg_image");
        }
        if (bg != null) {
            // The source is fetched asynchronously. A null source leaves only the theme background
            // colour, which defaults to transparent.
            dataPersistence.getSourceByUri(bg, new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB source) {
                    if (source == null) {
                        return;
                    }
                    File bgFile = new File(source.getFilePath());
                    Picasso.get().load(bgFile).into(imgGalleryBackground);
                }
            });
        }

        // StopAudio Layout
        stopAudioLayout = view.findViewById(R.id.stop_card_stop_audio_layout);
        // A view can have only one parent, so each view is detached from mLayout before it joins
        // the card's gallery area.
        mLayout.removeView(mViewPager);
        mLayout.removeView(mIndicator);
        mLayout.removeView(arrowLeft);
        mLayout.removeView(arrowRight);
        // Order sets drawing order in the RelativeLayout. The background goes first so it lies
        // beneath the pager, and the arrows go last so they stay on top.
        stopAudioLayout.addView(imgGalleryBackground);
        stopAudioLayout.addView(mViewPager);
        stopAudioLayout.addView(mIndicator);
        stopAudioLayout.addView(arrowLeft);
        stopAudioLayout.addView(arrowRight);
        switchImageRunning = true;

        // Video
        assetVideo = TourMLManager.getInstance().getAsset(mTour, mStop, "video_media");

        if (assetVideo != null) {

            // A video with no thumbnail asset gets no gallery page and cannot be opened from the
            // gallery, though it still counts as an item for the visibility check below.
            Asset assetImage = TourMLManager.getInstance().getAsset(mTour, mStop, "video_thumbnail");
            if (assetImage != null) {

                if (dataPersistence != null) {
                    // The bitmap arrives asynchronously. Setting videoThumbnail here is what the
                    // click handler and updateViewPager use to know that page 0 is the video
                    // rather than an image.
                    AssetPresenter.INSTANCE.loadBitmap(dataPersistence, view.getContext(), assetImage, bitmap -> {
                        if (null == bitmap) {
                            return;
                        }
                        videoThumbnail = bitmap;

                        List<Bitmap> currentList = imagePagerAdapter.getBitmaps();
                        // Inserting at index 0 moves every image up one page. For example, images
                        // [a, b, c] become [thumb, a, b, c], and page 2 now shows b.
                        currentList.add(0, bitmap);

                        imagePagerAdapter.setBitmaps(currentList);
                        imagePagerAdapter.notifyDataSetChanged();

                        // Setting the adapter again on the pager and indicator refreshes both with
                        // the extra page and updates the arrows and bubbles for the new count.
                        mViewPager.setAdapter(imagePagerAdapter);
                        mIndicator.setViewPager(mViewPager);
                        updateArrowsAndBubblesVisibility();
                    });
                }
            }
        }

        // MediaController
        RelativeLayout layoutMediaController = view.findViewById(R.id.stop_card_mediacontroller);
        MediaController mediaController = stopAudioComponent.getMediaController();

        if (mediaController != null) {
            mediaController.setAnchorView(layoutMediaController);
            mediaController.forceKeepDisplaying();  // this will prevent it from disappearing
        } else {
            //just hide the controller (transcript button) if not needed.
            layoutMediaController.setVisibility(View.GONE);
        }

        // Hide the audiInfos layout if there are no more any item
        int nbItem = images.size() + ((assetVideo != null) ? 1:0);
        // The video counts as one item even before its thumbnail loads. No images plus a video
        // gives 1, so the area stays visible; no images and no video gives 0 and hides it.
        stopAudioLayout.setVisibility((nbItem > 0) ? View.VISIBLE : View.GONE);

        // Listeners
        imagePagerAdapter.setOnClickListener(clicked -> {
            int pos = mViewPager.getCurrentItem();
            // Position 0 opens the video only when its thumbnail loaded into that page; else it
            // holds an ordinary image.
            if (assetVideo != null && videoThumbnail != null && pos == 0) {
                // Lancement du gallery video
                Intent intent = StopFactory.stopActivityIntent(
                        getActivity(),
                        mStop,
                        "Poi VIDEO");

                // The video screen is chosen only by the "Poi VIDEO" label given to StopFactory;
                // no position or scaling extras are passed.
                startActivity(intent);

            } else {
                // Lancement du gallery photo
                String overrideScalingType = imagePagerAdapter.getImageScalingType();

                // The slideshow gets the opposite scaling of the card. "fit" in any case becomes
                // "crop", and any other value, including null or "crop", becomes "fit".
                if ("fit".equalsIgnoreCase(overrideScalingType)) {
                    overrideScalingType = "crop";
                } else {
                    overrideScalingType = "fit";
                }

                // Example: with a loaded thumbnail, a tap on page 2 opens the slideshow at
                // position 1. Without a thumbnail, the same tap opens it at position 2.
                Intent intent = StopFactory.stopActivityIntent(
                        getActivity(),
                        mStop,
                        "Poi SLIDESHOW");

                // The slideshow holds the images only, without the video thumbnail.
                intent.putExtra("position", videoThumbnail != null ? pos - 1 : pos);
                intent.putExtra("EXTRA_OVERRIDE_IMAGE_SCALING_TYPE", overrideScalingType);
                intent.putExtra("stack", true);
                intent.putExtra("EXTRA_STOP_PAUSE_AUDIO", false);

                startActivity(intent);
            }
        });

        if (mIndicator != null) mIndicator.setBackgroundColor(Color.TRANSPARENT);

        // Color Poi
        Integer cartel_text_color = TourMLManager.getInstance().getColorProperty(mStop, "cartel_text_color");
        // Label text falls back to black when the stop defines no cartel_text_color.
        if (cartel_text_color == null) cartel_text_color = Color.BLACK;

        // Set Cartel
        LinearLayout layoutCartel = view.findViewById(R.id.stop_card_cartel);
        OrpheoTextView txtTitle = view.findViewById(R.id.stop_card_cartel_title);
        OrpheoTextView txtAuthor = view.findViewById(R.id.stop_card_cartel_author);
        OrpheoTextView txtAuthorInfos = view.findViewById(R.id.stop_card_cartel_author_infos);
        OrpheoTextView txtDate = view.findViewById(R.id.stop_card_cartel_date);
        OrpheoTextView txtTechniques = view.findViewById(R.id.stop_card_cartel_techniques);
        OrpheoTextView txtDimensions = view.findViewById(R.id.stop_card_cartel_dimensions);
        OrpheoTextView txtCopyright = view.findViewById(R.id.stop_card_cartel_copyright);

        // Set color
        txtTitle.setTextColor(cartel_text_color);
        txtAuthor.setTextColor(cartel_text_color);
        txtAuthorInfos.setTextColor(cartel_text_color);
        txtDate.setTextColor(cartel_text_color);
        txtTechniques.setTextColor(cartel_text_color);
        txtDimensions.setTextColor(cartel_text_color);
        txtCopyright.setTextColor(cartel_text_color);

        // Set font size
        txtTitle.setTextSize(FontSize.H6);
        txtAuthor.setTextSize(FontSize.H6);
        txtAuthorInfos.setTextSize(FontSize.H6);
        txtDate.setTextSize(FontSize.H6);
        txtTechniques.setTextSize(FontSize.subtitle1);
        txtDimensions.setTextSize(FontSize.subtitle2);
        txtCopyright.setTextSize(FontSize.caption);

        // Separator
        RelativeLayout separatorCartel = view.findViewById(R.id.stop_card_cartel_separator);
        RelativeLayout separatorDescription = view.findViewById(R.id.stop_card_description_separator);
        RelativeLayout separatorTranscript = view.findViewById(R.id.stop_card_audio_transcription_separator);

        // Without a tour colour, the separators keep the background set in the layout.
        if (tourColor!=null) {
            separatorCartel.setBackgroundColor(tourColor);
            separatorDescription.setBackgroundColor(tourColor);
            separatorTranscript.setBackgroundColor(tourColor);
        }

        // Set values TxT
        updateTextViewProperty(txtTitle, "cartel_title");
        updateTextViewProperty(txtAuthor, "cartel_author");
        updateTextViewProperty(txtAuthorInfos, "cartel_author_infos");
        updateTextViewProperty(txtDate, "cartel_date");
        updateTextViewProperty(txtTechniques, "cartel_techniques");
        updateTextViewProperty(txtDimensions, "cartel_dimensions");
        updateTextViewProperty(txtCopyright, "cartel_copyright");

        // Set Background color
        Integer poi_bg_color = TourMLManager.getInstance().getColorProperty(mStop, "poi_bg_color");
        // The stop's own background colour applies to the whole scroll view; without it the layout
        // background stays.
        if (poi_bg_color != null) {
            scrollView.setBackgroundColor(poi_bg_color.intValue());
        }

        // Set Description
        final WebView descriptionView = view.findViewById(R.id.stop_card_description);
        String desc = TourMLManager.getInstance().getProperty(mStop, "html");

        // A missing html property hides the description. Its visibility is read again by the
        // separator rules at the end of this method.
        if (desc == null)
            descriptionView.setVisibility(View.GONE);
        else {

            // The raw HTML goes through StringFormat.embbedHTMLString with the body1 size cast to
            // whole units and the webview padding in pixels. For example, a size of 16.5 is passed
            // as 16.
            desc = StringFormat.embbedHTMLString(desc, (int) FontSize.body1.getSize(),
                    getResources().getDimensionPixelSize(R.dimen.webviewPadding), view.getContext());

            // In debug mode the page shows only FontSize.body1 as text in place of the
            // description.
            if (OrpheoApplication.isDebugModeEnabled) {
                desc = FontSize.body1.toString();
            }

            descriptionView.getSettings().setBuiltInZoomControls(false);
            descriptionView.setBackgroundColor(Color.TRANSPARENT);
            // The asset base URL lets relative references in the HTML resolve against the app's
            // assets folder.
            descriptionView.loadDataWithBaseURL("file:///android_asset/", desc, "text/html", "utf-8", null);
        }

        // Set audio transcript
        final WebView audioTranscriptionView = view.findViewById(R.id.stop_card_audio_transcription);
        String audioTranscription = stopAudioComponent.getDescription();

        // The transcript is shown inline only when the theme does not put a transcript button in
        // the media controller and the text is non-empty. Otherwise the view is hidden, which the
        // separator rules depend on.
        if (!ThemeManager.getInstance().isProperty("theme_card_display_audiotranscription_button_in_mediacontroller") && !TextUtils.isEmpty(audioTranscription)) {
            audioTranscriptionView.getSettings().setBuiltInZoomControls(false);
            audioTranscriptionView.setBackgroundColor(Color.TRANSPARENT);
            audioTranscriptionView.loadDataWithBaseURL("file:///android_asset/", audioTranscription, "text/html", "utf-8", null);
        }
        else {
            audioTranscriptionView.setVisibility(View.GONE);
        }



        // Lists
        List<Asset> lists = TourMLManager.getInstance().getAssets(mTour, mStop, "list");
        // The list at index i reads its card_list(i+1) properties in createList. For example,
        // index 0 uses card_list1_text_color.
        for (int index = 0; index < lists.size(); index++) {
            scrollLayout.addView(createList(lists.get(index), index));
        }

        // Hide Cartel
        String cartelProperty = TourMLManager.getInstance().getProperty(mStop, Arrays.asList(new String[]{
                "cartel_title",
                "cartel_author",
                "cartel_author_infos",
                "cartel_date",
                "cartel_techniques",
                "cartel_dimensions",
                "cartel_copyright"
        }));

        // A null result for the combined label property names hides the whole label block.
        if (cartelProperty == null) {
            layoutCartel.setVisibility(View.GONE);
        }

        // Hide Separator Description
        separatorDescription.setVisibility(View.GONE);

        // Hide Separator Cartel
        if (cartelProperty == null
                || (descriptionView.getVisibility() == View.GONE
                    && audioTranscriptionView.getVisibility() == View.GONE)) {
            // The label separator stays only when the labels show and at least one of the
            // description or transcript is visible. For example, labels with a transcript but no
            // description keep it.
            separatorCartel.setVisibility(View.GONE);
        }

        // Hide Separator Transcript
        if (audioTranscriptionView.getVisibility() == View.GONE
                || descriptionView.getVisibility() == View.GONE) {
            // The transcript separator is kept only when both the description and the transcript
            // are visible.
            separatorTranscript.setVisibility(View.GONE);
        }

        // Sets up the action bar's extra menu for this stop, when a host listener and its action
        // bar exist.
        if (stopActivityListener != null && stopActivityListener.getOrpheoActionBar() != null)
            stopActivityListener.getOrpheoActionBar().initMenuPlus(TourMLManager.getInstance().getCurrentApplication(),
                    mTour, mStop);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The gallery height needs rootView's measured height, which exists only after layout. The
        // listener removes itself first, so the layout request caused by resizing does not run it
        // again.
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Remove the listener before proceeding
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                updateGalleryHeight();
            }

        });


        // A screen-view event is logged on every resume, with the card's screen name and this
        // class's simple name.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_poi_card));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        // Add the Analytics Event
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * If the new configuration leaves the root size unchanged, the listener stays registered and
     * checks again on every later layout pass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        final int rootViewHeight = rootView.getHeight();
        final int rootViewWidth = rootView.getWidth();

        //set up the view tree for updating the layout
        ViewTreeObserver configurationChangedVTO = rootView.getViewTreeObserver();
        // The old size is captured before the new layout arrives. The listener resizes the gallery
        // on the first pass where the height or the width differs from the captured values, and is
        // removed then; while the size stays the same it changes nothing, so it starts no new pass.
        configurationChangedVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Remove the listener if the view has changed
                if (rootView.getHeight() != rootViewHeight || rootView.getWidth() != rootViewWidth) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateGalleryHeight();
                }
            }
        });
    }

    /**
     * Mise à jour d'un text view en fonction de la valeur d'une propriété
     *
     * @param txtView      le text view à mettre à jour
     * @param propertyName le nom de la propriété
     */
    private void updateTextViewProperty(final TextView txtView, String propertyName) {
        // Text goes through Html.fromHtml, so tags apply and entities are decoded. A missing
        // property hides the view rather than leaving an empty line.
        String text = TourMLManager.getInstance().getProperty(mStop, propertyName);
        if (text != null) {
            txtView.setText(Html.fromHtml(text));
            txtView.setVisibility(View.VISIBLE);
        } else {
            txtView.setVisibility(View.GONE);
        }
    }

    /**
     * Create list view
     *
     * @param asset    the list asset
     * @param position the index of the list in the stop
     * @return the list layout
     */
    protected LinearLayout createList(Asset asset, int position) {
        // Builds one block per list asset: an optional title, then one row per referenced stop
        // that is found in the tour.
        String title = null;
        List<Stop> stops = new ArrayList<>();

        // number is 1-based for property names. The first list, at position 0, reads the
        // card_list1_ properties.
        int number = position + 1;
        int textItemColor;
        int bgItemColor;
        int titleBgColor;
        String scalingType;
        ListThumbnailFormat listThumbnailFormat;

        // Config
        for (Property property : asset.getPropertySet().getList()) {
            // Names match in any case. poi_ref entries keep their order, references not found in
            // the tour are dropped, and of several list_title entries the last one wins.
            if (property.getName().equalsIgnoreCase("list_title")) {
                title = property.getProperty();

            } else if (property.getName().equalsIgnoreCase("poi_ref")) {
                Stop poi = TourMLManager.getInstance().getStopById(mTour, property.getProperty());
                if (poi != null) stops.add(poi);
            }
        }

        // Color Item
        Integer pos_text_color = TourMLManager.getInstance().getColorProperty(mStop, "card_list" + number + "_text_color");
        // Text colour fallback order: the stop's per-list colour, then theme_list_item_text_color,
        // then theme_listitem_text_color, then white.
        if (pos_text_color != null)textItemColor = pos_text_color.intValue();
        else if (ThemeManager.getInstance().getProperty("theme_list_item_text_color") != null) {
            textItemColor = ThemeManager.getInstance().getProperty("theme_list_item_text_color");
        } else if (ThemeManager.getInstance().getProperty("theme_listitem_text_color") != null) {
            textItemColor = ThemeManager.getInstance().getProperty("theme_listitem_text_color");

        } else {
            textItemColor = Color.WHITE;
        }

        // Row background follows the same order, then falls back to the tour colour and finally to
        // transparent.
        Integer pos_bg_color = TourMLManager.getInstance().getColorProperty(mStop, "card_list" + number + "_bg_color");

        if (pos_bg_color != null)  {
            bgItemColor = pos_bg_color.intValue();
        } else if (ThemeManager.getInstance().getProperty("theme_list_item_bg_color") != null) {
            bgItemColor = ThemeManager.getInstance().getProperty("theme_list_item_bg_color");

        } else if (ThemeManager.getInstance().getProperty("theme_listitem_bg_color") != null) {
            bgItemColor = ThemeManager.getInstance().getProperty("theme_listitem_bg_color");

        } else {

            bgItemColor = (tourColor!=null) ? tourColor : Color.TRANSPARENT;
        }


        // Color title
        Integer pos_title_bg_color = TourMLManager.getInstance().getColorProperty(mStop, "card_list" + number + "_title_bg_color");
        // The title background is transparent unless the stop sets a per-list title colour.
        if (pos_title_bg_color != null) {
            titleBgColor = pos_title_bg_color.intValue();

        } else {
            titleBgColor = Color.TRANSPARENT;
        }

        // Thumbnail format
        listThumbnailFormat = (ThemeManager.getInstance().getPropertyString("theme_list_thumbnail_type") != null) ?
                ListThumbnailFormat.valueOf(ThemeManager.getInstance().getPropertyString("theme_list_thumbnail_type")) : null;

        // The stop's per-list thumbnail type overrides the theme's. valueOf needs an exact enum
        // constant name, and an unknown name throws IllegalArgumentException.
        String listFormat = TourMLManager.getInstance().getProperty(mStop, "card_list" + number + "_thumbnail_type");
        listThumbnailFormat = (listFormat != null) ? ListThumbnailFormat.valueOf(listFormat) : listThumbnailFormat;

        // Scaling type
        scalingType = TourMLManager.getInstance().getProperty(mStop, "card_list" + number + "_image_scaling_type");

        // Init layout
        LinearLayout layoutList = (LinearLayout) getLayoutInflater().inflate(R.layout.stop_card_list, null, false);
        // The block was inflated without a parent, so the root layout params from its XML are not
        // applied; onViewCreated adds it to the scroll layout.
        LinearLayout layout = layoutList.findViewById(R.id.stop_card_list_layout);

        OrpheoTextView txtTitle = layoutList.findViewById(R.id.stop_card_list_title);
        txtTitle.setTextSize(FontSize.H6);

        // Color title
        txtTitle.setTextColor(textItemColor);

        // A null or empty title hides the title view; the title background colour is only applied
        // when there is text.
        if (title != null && !title.isEmpty()) {
            txtTitle.setText(title);
            txtTitle.setBackgroundColor(titleBgColor);

        } else {
            txtTitle.setVisibility(View.GONE);
        }

        // Hide layout if no item find
        if (stops.size() <= 0) {
            // With no resolvable stops the hidden block is still returned rather than null, so the
            // caller adds every list without checks.
            layoutList.setVisibility(View.GONE);
            return layoutList;
        }

        // Create item
        for (int i = 0; i < stops.size(); i++) {
            View view = getListItemView(stops.get(i), layout, listThumbnailFormat, scalingType, bgItemColor, textItemColor);
            if (view != null) {
                // Add item into layout
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // A bottom margin on every row except the last acts as a divider. For example,
                // three rows get margins on rows 0 and 1.
                if (i < stops.size() - 1) {
                    params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_item_divider_height));
                }

                layout.addView(view, params);
            }
        }

        return layoutList;
    }

    /**
     * The parent would make a new adapter of the images alone, whose taps toggle the controls: the
     * card keeps its own adapter, with the video thumbnail first, and sizes the gallery for it.
     */
    @Override
    protected void updateViewPager() {
        // Rebuilds the list from scratch, so the thumbnail, when loaded, is always page 0 and the
        // images follow in order. For example, a thumbnail and two images give three pages.
        List<Bitmap> bitmaps = new ArrayList<>();
        if (videoThumbnail != null) bitmaps.add(videoThumbnail);
        for (Image image : images) bitmaps.add(image.bitmap);
        imagePagerAdapter.setBitmaps(bitmaps);
        imagePagerAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(imagePagerAdapter);
        mIndicator.setViewPager(mViewPager);
        updateArrowsAndBubblesVisibility();
        // Runs here because the page count and the first bitmap both decide the height.
        updateGalleryHeight();
    }

    /**
     * Permet de mettre à jour la hauteur du gallery
     */
    protected void updateGalleryHeight() {

        boolean adjustGalleryHeightIfOneItem = getResources().getBoolean(R.bool.card_adjust_gallery_height_if_one_item);
        // With zero pages hasOnlyOneItem is false, so the ratio branch never reads an empty list.
        boolean hasOnlyOneItem = imagePagerAdapter.getCount() == 1;

        String scalingType = imagePagerAdapter.getImageScalingType();

        if (scalingType == null) {
            scalingType = "";
        }

        // The bitmap-ratio height applies only with exactly one page, the resource flag on and
        // "fit" scaling in any case; a null type counts as empty and so uses the default branch.
        if (hasOnlyOneItem && adjustGalleryHeightIfOneItem && scalingType.equalsIgnoreCase("fit")) {

            // Example: a 1200x800 bitmap gives a ratio of 0.667, so a gallery 900 px wide becomes
            // 600 px tall. This reads the area's current width, so the area must already be laid
            // out.
            float ratio = (float) imagePagerAdapter.getBitmaps().get(0).getHeight() / (float) imagePagerAdapter.getBitmaps().get(0).getWidth();

            ViewGroup.LayoutParams layoutParams = stopAudioLayout.getLayoutParams();
            layoutParams.height = (int) (ratio * stopAudioLayout.getWidth());
            stopAudioLayout.setLayoutParams(layoutParams);

        } else {

            //by default, uses the configured gallery height ratio
            float heightRatio = (float) getResources().getInteger(R.integer.poi_card_gallery_height_ratio) / 100;
            // The integer resource is a percentage of the root height. For example, 50 with a root
            // 1600 px tall gives 800 px.
            ViewGroup.LayoutParams layoutParams = stopAudioLayout.getLayoutParams();

            layoutParams.height = (int) (rootView.getHeight() * heightRatio);
            stopAudioLayout.setLayoutParams(layoutParams);
        }

        scrollView.scrollTo(0, 0);
    }

    /**
     * Permet de récupérer la vue liée à un Item de la liste
     *
     * @param stop        le point d'intérêt associé au stop
     * @param layoutList  le layout de la liste
     * @param scalingType permet de directement mettre en place un scaling type
     * @return la vue liée au point d'intérêt
     */
    protected View getListItemView(final Stop stop, LinearLayout layoutList, ListThumbnailFormat listThumbnailFormat, String scalingType, int bgItemColor, int textItemColor) {

        // The full-width row is used when the stop has a thumbnail and the format is anything but
        // LeftAlign, including null. Otherwise the left-aligned row is used.
        Asset imageAsset = TourMLManager.getInstance().getAsset(mTour, stop, "poi_thumbnail");
        View rowView;

        if (imageAsset != null && listThumbnailFormat != ListThumbnailFormat.LeftAlign) {
            rowView = getLayoutInflater().inflate(R.layout.stop_list_item_full_width, layoutList, false);
            rowView.findViewById(R.id.list_item_layout_banner).setBackgroundColor(bgItemColor);

            View gradientView = rowView.findViewById(R.id.list_item_view_gradient);

            // The gradient is shown only when the banner colour has zero alpha, such as the
            // transparent fallback from createList.
            if (Color.alpha(bgItemColor) <= 0) {
                gradientView.setVisibility(View.VISIBLE);
            } else {
                gradientView.setVisibility(View.GONE);
            }
        } else {
            rowView = getLayoutInflater().inflate(R.layout.stop_list_item_left_align, layoutList, false);
            rowView.findViewById(R.id.list_item_layout).setBackgroundColor(bgItemColor);
        }

        View progressBar = rowView.findViewById(R.id.list_item_progressbar);
        progressBar.setVisibility(View.GONE);


        // Scaling type
        if (listThumbnailFormat == ListThumbnailFormat.LeftAlign || listThumbnailFormat == ListThumbnailFormat.FullWidthFixedHeight) {
            // The format overrides the scaling type passed in. LeftAlign and FullWidthFixedHeight
            // force center crop, and FullWidthAutoHeight forces auto height; with a null format,
            // the per-list type from createList applies.
            scalingType = "center crop";

        } else if (listThumbnailFormat == ListThumbnailFormat.FullWidthAutoHeight) {
            // Full width with auto height
            scalingType = "auto height";
        }

        // Picture
        final ImageView imgVignette = rowView.findViewById(R.id.list_item_vignette);
        imgVignette.setVisibility(View.VISIBLE);

        // Set image scaling type
        if (scalingType != null) {
            // Values match in any case. An unknown or null value leaves the scale type from the
            // row layout.
            if (scalingType.equalsIgnoreCase("fit xy")) {
                // Fit XY
                imgVignette.setScaleType(ImageView.ScaleType.FIT_XY);

            } else if (scalingType.equalsIgnoreCase("fit center")) {
                // Fit center
                imgVignette.setScaleType(ImageView.ScaleType.FIT_CENTER);

            } else if (scalingType.equalsIgnoreCase("center crop")) {
                // crop
                imgVignette.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else if (scalingType.equalsIgnoreCase("auto height")) {
                // Special scalingType --> auto height
                imgVignette.setScaleType(ImageView.ScaleType.FIT_XY);
                // Auto height swaps in match-parent width and wrap-content height layout params,
                // so the view's height follows its content while FIT_XY fills it.
                imgVignette.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        // Thumbnail
        if (imageAsset != null) {

            // The thumbnail loads asynchronously into the view. A stop without one hides the image
            // view instead.
            AssetPresenter.INSTANCE.loadBitmapInto(getContext(), dataPersistence, imageAsset, imgVignette);
        } else {
            imgVignette.setVisibility(View.GONE);
        }

        // Title
        OrpheoTextView txtTitle = rowView.findViewById(R.id.list_item_text);
        txtTitle.setTextSize(FontSize.H6);
        txtTitle.setText(getListItemTitle(stop));

        // Color text
        txtTitle.setTextColor(textItemColor);

        // Sous-Title
		OrpheoTextView txtSubtitle = rowView.findViewById(R.id.list_item_txt_subtitle);
		txtSubtitle.setTextSize(FontSize.H6);
		txtSubtitle.setText(getListItemSubtitle(stop));

        // Color text
        txtSubtitle.setTextColor(textItemColor);

        // Keycode
		OrpheoTextView txtKeycode = rowView.findViewById(R.id.list_item_txt_keycode);
		txtKeycode.setTextSize(FontSize.H6);
		txtKeycode.setText(getListItemKeycode(stop));

        // Color text
        txtKeycode.setTextColor(textItemColor);

        // Title length 0
        if (txtTitle.getText().length() == 0) {
            // An empty title becomes INVISIBLE rather than GONE, so it still takes its space in
            // the row, while an empty subtitle and keycode are removed.
            txtTitle.setVisibility(View.INVISIBLE);
        }

        // Subtitle length 0
        if (txtSubtitle.getText().length() == 0) {
            txtSubtitle.setVisibility(View.GONE);
        }

		// Keycode length 0
        if (txtKeycode.getText().length() == 0) {
            txtKeycode.setVisibility(View.GONE);
        }

        // Listener
        rowView.setOnClickListener(view -> onListItemClicked(stop));

        return rowView;

    }

    /**
     * Reached from a tap on a list row. It opens the tapped stop's own screen, then pauses this
     * card's audio whatever kind of stop was opened.
     */
    protected void onListItemClicked(Stop stop) {
        Intent intent = StopFactory.stopActivityIntent(getActivity(), stop);
        startActivity(intent);
        stopAudioComponent.pause();
    }

    /**
     * get Stop list title
     */
    private String getListItemTitle(Stop stop) {
        // A null title becomes an empty string, which hides the row title and drops the keycode
        // separator.
        String title = stop.getTitle();
        if (title == null) {
            title = "";
        }
        return title;
    }

	/**
	 * get Stop subtitle
	 */
    private String getListItemSubtitle(Stop stop) {
        // A missing poi_subtitle becomes an empty string, so getListItemView hides the subtitle
        // view.
        String subtitle = TourMLManager.getInstance().getProperty(stop, "poi_subtitle");
        if (subtitle == null) {
            subtitle = "";
        }
        return subtitle;
    }

	/**
	 * get Stop keycode
     */
    private String getListItemKeycode(Stop stop) {
        // The keycode shows when either the linked stop asks for it with poi_display_keycode or
        // the current card asks with list_display_keycode. A missing keycode or "-1" gives an
        // empty string.
        if (stop == null)
            return "";
        boolean poi_display_keycode = TourMLManager.getInstance().isProperty(stop, "poi_display_keycode");
        boolean list_display_keycode = TourMLManager.getInstance().isProperty(mStop, "list_display_keycode");
        if (!poi_display_keycode && !list_display_keycode)
            return "";

        String keycode = TourMLManager.getInstance().getProperty(stop, "keycode");
        if (keycode == null || keycode.equals("-1"))
            return "";

        // A separator is appended only when the stop has a title. For example, keycode "12" with
        // title "Vase" gives "12 - ", and with no title just "12".
        if (!TextUtils.isEmpty(getListItemTitle(stop)) && !TextUtils.isEmpty(keycode)) keycode += " - ";

        return keycode;
    }

    @Override
    public int preferredScreenOrientation() {
        // FULL_USER allows all four orientations from the sensor, but follows the user's setting
        // when rotation is locked.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
}
