/*
 * Shows a horizontally snapping, effectively endless pager of picture pages, six tiles per page,
 * and forwards tile taps to the host activity. formImageUrls builds the shared lists from the
 * asset folders "sd" and "sd/promo", preferring a saved preview file over the asset, and builds
 * one indicator dot per page. Page positions wrap modulo the page count, so a raw adapter position
 * maps to a cycle page in pageSelected and onBindViewHolder alike. The current raw position is
 * persisted in the "gallery" preferences and restored through loadCurrPosition, which must run
 * before saves are accepted. The host must implement OnReplaceFragment; it receives back presses,
 * music control, page changes and the picture to paint.
 */
package coloring.book.engine.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import coloring.book.engine.RecyclerViewPageChangeListenerHelper;
import coloring.book.engine.SquareImageView;
import coloring.book.engine.util.RateUs;
import coloring.book.engine.util.TypefaceManager;

import com.girls.photo.editor.fairytale.coloring.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryActivity extends Fragment {
	/**
	 * Dialog ids passed to the activity's showDialog.
	 */
	private final class Dialogs {
		private static final int RATE = 1;
	}	

	private OnReplaceFragment onReplaceFragment;

	private ViewGroup categoryCircles;
	private ImageLoader imageLoader;

	private static MarketingHelper marketingHelper;

	public final static String REMOVE_ADS_PUCHASE_ID = "remove_ads";

	/**
	 * The snap helper stops scrolling on whole items, so each full-width item acts as one page;
	 * the same helper is handed to the page-change listener in onCreateView.
	 */
	private RecyclerView picturesPager;
	private PicturesPagerAdapter picturesPagerAdapter;
	private SnapHelper snapHelper = new PagerSnapHelper();
	private DisplayImageOptions optionsPictures;
	/**
	 * Parallel lists filled by formImageUrls: imagePicturesUrls holds what each tile displays,
	 * assetsPicturesUrls the asset path of each plain picture at the same index. Promo entries are
	 * appended only to imagePicturesUrls, after the plain pictures.
	 */
	public List<String> imagePicturesUrls;
	public List<String> assetsPicturesUrls;

	private ImageView btnSound;
	/**
	 * Must match the six image views that MyViewHolder looks up.
	 */
	private int picturesOnPageCount = 6;
	private View btnBack;
	private Typeface myTypeface;

	/**
	 * Stays false until loadCurrPosition has read the stored index, so saveCurrPosition cannot
	 * overwrite it with a position reported earlier.
	 */
	private boolean isIndexLoaded = false;

	@Override
	public void onAttach(final Context activity) {
		super.onAttach(activity);
		Log.d("Lifecycle", "OnAttach");

		// The host is kept for callbacks; an activity without OnReplaceFragment is rejected at
		// attach time.
		if (activity instanceof OnReplaceFragment) {
			onReplaceFragment = (OnReplaceFragment) activity;
		} else {
			throw new ClassCastException(activity.toString() + " must implement OnReplaceFragment");
		}

		// Lists are built here so they exist before any view is created; categoryCircles is still
		// null, so the dots are added by the second call in onCreateView.
		formImageUrls();

		if (picturesPagerAdapter != null) {
			picturesPagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("Lifecycle", "OnCreateView");

		View view = inflater.inflate(R.layout.activity_gallery, container, false);

		btnBack = view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onReplaceFragment != null) onReplaceFragment.onBack();
			}
		});

		imageLoader = ImageLoader.getInstance();

		categoryCircles = view.findViewById(R.id.categoryCircles);

		myTypeface = TypefaceManager.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Black.ttf");

		picturesPagerAdapter = new PicturesPagerAdapter(getActivity());

		picturesPager = view.findViewById(R.id.picturesPager);
		picturesPager.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		snapHelper.attachToRecyclerView(picturesPager);
		picturesPager.setAdapter(picturesPagerAdapter);

		RecyclerViewPageChangeListenerHelper.OnPageChangeListener onPageChangeListener = new RecyclerViewPageChangeListenerHelper.OnPageChangeListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}

			@Override
			public void onPageSelected(int page) {
				saveCurrPosition(page);
				pageSelected(page);
			}
		};
		// Page selections arrive through this scroll listener and are both persisted and shown on
		// the dots.
		RecyclerViewPageChangeListenerHelper recyclerViewPageChangeListenerHelper = new RecyclerViewPageChangeListenerHelper(snapHelper, onPageChangeListener);
		picturesPager.setOnScrollListener(recyclerViewPageChangeListenerHelper);

		formImageUrls();

		// Tiles are decoded at a quarter size in RGB_565 and cached in memory to keep many small
		// thumbnails cheap.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		optionsPictures = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.decodingOptions(options)
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.ic_load)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.build();

		// Must follow formImageUrls, since loadCurrPosition divides by the page count taken from
		// the list size.
		goToPage(loadCurrPosition());

		btnSound = view.findViewById(R.id.btnSound);
		btnSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isMusic is already the toggled value; both settings are flipped independently,
				// so a tap moves each to the opposite of its own previous state.
				final boolean isSound = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sounds.boolean", true);
				boolean isMusic = !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("music.boolean", true);

				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("sounds.boolean", !isSound).commit();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("music.boolean", isMusic).commit();

				// The host resumes music only when the new setting turns it on.
				if (onReplaceFragment != null) {
					if (isMusic) onReplaceFragment.onResumeMusic();
					else onReplaceFragment.onPauseMusic();
				}

				updateSoundButton();
			}
		});

		updateSoundButton();

		return view;
	}

	private void updateSoundButton() {
		// The icon reflects only the sound setting, not the music setting.
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sounds.boolean", true)) {
			btnSound.setImageResource(R.drawable.btn_volume);
		} else {
			btnSound.setImageResource(R.drawable.btn_volume_mute);
		}
	}

	private void saveCurrPosition(int currPos) {
		if (isIndexLoaded) {
			SharedPreferences sp = getActivity().getSharedPreferences("gallery", Context.MODE_PRIVATE);
			SharedPreferences.Editor spe = sp.edit();
			spe.putInt("curr_index", currPos);
			spe.commit();
		}
	}

	/**
	 * Without a stored index, starts near Integer.MAX_VALUE / 2 so the endless pager can scroll
	 * either way, then rounds up to a multiple of the page count so it lands on page 0; e.g. with
	 * 4 pages, 1073741823 % 4 is 3, so one step gives 1073741824.
	 */
	private int loadCurrPosition() {
		SharedPreferences sp = getActivity().getSharedPreferences("gallery", Context.MODE_PRIVATE);
		// start in the middle of the endless pager, aligned to the first page
		int pos = Integer.MAX_VALUE / 2;
		// The page count uses integer division, so at least six urls are needed for a nonzero
		// divisor and any leftover images past the last full page are not shown.
		while (pos % (imagePicturesUrls.size() / picturesOnPageCount) != 0) {
			pos++;
		}
		// A stored index replaces the computed start position.
		pos = sp.getInt("curr_index", pos);
		isIndexLoaded = true;
		return pos;
	}

	private void pageSelected(int page) {
		// Reduces a raw pager position to the page within the cycle; e.g. 1073741825 with 4 pages
		// gives page 1, whose dot is lit and whose index goes to the host.
		page = page % (imagePicturesUrls.size() / picturesOnPageCount);
		if (categoryCircles.getChildCount() != 0) {
			for (int i = 0; i < categoryCircles.getChildCount(); i++) {
				if (i != page) categoryCircles.getChildAt(i).setBackgroundResource(R.drawable.circle_select_off);
				else categoryCircles.getChildAt(i).setBackgroundResource(R.drawable.circle_select_on);
			}
		}
		if (onReplaceFragment != null) onReplaceFragment.onStoryMusicChanged(page);
	}

	/**
	 * Saves the position first, then scrolls without animation; the explicit pageSelected call
	 * updates the dots, and notifyDataSetChanged rebinds the visible page.
	 */
	public void goToPage(int position) {
		saveCurrPosition(position);
		picturesPager.getLayoutManager().scrollToPosition(position);
		pageSelected(position);
		if (picturesPagerAdapter != null) {
			picturesPagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		MarketingHelper.reportRetantion(getActivity(), null);

		rate();
	}

	@Override
	public void onResume() {
		// Refreshed on every resume because the sound setting can change while the fragment is not
		// visible.
		updateSoundButton();

		super.onResume();
	}

	private void rate() {
		try {
			// Shows the rate dialog only when the helper exists and its showRate check with 10
			// passes; any throwable is logged and passed to ExceptionHandler instead of escaping
			// onStart.
			if (marketingHelper != null) {
				marketingHelper.updateRateCondition();
				if (marketingHelper.showRate(10)) {
					getActivity().showDialog(Dialogs.RATE);
				}
			}
		} catch (final Throwable e) {
			e.printStackTrace();
			new ExceptionHandler(e, "ShowRate");
		}
	}

	/**
	 * Rebuilds the lists, for example after a preview was saved, then jumps back to the stored
	 * position and refreshes the sound icon.
	 */
	public void updateGallery() {
		formImageUrls();

		if (picturesPagerAdapter != null) {
			picturesPagerAdapter.notifyDataSetChanged();
		}
		goToPage(loadCurrPosition());
		updateSoundButton();
	}

	private void formImageUrls() {
		try {
			// Caches are cleared so a preview rewritten under the same file path is decoded again
			// rather than served from cache.
			if (imageLoader != null) {
				imageLoader.clearMemoryCache();
				imageLoader.clearDiscCache();
			}
			imagePicturesUrls = new ArrayList<String>();
			assetsPicturesUrls = new ArrayList<String>();
			final String[] files = getActivity().getAssets().list("sd");
			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(".png")) {
					// A saved preview with the same file name under the app's files directory is
					// shown in place of the asset, while assetsPicturesUrls always keeps the asset
					// path for painting.
					File new_picture = new File(getActivity().getFilesDir(), "/dcim/" + getString(R.string.photoFolder) + "/.previewsd/" + files[i]);
					if (new_picture.exists()) imagePicturesUrls.add("file://" + new_picture.getPath());
					else imagePicturesUrls.add("assets://sd/" + files[i]);
					assetsPicturesUrls.add("assets://sd/" + files[i]);
				}
			}

			final String[] filesPromo = getActivity().getAssets().list("sd/promo");
			final List<String> filesPromoList = new ArrayList<String>();
			for (int i = 0; i < filesPromo.length; i++) {
				filesPromoList.add(filesPromo[i]);
			}
			// Promo files are ordered by the number before the first underscore, so "2_x.png"
			// sorts before "10_y.png", which a plain string sort would reverse.
			Collections.sort(filesPromoList, new Comparator<String>() {
				@Override
				public int compare(String img1, String img2) {
					return Integer.parseInt(img1.split("_")[0]) - Integer.parseInt(img2.split("_")[0]);
				}
			});
			for (int i = 0; i < filesPromoList.size(); i++) {
				imagePicturesUrls.add("assets://sd/promo/" + filesPromoList.get(i));
			}
			// Dots are added only once, when the container exists and is empty; later calls reuse
			// them even if the list size changes.
			if (categoryCircles != null && categoryCircles.getChildCount() == 0) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				for (int i = 0; i < imagePicturesUrls.size() / picturesOnPageCount; i++) {
					ImageView circle = new ImageView(getActivity());
					circle.setLayoutParams(layoutParams);
					circle.setBackgroundResource(R.drawable.circle_select_off);
					categoryCircles.addView(circle);
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		if (picturesPagerAdapter != null) {
			picturesPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each item is one page of six tiles; getItemCount reports Integer.MAX_VALUE and positions
	 * wrap, which lets the pager scroll seemingly without end.
	 */
	class PicturesPagerAdapter extends RecyclerView.Adapter<PicturesPagerAdapter.MyViewHolder> {

		public class MyViewHolder extends RecyclerView.ViewHolder {
			final SquareImageView[] squareImageViews;
			ViewGroup promoTitle;
			TextView tvPromoTitle1, tvPromoTitle2;
			final View btnLeft, btnRight;

			public MyViewHolder(View view) {
				super(view);
				// One view for each picture on a page, as onBindViewHolder fills them.
				squareImageViews = new SquareImageView[picturesOnPageCount];
				squareImageViews[0] = view.findViewById(R.id.squareImageView1);
				squareImageViews[1] = view.findViewById(R.id.squareImageView2);
				squareImageViews[2] = view.findViewById(R.id.squareImageView3);
				squareImageViews[3] = view.findViewById(R.id.squareImageView4);
				squareImageViews[4] = view.findViewById(R.id.squareImageView5);
				squareImageViews[5] = view.findViewById(R.id.squareImageView6);
				promoTitle = view.findViewById(R.id.promoTitle);
				tvPromoTitle1 = view.findViewById(R.id.ivPromoTitle1);
				tvPromoTitle2 = view.findViewById(R.id.ivPromoTitle2);
				btnLeft = view.findViewById(R.id.btnLeft);
				btnRight = view.findViewById(R.id.btnRight);
			}
		}

		private LayoutInflater inflater;

		public PicturesPagerAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = inflater.inflate(R.layout.gallery_pictures, parent, false);

			return new MyViewHolder(itemView);
		}

		/**
		 * Holders are recycled, so blank tiles must drop the image and both listeners left from an
		 * earlier binding.
		 */
		private void actionForNullPicture (SquareImageView squareImageView) {
			squareImageView.setBackgroundColor(Color.TRANSPARENT);
			squareImageView.setImageDrawable(null);
			squareImageView.setOnClickListener(null);
			squareImageView.setOnLongClickListener(null);
		}

		private void actionForPromoApp (final SquareImageView squareImageView, final String imagepath) {
			squareImageView.setBackgroundColor(Color.TRANSPARENT);
			imageLoader.displayImage(imagepath, squareImageView, optionsPictures, null);
			squareImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = "https://play.google.com/store/apps/details?id=" + imagepath.split("_")[1].replace(".png", "");
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					RateUs.openStoreLink(getActivity(), i);
				}
			});
		}

		private void actionForRateUs (final SquareImageView squareImageView, final String imagepath) {
			squareImageView.setBackgroundColor(Color.TRANSPARENT);
			imageLoader.displayImage(imagepath, squareImageView, optionsPictures, null);
			squareImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The click action repeats the check on the path that chose this handler in
					// onBindViewHolder.
					if (imagepath.contains("rateus")) {
						RateUs.showRateDialog(getActivity());
					}
				}
			});
		}

		private void actionForShare (final SquareImageView squareImageView, final String imagepath) {
			squareImageView.setBackgroundColor(Color.TRANSPARENT);
			imageLoader.displayImage(imagepath, squareImageView, optionsPictures, null);
			squareImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (imagepath.contains("share")) {
						try {
							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
							sendIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n"
									+ "https://play.google.com/store/apps/details?id=" + "com.girls.photo.editor.fairytale.coloring" + "\n\n");
							startActivity(Intent.createChooser(sendIntent, "choose one"));
						} catch (Exception e) {
						}
					}
				}
			});
		}

		/**
		 * Plain pictures get a white background behind the line art; a tap opens the painting
		 * screen with the asset path, not with a preview path.
		 */
		private void actionForPicture (final SquareImageView squareImageView, final String imagepath, final int index) {
			squareImageView.setBackgroundColor(Color.WHITE);
			imageLoader.displayImage(imagePicturesUrls.get(index), squareImageView, optionsPictures, null);
			squareImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (imagePicturesUrls.size() > index) {
						startNextActivity(assetsPicturesUrls.get(index).replace("assets://", ""));
					}
				}
			});
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder, int position) {
			// The page count is recomputed on each bind so it follows the latest lists.
			final int galleryListCountSize = imagePicturesUrls.size() / picturesOnPageCount;
			final int pos = position % galleryListCountSize;
			// The last page of the cycle shows the promo heading; every other page hides it, which
			// matters because holders are reused.
			if (pos == galleryListCountSize - 1) {
				holder.tvPromoTitle1.setTypeface(myTypeface, Typeface.BOLD);
				holder.tvPromoTitle2.setTypeface(myTypeface, Typeface.BOLD);
				holder.tvPromoTitle1.setTextColor(Color.WHITE);
				holder.tvPromoTitle2.setTextColor(Color.WHITE);
				holder.promoTitle.setVisibility(View.VISIBLE);
			} else {
				holder.promoTitle.setVisibility(View.GONE);
			}

			for (int i = 0; i < picturesOnPageCount; i++) {
				// Tile i on page pos reads list entry 6 * pos + i; e.g. page 1 uses entries 6 to
				// 11. Because the page count rounds down, every index here is below the list size.
				final int index = picturesOnPageCount * pos + i;
				if (imagePicturesUrls.size() > index) {
					// Dispatch is by substring in order: a "null" prefix, then "rateus", "share",
					// "promo", and anything else is a picture; a promo file whose name contains
					// "rateus" or "share" takes those earlier branches.
					if (imagePicturesUrls.get(index).startsWith("null")) {
						actionForNullPicture(holder.squareImageViews[i]);
					} else if (imagePicturesUrls.get(index).contains("rateus")) {
						actionForRateUs(holder.squareImageViews[i], imagePicturesUrls.get(index));
					} else if (imagePicturesUrls.get(index).contains("share")) {
						actionForShare(holder.squareImageViews[i], imagePicturesUrls.get(index));
					} else if (imagePicturesUrls.get(index).contains("promo")) {
						actionForPromoApp(holder.squareImageViews[i], imagePicturesUrls.get(index));
					} else {
						actionForPicture(holder.squareImageViews[i], imagePicturesUrls.get(index), index);
					}
				}
			}

			holder.btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Arrows move one item from the first visible position, relying on snapping to
					// keep exactly one page on screen.
					picturesPager.smoothScrollToPosition(((LinearLayoutManager) picturesPager.getLayoutManager()).findFirstVisibleItemPosition() - 1);
				}
			});
			holder.btnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					picturesPager.smoothScrollToPosition(((LinearLayoutManager) picturesPager.getLayoutManager()).findFirstVisibleItemPosition() + 1);
				}
			});
		}

		@Override
		public int getItemCount() {
			return Integer.MAX_VALUE;
		}
	}

	private void startNextActivity(String assetPath) {
		// Hands the asset path to the host under the "paint" key; the host decides which screen
		// opens.
		if (onReplaceFragment != null) onReplaceFragment.onReplace("paint", assetPath);
	}
}
