/*
 * Home-screen fragment that wires the play, rate, privacy, sound and remove-ads buttons and fills
 * a panel of store links from resource arrays. Navigation, ads, purchases and music are all handed
 * to the host through the OnReplaceFragment captured in onAttach, so the host must implement that
 * interface. Sound and music flags live in the default shared preferences and drive both the
 * host's music and the sound icon. Remove-ads visibility is recomputed when the view is built, on
 * each press of that button and whenever the application reports a purchase change through the
 * callback registered in onResume.
 */
package coloring.book.engine.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import coloring.book.engine.util.RateUs;
import coloring.book.engine.util.SettingsHelper;

import com.girls.photo.editor.fairytale.coloring.ColoringBookApp;
import com.girls.photo.editor.fairytale.coloring.R;
import com.smsbackupandroid.lib.MarketingHelper;

public class HomeActivity extends Fragment{
	private ImageButton btnPrivacyPolicy;
	private ImageView btnSound;
	private View btnRemoveAds;
	/**
	 * Static flag that is true between onResume and onPause, so other classes can tell whether
	 * this screen is in the foreground.
	 */
	public static boolean isActivityActive = false;
	private OnReplaceFragment onReplaceFragment;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnReplaceFragment) {
			onReplaceFragment = (OnReplaceFragment) context;
		} else {
			throw new ClassCastException(context.toString() + " must implement OnReplaceFragment");
		}
		if (onReplaceFragment != null) {
			onReplaceFragment.onNeedShowInterstitial("homescreen");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_home, container, false);

		// The panel must be looked up before formMoreLinks runs, because that method adds its
		// entries into it.
		moreAppsPanel = view.findViewById(R.id.moreAppsPanel);
		formMoreLinks();

		View btnRate = view.findViewById(R.id.btnRate);
		View btnPlay = view.findViewById(R.id.btnPlay);
		btnRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.rate_url)));
				RateUs.openStoreLink(getActivity(), viewIntent);
			}
		});
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startNextActivity();
			}
		});
		btnPrivacyPolicy = view.findViewById(R.id.btnPrivacyPolicy);
		btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(getString(R.string.privacy_policy_url)));
				startActivity(viewIntent);
			}
		});
		btnSound = view.findViewById(R.id.btnSound);
		btnSound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips both flags separately: with both stored true (the defaults), sounds and
				// music both become false and the host pauses music; a second press stores true
				// for both and resumes it.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				boolean isSound = prefs.getBoolean("sounds.boolean", true);
				boolean isMusic = !prefs.getBoolean("music.boolean", true);
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
						.putBoolean("sounds.boolean", !isSound).commit();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
						.putBoolean("music.boolean", isMusic).commit();
				if (onReplaceFragment != null) {
					if (isMusic) {
						onReplaceFragment.onResumeMusic();
					} else {
						onReplaceFragment.onPauseMusic();
					}
				}
				updateSoundButton();
			}
		});
		updateSoundButton();

		btnRemoveAds = view.findViewById(R.id.btnRemoveAds);
		btnRemoveAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again at click time because a purchase may have finished since the view
				// was built; in that case the button is hidden instead of opening the buy dialog.
				if (isAdsHidden()) {
					btnRemoveAds.setVisibility(View.INVISIBLE);
				} else {
					if (onReplaceFragment != null) {
						onReplaceFragment.onShowBuyDialog();
					}
				}
			}
		});
		if (isAdsHidden())
			btnRemoveAds.setVisibility(View.INVISIBLE);

		return view;
	}

	private void startNextActivity() {
		if (onReplaceFragment != null) {
			onReplaceFragment.onReplace("gallery", null);
		}
	}

	public void updateSoundButton() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (prefs.getBoolean("sounds.boolean", true)) {
			btnSound.setImageResource(R.drawable.btn_volume);
		} else {
			btnSound.setImageResource(R.drawable.btn_volume_mute);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		MarketingHelper.reportRetantion(getActivity(), null);
	}

	private static MarketingHelper marketingHelper;

	@Override
	public void onResume() {
		// Marks the screen active and refreshes the sound icon, then registers a purchase callback
		// on the application that shows or hides the remove-ads button, and only after that calls
		// runOnResume.
		HomeActivity.isActivityActive = true;
		updateSoundButton();

		((ColoringBookApp)getActivity().getApplication()).setOnPurchaseUpdated(new ColoringBookApp.OnPurchaseUpdated() {

			@Override
			public void update() {
				if (btnRemoveAds != null) {
					if (isAdsHidden())
						btnRemoveAds.setVisibility(View.INVISIBLE);
					else
						btnRemoveAds.setVisibility(View.VISIBLE);
				}
			}
		});
		((ColoringBookApp)getActivity().getApplication()).runOnResume();
		super.onResume();
	}

	public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";

	/**
	 * Ads count as hidden when the show_ads resource is false, when the package name contains
	 * "full", or when the remove_ads purchase flag is stored true through SettingsHelper; that
	 * flag defaults to false.
	 */
	public boolean isAdsHidden() {
		if (!getResources().getBoolean(R.bool.show_ads)) {
			return true;
		}
		return isFullVersion() || isItemPurchased(getActivity(), REMOVE_ADS_PUCHASE_ID);
	}

	private boolean isFullVersion() {
		return getActivity().getPackageName().contains("full");
	}

	/**
	 * The parameter shadows the constant, so whatever purchase key is passed in is the one looked
	 * up.
	 */
	public static boolean isItemPurchased(Context c, String REMOVE_ADS_PUCHASE_ID) {
		return SettingsHelper.getBoolean(c, REMOVE_ADS_PUCHASE_ID, false);
	}

	@Override
	public void onPause() {
		HomeActivity.isActivityActive = false;
		super.onPause();
	}

	private LayoutInflater inflater;
	private ViewGroup moreAppsPanel;
	private int[] images;
	public String[] links;

	/**
	 * Turns each name in homescreen_app_images into a drawable id, then builds one clickable image
	 * for each entry of homescreen_app_links, pairing them by index, so the image array must have
	 * at least as many entries as the link array. Each view is inserted at index 0, so links A, B,
	 * C appear in the panel as C, B, A.
	 */
	private void formMoreLinks() {
		inflater = getLayoutInflater();
		String[] imageNames = getResources().getStringArray(R.array.homescreen_app_images);
		images = new int[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			images[i] = getResources().getIdentifier(imageNames[i], "drawable", getActivity().getPackageName());
		}
		links = getResources().getStringArray(R.array.homescreen_app_links);
		for (int i = 0; i < links.length; i++) {
			View morePanelView = inflater.inflate(R.layout.item_more_apps_pager_image, moreAppsPanel, false);
			ImageView image = morePanelView.findViewById(R.id.image);
			// A final copy of the loop index, so each listener opens its own link.
			final int position = i;
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(links[position]));
					RateUs.openStoreLink(getActivity(), viewIntent);
				}
			});
			image.setImageResource(images[i]);
			moreAppsPanel.addView(morePanelView, 0);
		}
	}
}
