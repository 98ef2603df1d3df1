/*
 * Turns the screen into a numeric keypad for a tour: digits pile up in a text display, and
 * pressing play parses them as a number and finds the tour stop whose "keycode_keyboard" property
 * holds that number. onCreateView stores the views, and onViewCreated styles them from theme
 * colors, an optional theme background image and the current stop's instruction properties. The
 * keypad, erase and play listeners all read and write the display text, which is the only place
 * the typed code lives. A match opens the stop and logs an analytics event, no match shows an
 * alert, and 9999 is handled apart from stop lookup.
 */
package com.aldenor.orpheodroidui.stop.keyboard;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ImageViewCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.OrpheoApplication;
import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.managers.VisioguideManager;
import com.aldenor.orpheodroidui.menu.IMenuActivity;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.StopLauncher;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.ResourceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopKeyboardFragment extends StopFragment {
	
	// DEBUG
	protected Logger LOG = LoggerFactory.getLogger(StopKeyboardFragment.class);
	
	/**
	 * The root layout is kept so that refresh() can ask it for a new layout pass.
	 */
	protected ViewGroup mLayout;
	protected OrpheoTextView txtDisplay;
	protected KeyboardView keyboardView;
	protected RelativeLayout codeLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.stop_keyboard, container, false);
		mLayout = v.findViewById(R.id.stop_keyboard_layout);
		txtDisplay = v.findViewById(R.id.stop_keyboard_layout_text);
		keyboardView = v.findViewById(R.id.stop_keyboard_view);
		codeLayout = v.findViewById(R.id.stop_keyboard_layout_text_layout);
		return v;
	}

	@Override
	public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);

		// Set size
		txtDisplay.setTextSize(FontSize.H3);

		// Reset Code
		txtDisplay.setText("");

		// Set font
		try {
			// If the font asset can't be read, the catch below leaves the display on its default
			// typeface.
			Typeface font = Typeface.createFromAsset(root.getContext().getAssets(), "fonts/digit.ttf");
			txtDisplay.setTypeface(font);
		}
		catch (Exception e) {
			// Do nothing
		}

		// Setup delete button
		ImageView btnErase = root.findViewById(R.id.stop_keyboard_layout_keycode_c);
		btnErase.setOnClickListener(v -> onEraseClicked(v));
		
		// Setup play button
		View btnPlay = root.findViewById(R.id.stop_keyboard_layout_container_ok);
		btnPlay.setOnClickListener(v -> onPlayClicked(v));

		ImageView bgImageView = root.findViewById(R.id.stop_keyboard_background_imageview);
		DataFilesPersistence dataFilePersistence = new DataFilesPersistence(root.getContext());

		if(ThemeManager.getInstance().getAssetUri("theme_keyboard_bg_image") != null){
			// The source arrives through a callback, so the background may be set after this
			// method has returned, and only when the theme defines the asset URI.
			dataFilePersistence.getSourceByUri(ThemeManager.getInstance().getAssetUri("theme_keyboard_bg_image"), new PersistenceHandler() {
				@Override
				public void onSuccessLoadSource(SourceDB source) {
					if (source == null) {
						return;
					}

					// A null bitmap leaves whatever image the layout already shows.
					Bitmap bm = ImageFactory.createBitmapFromFilePath(
							StopKeyboardFragment.this.getContext(),
							source.getFilePath());

					if(bm != null){
						bgImageView.setImageBitmap(bm);
					}
				}
			});
		}

		// Update background
		ViewGroup keyboardRoot = root.findViewById(R.id.stop_keyboard_layout);
		keyboardRoot.setBackgroundColor(
				ThemeManager.getInstance().getColor("theme_keyboard_bg_color", Color.WHITE)
		);

		// Update code color
		int codeColor = ThemeManager.getInstance().getColor("theme_keyboard_code_color", Color.BLACK);
		txtDisplay.setTextColor(codeColor);
		// The erase icon is tinted with the code color so it matches the typed digits.
		ImageViewCompat.setImageTintList(btnErase, ResourceUtils.getSelectableColorStateList(codeColor));
		codeLayout.setBackgroundColor(ThemeManager.getInstance().getColor("theme_keyboard_bg_color_code", Color.TRANSPARENT));

		View okButton = root.findViewById(R.id.stop_keyboard_layout_keycode_ok);
		okButton.setBackgroundColor(ThemeManager.getInstance().getColor("theme_keyboard_bg_color_ok_button",  Color.TRANSPARENT));
		int colorText = ThemeManager.getInstance().getColor("theme_keyboard_text_color_ok_button", Color.BLACK);
		if(okButton instanceof OrpheoTextView){
			((OrpheoTextView) okButton).setTextColor(colorText);
			((OrpheoTextView) okButton).setTextSize(FontSize.H5);
		}

		OrpheoTextView textView = root.findViewById(R.id.stop_keyboard_txt_description);
		// The instruction is filled in only when the stop does not disable it; the stop's own text
		// comes first, then the translated default, and if both are empty the view keeps its
		// layout visibility.
		if (!TourMLManager.getInstance().isProperty(mStop, "keyboard_instruction_disabled")) {
			textView.setTextSize(FontSize.body1);
			String instructionText = TourMLManager.getInstance().getProperty(mStop, "keyboard_instruction_text");
			if (TextUtils.isEmpty(instructionText)) {
				instructionText =
						TranslationManager.getInstance().getTranslationForDefaultLocale(root.getContext(), "stop_keyboard_default_instruction");
			}
			if (!TextUtils.isEmpty(instructionText)) {
				textView.setText(instructionText);
				textView.setVisibility(View.VISIBLE);
				Integer instructionTextColor = TourMLManager.getInstance().getColorProperty(mStop, "keyboard_instruction_text_color");
				if (instructionTextColor != null){
					textView.setTextColor(instructionTextColor.intValue());
				}
			}
		}

		// Each key press hands its label string to onKeyClicked, which appends it to the display.
		keyboardView.setOnKeyClickedListener(key -> onKeyClicked(key));
		int keyTextColor = ThemeManager.getInstance().getColor("theme_keyboard_text_color_numbers", Color.BLACK);
		keyboardView.setKeyTextColor(keyTextColor);

		int keyBackgroundColor = ThemeManager.getInstance().getColor("theme_keyboard_bg_color_numbers", Color.WHITE);
		int keyBackgroundColorStroke = ThemeManager.getInstance().getColor("theme_keyboard_stroke_bg_color_numbers", Color.TRANSPARENT);

		keyboardView.setKeyBackgroundColor(keyBackgroundColor, keyBackgroundColorStroke);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics runs only while attached to an activity.
		if(getActivity() != null){
			// Logs entry
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_keyboard));
			bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
			FirebaseAnalytics.getInstance(txtDisplay.getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		}
	}
	
	@Override
	public void refresh() {
		updateActionBar();
		if (isAdded() && getResources().getBoolean(R.bool.menu_force_fragments_redraw_layout)) {
			if(mLayout != null){
				// Posting with a zero delay queues the layout request behind the work already
				// waiting on the UI thread instead of running it now.
				mLayout.postDelayed(() -> mLayout.requestLayout(), 0);
			}
		}
	}

	protected void openStop(Stop stop){

		if(getActivity() == null)
			return;

		// A menu activity opens the stop inside itself; any other host goes through StopLauncher.
		if (getActivity() instanceof IMenuActivity) {
			((IMenuActivity)getActivity()).openStop(mTour, stop, false, false);
		} else {
			StopLauncher.openStop(getActivity(), stop, mTour);
		}
	}

	@Override
	public void clear() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public int preferredScreenOrientation() {
		// Allow all four orientations, respecting the user's rotation lock
		return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
	}

	// OnClick events
	private void onEraseClicked(View v) {
		// Drops only the last character; on an empty display nothing changes.
		String s = txtDisplay.getText().toString();
		if(!s.isEmpty()) {
			s = s.substring(0, s.length() - 1);
			txtDisplay.setText(s);
		}
	}
	
	private void onKeyClicked(String number) {
		String s = txtDisplay.getText().toString() + number;
		// The cap keeps the code to at most 18 digits, so even 999999999999999999 still fits in a
		// long when play parses it.
		if (s.length() < 19) {
			txtDisplay.setText(s);
		}
	}
	
	private void onPlayClicked(View v) {

		String s = txtDisplay.getText().toString();
		// The display is cleared before parsing, so it ends up empty on every branch, matched or
		// not.
		txtDisplay.setText("");

		if(s.length() > 0){
			try {
				// Leading zeros vanish here: typing "0042" gives 42, which matches a stop whose
				// property is "42" or "042".
				long poiCode = Long.parseLong(s);

				//Special code for extra features
				if(poiCode == 9999){
					//Toggle force speaker or headphone just for visioguide
					if (VisioguideManager.isVisioguide(v.getContext())) {
						// The application object is reached through the activity, so the toggle is
						// skipped when the fragment is detached.
						if(getActivity() == null)
							return;

						try {
							
							LOG.debug("TOGGLE OUTPUT SOUND SPEAKER/HEADPHONE");

							((OrpheoApplication) getActivity().getApplication()).toggleForceSpeaker();
							Toast.makeText(getContext(),"Toggle Force Speaker",Toast.LENGTH_SHORT).show();
		    			}
		    			catch(Exception e){
		    				e.printStackTrace();
		    			}
					}
				}
				else {
					// Every code other than 9999 is looked up among the tour's stops.
					playCode(poiCode);
				}
			}
			catch(NumberFormatException e){
				// Text that Long.parseLong rejects is logged and ignored, with no dialog shown.
				e.printStackTrace();
			}
		}
	}
	
	private void playCode(long poiCode) {
		
		Stop targetStop = null;
		
		// With no stop list, targetStop stays null and the invalid-code dialog is shown.
		if (mTour.getStopList() != null) {

			// The first stop whose code matches wins. Stops without the property, or whose code is
			// not a number, are skipped.
			for(Stop stop : mTour.getStopList()){
				String codeProperty =
						TourMLManager.getInstance().getProperty(stop, "keycode_keyboard");
				try {
					// Both sides are compared as numbers, so a stop property "007" matches a typed
					// "7".
					if (codeProperty != null && Long.parseLong(codeProperty) == poiCode){
						targetStop = stop;
						break;
					}
				}
				catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
		}

		// This check comes after the search because both openStop and the dialog need a live
		// activity.
		if(getActivity() == null)
			return;

		if (targetStop != null) {
			openStop(targetStop);
			
			// Log event select point of interest from keyboard
			// Log entry
			Bundle bundle = new Bundle();
			// The event records the tour language, the stop's analytics title and the keyboard
			// screen as its origin.
			bundle.putString(getResources().getString(R.string.analytics_parameter_tour_locale), mTour.getLang());
			bundle.putString(getResources().getString(R.string.analytics_parameter_poi_title), targetStop.getGATitle());
			bundle.putString(getResources().getString(R.string.analytics_parameter_poi_opened_from), getResources().getString(R.string.analytics_screen_keyboard));
			FirebaseAnalytics.getInstance(txtDisplay.getContext()).logEvent(getResources().getString(R.string.analytics_event_select_poi), bundle);
		}
		else {
			onInvalidCode();
		}
	}
	
	/**
	 * Protected so that subclasses can change the response to an unknown code; both texts come
	 * from the default-locale translations.
	 */
	protected void onInvalidCode() {

		String title = TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "stop_keyboard_invalid_title");
		String message = TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "stop_keyboard_invalid_message");

        // Use the Builder class for convenient dialog construction
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ui_ok), null)
                .show();
	}
}
