/*
 * Plays a tour stop's audio through a StopAudioComponent while showing a swipeable image gallery
 * above it. The gallery fills in as the stop's image assets finish downloading, and each page
 * shows a description built from its image's text fields. onCreate restores the playback position
 * and state, onViewCreated builds the component, wires listeners, reads the display options,
 * starts the downloads and binds the TriggeringService, and onResume resumes the audio and starts
 * the timecode thread. While audio plays, a background thread moves the gallery to the last image
 * whose timecode has been reached. Touches, arrow clicks, taps and zooms push
 * restartSwitchImageTime 4 s ahead, and that thread waits until it has passed.
 */
package com.aldenor.orpheodroidui.stop.audio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.triggering.Trigger;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController;
import com.aldenor.orpheodroidui.triggering.manager.IInfraredTriggeringManager;
import com.aldenor.orpheodroidui.triggering.observers.ITriggeringServiceObserver;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter;
import com.aldenor.orpheodroidutils.slideshow.ImageViewPager;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class StopAudioFragment extends StopFragment implements ServiceConnection, ViewPager.OnPageChangeListener, ITriggeringServiceObserver
{

    protected RelativeLayout mLayout;
    protected ImageViewPager mViewPager;
    protected CircleIndicator mIndicator;
    protected ImagePagerAdapter imagePagerAdapter;
    protected ImageView arrowLeft;
    protected ImageView arrowRight;
    protected ExpandableTextView descriptionView;

    // Set in onCreate
    protected int mPreviousPosition = -1;
    protected boolean isPlaying = true;
    protected StopAudioComponent stopAudioComponent = null;
	private ImageView mBackground;
	protected List<Image> images = new ArrayList<>();
	private boolean displayBubbles = true;
	private boolean displayArrows = false;
	/**
	 * Time in ms before which automatic switching is held off; it starts at creation time, so
	 * switching may begin at once, and user interaction moves it forward by pauseSwitchAuto.
	 */
	private long restartSwitchImageTime = System.currentTimeMillis();
	private final long pauseSwitchAuto = 4 * 1000;
	private SwitchImageAuto switchImageAuto;
	/**
	 * True when at least one image has a timecode; it is also the loop condition of
	 * SwitchImageAuto, so clearing it ends the thread.
	 */
	protected boolean switchImageRunning = false;
	/**
	 * Index chosen by the latest polling pass, or -1 when no timecode has been reached yet.
	 */
	private int imageToDisplay = -1;
	/**
	 * Guard so that only one page change from the timecode thread runs at a time on the UI thread.
	 */
	private boolean imageIsChanging = false;
	private static final String PROPERTY_DISABLE_INSTRUCTION_IMAGE = "gallery_disable_slide_instruction_image";
	private ImageView imgInstructionSlideWithin;
	/**
	 * Stays null until the service connects, and is null again after a disconnect.
	 */
	private TriggeringService.TriggeringBinder triggeringBinder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource gives the default, and the saved state read below overrides it after a
		// rotation.
		isPlaying = getResources().getBoolean(R.bool.player_audio_auto_start);

		// Saving and restoring data after rotation
		if (savedInstanceState != null) {
			// These keys are the ones written by onSaveInstanceState.
			if (savedInstanceState.containsKey("PreviousPosition")) {
				mPreviousPosition = savedInstanceState.getInt("PreviousPosition");
			}
			if (savedInstanceState.containsKey("IsPlaying")) {
				isPlaying = savedInstanceState.getBoolean("IsPlaying");
			}
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for the fragment
		View view = inflater.inflate(R.layout.stop_audio, container, false);
		mLayout = view.findViewById(R.id.stop_audio_root_layout);
		// Open Background
		mBackground = view.findViewById(R.id.stop_audio_background_imageview);

		mViewPager = view.findViewById(R.id.stop_audio_viewpager);
		mIndicator = (CircleIndicator) view.findViewById(R.id.stop_audio_indicator);
		arrowLeft = view.findViewById(R.id.stop_audio_arrow_letf);
		arrowRight = view.findViewById(R.id.stop_audio_arrow_right);
		descriptionView = view.findViewById(R.id.stop_audio_description);
		imgInstructionSlideWithin = view.findViewById(R.id.stop_audio_img_instruction_slide_within);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Every later lifecycle method dereferences this component, so it must exist before
		// onStart and onResume run; subclasses can supply their own through
		// makeAudioComponentInstance.
		stopAudioComponent = makeAudioComponentInstance(dataPersistence);
		stopAudioComponent.init(this, mLayout);

		mLayout.setBackgroundColor(ThemeManager.getInstance().getColor("theme_player_audio_bg_color", Color.WHITE));

		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();

		// When the description background is translucent (alpha below 255, e.g. 128), the pager
		// reaches down to the timeline so images show behind the text; a missing or opaque colour
		// keeps the pager above the description.
		if( lParams != null ) {
			Integer descriptionBg = ThemeManager.getInstance().getProperty("theme_gallery_image_description_bg_color");
			if (descriptionBg != null && Color.alpha(descriptionBg) != 255) {
				lParams.addRule(RelativeLayout.ABOVE, R.id.mediacontroller_timelineLayout);
			} else {
				lParams.addRule(RelativeLayout.ABOVE, R.id.stop_audio_description);
			}
		}

		mViewPager.addOnPageChangeListener(this);

		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch for the pager itself, so swiping still works
				// while auto switching is held off.
				restartSwitchImageTime = System.currentTimeMillis() + pauseSwitchAuto;
				return false;
			}
		});

		arrowLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				restartSwitchImageTime = System.currentTimeMillis() + pauseSwitchAuto;
				// ViewPager clamps an out-of-range index, so clicking at the first or last page
				// leaves the page unchanged.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			}
		});

		arrowRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				restartSwitchImageTime = System.currentTimeMillis() + pauseSwitchAuto;
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
		});

		if (dataPersistence != null) {

			// Only the theme image is loaded here; a downloaded "audio_bg_image" asset may later
			// replace it in the same view.
			if(ThemeManager.getInstance().getAssetUri("theme_player_audio_bg_image") != null){
				AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence,ThemeManager.getInstance().getAssetUri("theme_player_audio_bg_image"), mBackground);
			}
		}

		// The no-op touch listener returns false, so the click that toggles the controls still
		// fires.
		mLayout.setOnClickListener(v -> stopAudioComponent.switchControlsVisibility());
		mLayout.setOnTouchListener((v, event) -> {
			return false;
		});

		if (ThemeManager.getInstance().getPropertyString("gallery_display_bubbles") != null) {
			// Boolean.parseBoolean yields false for any text other than "true" in any case, so an
			// odd value hides the bubbles.
			displayBubbles = Boolean.parseBoolean(ThemeManager.getInstance().getPropertyString("gallery_display_bubbles"));
		}
		if(ThemeManager.getInstance().getPropertyString("gallery_display_arrows") != null) {
			displayArrows = Boolean.parseBoolean(ThemeManager.getInstance().getPropertyString("gallery_display_arrows"));
		}

		// The stop's own properties, where it gives them, win over the theme's.
		if (TourMLManager.getInstance().getProperty(mStop, "gallery_display_bubbles") != null) {
			displayBubbles = TourMLManager.getInstance().isProperty(mStop, "gallery_display_bubbles");
		}
		if (TourMLManager.getInstance().getProperty(mStop, "gallery_display_arrows") != null) {
			displayArrows = TourMLManager.getInstance().isProperty(mStop, "gallery_display_arrows");
		}

		// The pager is not filled here; it is built only when updateViewPager runs after an image
		// download.
		images = TourMLManager.getInstance().getImages(mTour, mStop);
		// A single timecoded image is enough to turn on the timecode thread in onResume.
		for(Image image : images) {
			if(image.timecode != -1) {
				switchImageRunning = true;
				break;
			}
		}

		// Downloads start after images is set, because the callback matches each downloaded asset
		// to an image by id.
		downloadStopAssets();

		// Bind to the TriggeringService to receive triggering events
		view.getContext().bindService(new Intent(view.getContext(), TriggeringService.class), this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the player controls and is consumed; every other key goes to the
		// parent.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			stopAudioComponent.switchControlsVisibility();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
            IMediaPlayerController mediaPlayerController = stopAudioComponent.getMediaPlayerController();

            // The position is narrowed from the controller's value to int, and 0 is stored when no
            // controller exists.
            mPreviousPosition = mediaPlayerController != null ?  (int) mediaPlayerController.getCurrentPosition() : 0;
            outState.putInt("PreviousPosition", mPreviousPosition);
            outState.putBoolean("IsPlaying", mediaPlayerController != null && mediaPlayerController.isPlaying());
        } catch (Exception e) {
		    e.printStackTrace();
        }
	}

	@Override
	public void onPauseStop() {
		super.onPauseStop();
		// Kept so that onResume can restart the audio from this point.
		mPreviousPosition = stopAudioComponent.getCurrentPosition();
		
		stopAudioComponent.stop();
	}

	@Override
	public void onDestroy() {
		// The component is null when no view was ever created, since it is set only in
		// onViewCreated.
		if(stopAudioComponent!=null) stopAudioComponent.stop();
		try {
			// Clearing the flag ends the loop, and interrupting wakes the thread from its sleep,
			// which throws into its outer catch and ends run.
			switchImageRunning =false;
			if(switchImageAuto != null) switchImageAuto.interrupt();
			switchImageAuto = null;
		}catch (Exception e){
			e.printStackTrace();
		}
		if(images != null) {
			for (Image image : images) {
				// Freed here, so no bitmap in images may be drawn after this point.
				if (image.bitmap != null) image.bitmap.recycle();
			}
		}

		// The property's value is passed as the pause length, so infrared triggering stays off
		// briefly after leaving the stop, but only when the service is connected.
		if (ThemeManager.getInstance().getProperty("visio_infrared_disabled_during_ms_when_quit_a_stop") != null) {
			if (triggeringBinder != null) {
				IInfraredTriggeringManager infraredManager = (IInfraredTriggeringManager) triggeringBinder.getTriggeringManager(TriggeringService.MANAGER_TYPE_INFRARED);
				if (infraredManager != null) {
					infraredManager.pauseInfraredTriggeringDuring(ThemeManager.getInstance().getProperty("visio_infrared_disabled_during_ms_when_quit_a_stop"));
				}
			}
		}
		if(triggeringBinder!= null) triggeringBinder.unRegisterObserver(this);
        // Any exception from unbinding is swallowed so that super.onDestroy still runs.
        try {
            getContext().unbindService(this);
        } catch (Exception e) {
        }
        super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses isPlaying and mPreviousPosition, which come from the resource, the saved state or
		// onPauseStop.
		stopAudioComponent.resumeState(isPlaying, mPreviousPosition);

		if(switchImageRunning) {
			// The old thread is interrupted before a new one starts, so only one poller runs after
			// repeated resumes.
			if(switchImageAuto != null)switchImageAuto.interrupt();
			switchImageAuto = new SwitchImageAuto();
			switchImageAuto.start();
		}
		Bundle bundle = new Bundle();
		// A screen-view event is logged on every resume, not only on first display.
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_poi_audio));
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
		FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}

	@Override
	public void onStart() {
		super.onStart();
        // attach here pairs with detach in onStop.
        stopAudioComponent.attach();
	}

	@Override
	public void onStop() {
        stopAudioComponent.detach();
		super.onStop();
	}

	@Override
	public void pause() {
		stopAudioComponent.pause();
	}

	@Override
	public void resume() {
		stopAudioComponent.resume();
	}

	@Override
	public void clear() {
		// Clearing the stop only stops the audio; the gallery is left as it is.
		stopAudioComponent.stop();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		triggeringBinder = (TriggeringService.TriggeringBinder) service;
		// Registering makes this fragment receive triggerStop and exitTrigger.
		triggeringBinder.registerObserver(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		triggeringBinder = null;
	}

    /**
     * Override point for subclasses that need a different audio component.
     */
    protected StopAudioComponent makeAudioComponentInstance(IDataPersistence dataPersistence)
    {
        return new StopAudioComponent(dataPersistence);
    }

	@Override
	public boolean triggerStop(Trigger triggered) {
		// Another trigger pauses this stop's audio, and returning false reports that the stop did
		// not handle the trigger.
		pause();

		return false;
	}

	@Override
	public void exitTrigger(Trigger triggered) {
	}

    private void downloadStopAssets() {

        // The handler is called once per downloaded asset, and the asset's usage decides whether
        // it feeds the gallery or the background.
        DownloadManager.getInstance().downloadStopAssets(getContext(), mTour, mStop, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onDownloadedAsset(final DownloadAsset downloadAsset) {
				if(downloadAsset.getAssetRef().getUsage().equals("image")) {
					// Only the first source of the asset is used.
					if (downloadAsset.getAsset().getSourceList() != null && downloadAsset.getAsset().getSourceList().get(0) != null) {
						dataPersistence.getSourceByUri(downloadAsset.getAsset().getSourceList().get(0).getUri(), new PersistenceHandler() {
							@Override
							public void onSuccessLoadSource(SourceDB sourceDB) {
								if (sourceDB == null) {
									return;
								}
								Bitmap bitmap = ImageFactory.createBitmapFromFilePath(getContext(), sourceDB.getFilePath());
								if (bitmap == null) {
									return;
								}
								// Every image with a matching id gets the same decoded bitmap.
								for (Image image : images) {
									if (image.id.equals(downloadAsset.getAsset().getId())) {
										image.bitmap = bitmap;
									}
								}
								// The adapter is rebuilt on the UI thread because the pager's
								// views are touched, unless the stop was left (its bitmaps are
								// recycled at destroy, before the fragment detaches).
								Activity activity = getActivity();
								if (activity == null) {
									return;
								}
								activity.runOnUiThread(() -> {
									if (getActivity() != null) {
										updateViewPager();
									}
								});
							}
						});
					}
				} else if(downloadAsset.getAssetRef().getUsage().equals("audio_bg_image")) {
					if (downloadAsset.getAsset().getSourceList() != null && downloadAsset.getAsset().getSourceList().get(0) != null) {
						String url = downloadAsset.getAsset().getSourceList().get(0).getUri();
						AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, url, mBackground);
					}
				}
            }
        });
    }

    protected void updateViewPager() {
		// The bitmap list runs parallel to images, so images not yet downloaded add null entries
		// and the page count always equals images.size().
		List<Bitmap> bitmaps = new ArrayList<>();
		for(Image image : images) {
			bitmaps.add(image.bitmap);
		}

		// Rebuilding keeps the current page; the first build starts at page 0.
		int initialPosition = 0;
		if(mViewPager.getAdapter() != null) {
			initialPosition = mViewPager.getCurrentItem();
		}
		imagePagerAdapter = new ImagePagerAdapter(bitmaps, v -> {
			// A tap on an image holds off auto switching and toggles the controls, while a zoom
			// only holds off switching.
			restartSwitchImageTime = System.currentTimeMillis() + pauseSwitchAuto;
			stopAudioComponent.switchControlsVisibility();
		}, (scale, focusX, focusY)->{
			restartSwitchImageTime = System.currentTimeMillis() + pauseSwitchAuto;
		});

		// Set image scaling type
		String scalingType = "fit";

		// The stop's explicit scaling type wins; otherwise gallery_display_image_fullscreen set to
		// true gives "crop", and anything else keeps "fit".
		if (TourMLManager.getInstance().getProperty(mStop, "gallery_image_scaling_type") != null) {
			scalingType = TourMLManager.getInstance().getProperty(mStop, "gallery_image_scaling_type");
		} else if (TourMLManager.getInstance().getProperty(mStop, "gallery_display_image_fullscreen") != null) {
			if (TourMLManager.getInstance().isProperty(mStop, "gallery_display_image_fullscreen")) {
				scalingType = "crop";
			}
		}
		imagePagerAdapter.setImageScalingType(scalingType);
		mViewPager.setAdapter(imagePagerAdapter);

		mIndicator.setViewPager(mViewPager);
		mViewPager.setCurrentItem(initialPosition);
		updateArrowsAndBubblesVisibility();

		// Set description for initial position
		final int startItem = initialPosition;
		// Posted so that it runs after the current UI work, filling the description and arrow
		// state for the kept page.
		mViewPager.post(() -> onPageSelected(startItem));

		if(shouldDisplaySlideInstructionImage()) {
			imgInstructionSlideWithin.setVisibility(View.VISIBLE);
		} else {
			imgInstructionSlideWithin.setVisibility(View.GONE);
		}
    }

    protected void updateArrowsAndBubblesVisibility()
    {
		// Bubbles and arrows appear only with more than one page; the arrows use INVISIBLE, so
		// they keep their layout space.
		if (imagePagerAdapter.getCount() > 1 && displayBubbles) {
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mIndicator.setVisibility(View.GONE);
		}

		if (imagePagerAdapter.getCount() > 1 && displayArrows) {
			arrowLeft.setVisibility(View.VISIBLE);
			arrowRight.setVisibility(View.VISIBLE);
		} else {
			arrowLeft.setVisibility(View.INVISIBLE);
			arrowRight.setVisibility(View.INVISIBLE);
		}
    }

    protected boolean shouldDisplaySlideInstructionImage()
	{
		// The hint shows only when the gallery has exactly one image, the resource allows it and
		// the stop does not disable it.
		boolean isOneItem = imagePagerAdapter.getCount() == 1;
		boolean displayWhenOneItem = getResources().getBoolean(R.bool.gallery_display_instruction_when_one_item);
		boolean instructionDisabled = TourMLManager.getInstance().isProperty(mStop, PROPERTY_DISABLE_INSTRUCTION_IMAGE);
		return isOneItem && displayWhenOneItem && !instructionDisabled;
	}

	@Override
    public void onPageSelected(int position) {
		try {
			// Set description
			String description = "";
			if(images.get(position).description != null) {
				description+=images.get(position).description;
				description = description.replaceAll("<p>", "").replaceAll("</p>","");
			} else {
				if(images.get(position).title != null) {
					description+="<b>"+images.get(position).title+"</b>";
				}
				if(images.get(position).legend != null) {
					if(images.get(position).title !=null){
						description += "<br />";
					}
					description += "<i>"+images.get(position).legend+"</i>";
				}
				if(images.get(position).copyright != null) {
					if(images.get(position).title !=null || images.get(position).legend != null){
						description += "<br />";
					}
					description += images.get(position).copyright;
				}
			}

			// When no field gives text, the description view is hidden rather than left empty.
			if(description.isEmpty()){
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(Html.fromHtml(description));
            }
        } catch(Exception e) {
			e.printStackTrace();
		}
		// The left arrow is disabled on the first page and the right arrow on the last.
		arrowLeft.setEnabled(position != 0);
		arrowRight.setEnabled(position != imagePagerAdapter.getCount() - 1);
		// The zoom of the selected page is reset when it is selected.
		imagePagerAdapter.resetScaleImage(position);
	}

	@Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public int preferredScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
	}

    @Override
    public void refresh() {

    }

    /**
     * Background poller that syncs the gallery with the audio position; onResume creates it only
     * when switchImageRunning is true.
     */
    private class SwitchImageAuto extends Thread {

		@Override
		public void run() {
			try {
				while (switchImageRunning) {
					IMediaPlayerController mediaPlayerController = stopAudioComponent.getMediaPlayerController();
					// Pages switch only while audio is playing and after the hold-off time has
					// passed.
					if (mediaPlayerController != null && mediaPlayerController.isPlaying()) {

						try {
							if (switchImageRunning && System.currentTimeMillis() > restartSwitchImageTime) {
								imageToDisplay = -1;
								int i = 0;
								// Every image is scanned and a later match overrides an earlier
								// one, so timecodes [-1, 0, 10000, 20000] at position 12000 give
								// index 2.
								for (Image image : images) {
									if (image.timecode != -1) {
										if (mediaPlayerController.getCurrentPosition() >= image.timecode) {
											imageToDisplay = i;
										}
									}
									i++;
								}
								// The runnable reads this pass's choice, not the field the next
								// pass resets.
								final int target = imageToDisplay;
								// The view pager may only be changed on the UI thread, so the
								// change is posted there.
								getActivity().runOnUiThread(() -> {
									try {
										// The page changes only when there is a target and it
										// differs from the current page.
										if (target != -1 && target != mViewPager.getCurrentItem() && !imageIsChanging) {
											imageIsChanging = true;
											if (target != -1 && target != mViewPager.getCurrentItem()) {
												mViewPager.setCurrentItem(target);
											}
											imageIsChanging = false;
										}
									}catch (Exception e){
										e.printStackTrace();
										imageIsChanging = false;
									}
								});
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					// Waits 333 ms between passes whether or not audio is playing; an interrupt
					// during this wait ends the thread.
					Thread.sleep(500 - 167);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
