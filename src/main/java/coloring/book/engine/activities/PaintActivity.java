/*
 * Runs a coloring screen as a Fragment. It loads an outline image from the app's assets or a file
 * path into paintView on a worker thread, then restores the saved paint points and stickers from
 * hidden preview files. It offers brushes, a fill mode, an endless colour carousel, a stickers
 * panel, undo/redo, save and share. The order is fixed: onCreate derives the file names from the
 * "assetPath" argument, onCreateView builds the UI, and paintView's onPreparedToLoad callback
 * starts InitPaintView. When its handler gets message 2 or 3 it calls loadFromPts. Going back
 * writes the preview image, points and stickers, then calls the host's onBack. mState, paintView
 * and mImageView are shared by the inner tasks and listeners.
 */
package coloring.book.engine.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import coloring.book.engine.CircleColorView;
import coloring.book.engine.PaintPoint;
import coloring.book.engine.PaintResult;
import coloring.book.engine.PaintView;
import coloring.book.engine.PreviewView;
import coloring.book.engine.RecyclerViewPageChangeListenerHelper;
import coloring.book.engine.StickerService;
import coloring.book.engine.ZoomView;
import coloring.book.engine.sticker.DragControllerService;
import coloring.book.engine.sticker.DrawableHighlightView;
import coloring.book.engine.sticker.DropTarget;
import coloring.book.engine.sticker.ImageViewDrawableOverlay;
import coloring.book.engine.sticker.ImageViewTouch2;
import coloring.book.engine.sticker.StickerValues;
import coloring.book.engine.util.PermissionUtils;
import coloring.book.engine.util.TextUtils;

import com.aviary.android.feather.library.services.drag.DragView;
import com.girls.photo.editor.fairytale.coloring.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement OnReplaceFragment (onAttach enforces this), and it receives the
 * navigation, music and paint-ready callbacks.
 */
public class PaintActivity extends Fragment implements PaintView.LifecycleListener, PaintView.OnPaintReady, DropTarget.DropTargetListener, OnClickListener {
	private static final String MIME_PNG = "image/png";
	private static final int DIALOG_PROGRESS = 1;
	private static final int SAVE_DIALOG_WAIT_MILLIS = 1500;

	private OnReplaceFragment onReplaceFragment;
	/**
	 * Throws ClassCastException when the host does not implement OnReplaceFragment. On success it
	 * asks the host for a "video" interstitial on every attach.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof OnReplaceFragment) {
			this.onReplaceFragment = (OnReplaceFragment) context;
			if (this.onReplaceFragment != null) {
				this.onReplaceFragment.onNeedShowInterstitial("video");
			}
		} else {
			throw new ClassCastException(context.toString() + " must implement OnReplaceFragment");
		}
	}



	/**
	 * Load bookkeeping. loadInProgress is true from InitPaintView's constructor until its handler
	 * sees message 2 or 3, and onCreateView uses it to restart an interrupted load.
	 * loadedResourceId holds the drawable id, or -1 for asset/file loads.
	 */
	private static class State {
		public boolean loadInProgress;
		public Uri savedImageUri;
		public int loadedResourceId;
	}

	private State mState = new State();

	/**
	 * This is the shape expected back from the host's getLastNonConfigurationInstance. It pairs
	 * this fragment's State with paintView's own state, which is handed to setState without
	 * inspection.
	 */
	private static class SavedState {
		public State paintActivityState;

		public Object paintViewState;
	}

	/**
	 * The sticker overlay. Code here casts it to ImageViewDrawableOverlay to select, count, read
	 * and remove highlight views.
	 */
	public ImageViewTouch2 mImageView;

	private boolean saveInProgress;

	private ViewGroup stickersPanel;
	private List<View> panels = new ArrayList<View>();
	private List<ImageView> panelButtons = new ArrayList<ImageView>();
	/**
	 * Emptied on every sticker button click in onClick.
	 */
	private List<DrawableHighlightView> undoViews = new ArrayList<DrawableHighlightView>();

	@Override
	public void onStart() {
		super.onStart();
		MarketingHelper.reportRetantion(getActivity(), null);
	}

	@Override
	public void paintReady() {
		if (onReplaceFragment != null) {
			onReplaceFragment.onPaintReady();
		}
	}

	/**
	 * Stores the outline path under "assetPath", which onCreate reads back.
	 */
	public static PaintActivity newInstance(String asset) {
		PaintActivity fragment = new PaintActivity();
		Bundle arguments = new Bundle();
		arguments.putString("assetPath", asset);

		fragment.setArguments(arguments);
		return fragment;
	}
	public String asset;
	public String ptsFile;
	public String pathesFile;
	public String stickersFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing argument yields "" rather than null. Each derived name swaps ".png" for
		// another extension, e.g. "pics/cat.png" gives "pics/cat.pts", "pics/cat.pathes" and
		// "pics/cat.stickers2". A name without ".png" leaves all three equal to asset.
		asset=getArguments().getString("assetPath", "");
		ptsFile=asset.replace(".png", ".pts");
		pathesFile=asset.replace(".png", ".pathes");
		stickersFile=asset.replace(".png", ".stickers2");
	}

	/**
	 * Restores a drawing from the preview files written by PreviewBitmapSaver. It runs from the
	 * load handler, so the outline is already in paintView. The path is filesDir plus
	 * "/dcim/<photoFolder>/.preview" plus the derived name with no separator, e.g.
	 * ".../dcim/F/.previewpics/cat.pts". Points are restored first, then stickers; the sticker
	 * part runs even when the points file is missing.
	 */
	private synchronized void loadFromPts(){
		Log.d("AAA", "loadFromPts");
		if(ptsFile!=null){
			File pathnew = new File(getActivity().getFilesDir(), "/dcim/"+getString(R.string.photoFolder)+"/.preview"+ptsFile);
			Log.d("AAA", "File Points Load = "+pathnew.getPath());
			try{
				if(pathnew.exists()){
					// Each line holds "x;y;radius;color;glitter". One malformed line throws, the catch below
					// swallows it, and none of the points are passed to paintView.
					String[] arr=TextUtils.readTextFromFile(pathnew).split("\n");
					List<PaintPoint> points=new ArrayList<PaintPoint>();
					for(int i=0; i<arr.length; i++){
						String[] coord = arr[i].split(";");
						// Field order is x, y, radius, color, glitter. Each point gets a fresh
						// PaintResult and a fixed -1L for the fifth constructor argument.
						int x=Integer.parseInt(coord[0]);
						int y=Integer.parseInt(coord[1]);
						int radiusStroke = Integer.parseInt(coord[2]);
						PaintPoint pp=new PaintPoint(x, y, new PaintResult(), radiusStroke, -1L, Integer.parseInt(coord[3]), Boolean.parseBoolean(coord[4]));
						points.add(pp);
					}
					paintView.loadPts(getActivity(), points);
				}

			}catch(Exception e){
			}
		}
		int countStickers = 0;
		// Stickers are read only when the file exists. Otherwise finishAddMagicPathes and the
		// deselect below are skipped too.
		if (stickersFile != null) {
			File pathnew = new File(getActivity().getFilesDir(), "/dcim/"+getString(R.string.photoFolder)+"/.preview"+stickersFile);
			if (pathnew.exists()) {
				Log.d("AAA", "File Pathes Load = "+pathnew.getPath());
				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(new FileInputStream(pathnew));
					// Reads stickers until the stream runs out
					int arrSize = Integer.MAX_VALUE;
					// The file has no count header, so this loop ends only by exception. The
					// normal end of data arrives as an EOFException, which is an IOException, so
					// the first catch is the usual exit and finally closes the stream.
					while(arrSize > 0){
						StickerValues st = (StickerValues)ois.readObject();
						arrSize--;
						RectF rect = new RectF(st.left, st.top, st.right, st.bottom);
						Matrix matrix = new Matrix();
						// Restores the nine values captured by getRotationMatrix().getValues()
						// when saving.
						matrix.setValues(st.matrixValues);
						// A new StickerService is created for each sticker read; it adds the
						// sticker with its saved rect, matrix and rotation.
						StickerService stickerService = new StickerService(getActivity());
						stickerService.addSavedSticker(st.stickerName, rect, matrix, st.rotation);
						countStickers++;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}catch(ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (ois != null) {
						try {
							ois.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				Log.d("magic", "load stickers = " + countStickers);
				paintView.finishAddMagicPathes();
				((ImageViewDrawableOverlay) mImageView).setSelectedHighlightView(null);
			}
		}
	}

	/**
	 * The constructors run on the calling thread: they hide paintView, show the progress view,
	 * update mState, decode the outline bitmap, create a Handler, then start a thread that runs
	 * run(). Because the Handler is made in the constructor, handleMessage runs on the
	 * constructing thread's looper. Only the asset constructor's handler calls loadFromPts.
	 */
	private class InitPaintView implements Runnable {
		private Bitmap originalOutlineBitmap;
		private Handler handler;

		public InitPaintView(int resourceIndex) {
			paintView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			mState.savedImageUri = null; // We don't have an output image
			mState.loadInProgress = true;
			mState.loadedResourceId = resourceIndex;
			originalOutlineBitmap = BitmapFactory.decodeResource(getResources(), resourceIndex);
			// Messages 2 and 3 both mean loading ended: paintView is shown and the progress view
			// is hidden. Other codes are ignored.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2:
					case 3:
						mState.loadInProgress = false;
						paintView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						break;
					}
				}
			};
			new Thread(this).start();
		}

		public InitPaintView(String asset) {
			Log.d("AAA", "InitPaintView with assetPath = "+asset);
			paintView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			mState.savedImageUri = null; // We don't have an output image
			mState.loadInProgress = true;
			mState.loadedResourceId = -1;
			// Tries the path as an app asset first, then as a file-system path, e.g. a user
			// template outside assets. If both fail, originalOutlineBitmap stays null and is still
			// passed to loadFromBitmap.
			try {
				try (InputStream in = getActivity().getAssets().open(asset)) {
					originalOutlineBitmap = BitmapFactory.decodeStream(in);
				}
			} catch (IOException e) {
				e.printStackTrace();
				try (InputStream in = new FileInputStream(new File(asset))) {
					originalOutlineBitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2:
					case 3:
						mState.loadInProgress = false;
						paintView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						loadFromPts();
						break;
					}
				}
			};
			new Thread(this).start();
		}

		/**
		 * Runs on the worker thread. loadFromBitmap receives the handler so paintView can report
		 * the end of loading back to the constructing thread.
		 */
		public void run() {
			paintView.loadFromBitmap(originalOutlineBitmap, handler);
			zoomView.enableDispatch();
			zoomView.setListener(new ZoomView.ZoomViewListener() {

				@Override
				public void onZoomStarted(float zoom, float focusX, float focusY) {
				}

				@Override
				public void onZooming(float zoom, float focusX, float focusY) {
					Log.d("AAA", "zoom TouchEnabled = false");
				}
				
				@Override
				public void onZoomEnded(float zoom, float focusX, float focusY) {
					Log.d("AAA", "zoom TouchEnabled = true");
				}
				
				// Zoom values up to 1.0001 count as unzoomed. Choosing a brush sets smoothZooming
				// and animates to 1, so a zoom such as 1.5 seen during that animation is ignored.
				// Once zoom reaches 1.0 the flag clears. After that, zooming past 1.0001 while
				// paintView is in mode 1 clicks brush0, which switches to fill mode 0.
				@Override
				public void onZoomChanged(float zoom) {
					if(smoothZooming){
						if(zoom<=1.0001){
							smoothZooming=false;
						}
					}
					if(!smoothZooming){
						if(zoom>1.0001){
							if(PaintActivity.this.paintView.getMode()==1){
								PaintActivity.this.brush0.performClick();
							}

						}
					}

				}
			});			
		}
	}

	/**
	 * Defers creation through a new Handler, so InitPaintView is built on a later turn of the
	 * current thread's looper rather than inside this callback. A null asset selects a random
	 * outline resource.
	 */
	@Override
	public void onPreparedToLoad() {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (asset==null) {
					new InitPaintView(StartNewActivity.randomOutlineId());
				} else {
					new InitPaintView(asset);
				}
			}
		}.sendEmptyMessage(0);

	}

	private PreviewView previewView;
	private CircleColorsAdapter circleColorsAdapter;
	private int currentColor;
	private boolean currentGlitter=false;
	private RecyclerView circleColorsPager;
	private View btnBack;
	private DisplayImageOptions optionsPictures;
	private ImageLoader imageLoader;
	private ZoomView zoomView;
	private boolean needMagicDialog=true;
	private boolean smoothZooming=false;
	private SnapHelper snapHelper = new PagerSnapHelper();
	private View progressBar;

	public static final String INTENT_START_NEW = "com.coloringbook.paint.START_NEW";
	private static final int REQUEST_START_NEW = 0;

	/**
	 * Builds the whole screen. Brush tags are set before the "clear.png" performClick, and
	 * paintView's listeners are set before any load can start.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_paint, container, false);

		imageLoader = ImageLoader.getInstance();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;

		// Display options for the sticker buttons loaded by prepareStickers: placeholder drawables
		// for loading, empty and failed states, memory caching, and RGB_565 bitmaps.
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

		stickersPanel=view.findViewById(R.id.stickersPanel);

		ViewGroup.LayoutParams params1=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mImageView=view.findViewById(R.id.image_overlay);
		mImageView.setDoubleTapEnabled(false);
		mImageView.setScaleEnabled(true);

		dragLayer=view.findViewById(R.id.dragLayer);
		// One horizontal scroll holding one row LinearLayout. prepareStickers adds buttons to
		// child 0 of the scroll, so the row must be added before that call. An IOException from
		// listing assets leaves the panel empty.
		try{
			HorizontalScrollView scroll0=new HorizontalScrollView(getActivity());
			scroll0.setLayoutParams(params1);
			stickersPanel.addView(scroll0);

			LinearLayout linear0=new LinearLayout(getActivity());
			linear0.setOrientation(LinearLayout.HORIZONTAL);
			linear0.setLayoutParams(params);
			scroll0.addView(linear0);

			panels.add(scroll0);
			prepareStickers(scroll0, "sd/stickers");
		} catch (IOException e) {
			e.printStackTrace();
		}

		zoomView=view.findViewById(R.id.zoomView);
		btnBack=view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmGoBackDialog();
			}
		});
		// Initial values. currentColor is replaced at the end of setup by the colour of
		// paintView's last paint.
		currentColor=getResources().getColor(R.color.pencilColor);
		currentGlitter=true;
		paintView = view.findViewById(R.id.paint_view);
		paintView.setZoomView(zoomView);
		paintView.setLifecycleListener(this);
		paintView.setOnPaintReady(this);
		progressBar=view.findViewById(R.id.progressBar);

		int animID=getResources().getIdentifier("progress_anim", "anim", getActivity().getPackageName());
		if(animID!=0){
			Animation anim=AnimationUtils.loadAnimation(getActivity(), animID);
			progressBar.startAnimation(anim);
		}


		// On a fresh start this is null, so paintView stays invisible until the load handler shows
		// it. On restore, the saved states are reapplied, and a load that was still running is
		// started again with the same source.
		final Object lastNonConfig = getActivity().getLastNonConfigurationInstance();
		if (lastNonConfig == null) {
			paintView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			final SavedState state = (SavedState) lastNonConfig;
			mState = state.paintActivityState;
			paintView.setState(state.paintViewState);
			paintView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			if (mState.loadInProgress) {
				if (asset==null) {
					new InitPaintView(mState.loadedResourceId);
				} else {
					new InitPaintView(asset);
				}
			}
		}


		// Only the first entry of the "colors_0" array is used, as the starting paint colour with
		// glitter on. An empty array would throw at the index below.
		int[] colors;
		final int id = getResources().getIdentifier("colors_0", "array", this
				.getActivity().getPackageName());
		final TypedArray ta = this.getResources().obtainTypedArray(id);
		colors = new int[ta.length()];
		for (int i = 0; i < ta.length(); i++) {
			colors[i] = ta.getColor(i, 0);
		}
		ta.recycle();

	    paintView.setPaintColor(colors[0], true);

	    // Deletes the three preview files for this asset, then asks the host to rebuild the paint
	    // screen with the same asset, so it starts blank.
	    view.findViewById(R.id.btn_trash).setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(onReplaceFragment!=null){
				File previewPtsFile = new File(getActivity().getFilesDir(),"/dcim/"+getString(R.string.photoFolder)+"/.preview"+ptsFile);
				File previewPathesFile = new File(getActivity().getFilesDir(),"/dcim/"+getString(R.string.photoFolder)+"/.preview"+pathesFile);
				File previewStickersFile = new File(getActivity().getFilesDir(),"/dcim/"+getString(R.string.photoFolder)+"/.preview"+stickersFile);
				if(previewPtsFile.exists()){
					previewPtsFile.delete();
				}
				if(previewPathesFile.exists()){
					previewPathesFile.delete();
				}
				if(previewStickersFile.exists()){
					previewStickersFile.delete();
				}
				onReplaceFragment.onReplace("recreate_paint",asset);
			}

		}
	    });


		btnBrushMenu=view.findViewById(R.id.btnBrushMenu);
		brushMenu=view.findViewById(R.id.brushMenu);
		// The brush menu and the stickers panel alternate visibility. Opening the menu also
		// disables overlay touches and deselects any sticker, so strokes are not taken by the
		// overlay.
		btnBrushMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (brushMenu.getVisibility()==View.VISIBLE) {
					brushMenu.setVisibility(View.GONE);
					btnBrushMenu.setImageResource(R.drawable.brush_off);
					stickersPanel.setVisibility(View.VISIBLE);
				} else {
					brushMenu.setVisibility(View.VISIBLE);
					btnBrushMenu.setImageResource(R.drawable.brush_on);
					stickersPanel.setVisibility(View.GONE);
					mImageView.setTouchEnabled(false);
					((ImageViewDrawableOverlay)mImageView).setSelectedHighlightView(null);
				}
			}
		});

		previewView=new PreviewView(getActivity());
		brushes = new ArrayList<View>();
		brushes.add(view.findViewById(R.id.brush1));
		brushes.add(view.findViewById(R.id.brush2));
		brushes.add(view.findViewById(R.id.brush3));
		brushes.add(view.findViewById(R.id.brush4));
		brushes.add(view.findViewById(R.id.brush5));
		brushes.add(view.findViewById(R.id.brush6));
		brushes.add(view.findViewById(R.id.brush7));
		brushes.add(view.findViewById(R.id.brush8));
		brushes.add(view.findViewById(R.id.brush9));
		brushes.add(view.findViewById(R.id.brush10));
		brushes.add(view.findViewById(R.id.brush11));
		brushes.add(view.findViewById(R.id.brush12));
		brushes.add(view.findViewById(R.id.brush13));
		brushes.add(view.findViewById(R.id.brush14));
		brushes.add(view.findViewById(R.id.brush15));
		brushes.add(view.findViewById(R.id.brush16));
		brushes.add(view.findViewById(R.id.brush17));

		brush0 = view.findViewById(R.id.brush0);



		// The tag is the 0-based index in brushes, but drawable names are 1-based: tapping tag 2
		// sets "brush3_on" and resets the others to "brush{i+1}". A missing drawable (id 0) is
		// skipped. A new PreviewView carries the brush and current colour into paintView's magic
		// paint and brush number, and mode 1 is selected. smoothZooming is set before the zoom-out
		// so onZoomChanged does not flip back to fill during the animation.
		final OnClickListener brushClickListener=new OnClickListener() {

			@Override
			public void onClick(View v) {
				final int tag = (Integer) v.getTag();
				int onID=getResources().getIdentifier("brush"+(tag+1)+"_on", "drawable", getActivity().getPackageName());
				if (onID!=0) {
					v.setBackgroundResource(onID);
				}
				for (int i = 0; i < brushes.size(); i++) {
					if (brushes.get(i)!=v){
						int brushID=getResources().getIdentifier("brush"+(i+1), "drawable", getActivity().getPackageName());
						if (brushID!=0) {
							brushes.get(i).setBackgroundResource(brushID);
						}
					}
				}
				brush0.setBackgroundResource(R.drawable.fill_off);
				previewView = new PreviewView(getActivity());
				previewView.setBrush(tag);
				previewView.setColor(paintView.getPaintColor());

				paintView.setMagicPaint(previewView.getMagicPaint());
				paintView.setBrushNumber(previewView.getBrush());
				paintView.setMode(1);
				smoothZooming=true;
				zoomView.smoothZoomTo(1f, 0, 0);
				stickersPanel.setVisibility(View.VISIBLE);
				brushMenu.setVisibility(View.INVISIBLE);
				btnBrushMenu.setImageResource(R.drawable.brush_off);

			}
		};

		// Fill mode: highlights brush0, resets every brush icon to its off drawable and sets
		// paintView mode 0.
		brush0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				brush0.setBackgroundResource(R.drawable.fill_on);

				for (int i = 0; i < brushes.size(); i++) {
					int brushID=getResources().getIdentifier("brush"+(i+1), "drawable", getActivity().getPackageName());
					if (brushID!=0) {
						brushes.get(i).setBackgroundResource(brushID);
					}
				}
				paintView.setMode(0);

			}
		});

		// Tags must be set before any brush click, because the listener casts the tag to Integer.
		// The performClick on brush1 further down relies on this order.
		for (int i = 0; i < brushes.size(); i++) {
			brushes.get(i).setTag(i);
			brushes.get(i).setOnClickListener(brushClickListener);
		}
		// The first paint of paintView's last paint sets the preview's colour and stroke width;
		// the brush number comes from paintView.
		Paint p = paintView.getLastPaint().magicPaint.get(0);
		currentColor=p.getColor();
		previewView.setColor(currentColor);
		previewView.setBrush(paintView.getBrushNumber());
		previewView.setStrokeWidth(p.getStrokeWidth());



		final View btnUndo=view.findViewById(R.id.btnUndo);
		final View btnRedo=view.findViewById(R.id.btnRedo);

		btnUndo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				paintView.undo(getActivity());
			}
		});

		btnRedo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				paintView.redo(getActivity());
			}
		});

		// A "clear.png" template starts straight in brush mode with brush1 (tag 0).
		if(asset.contains("clear.png")){
			needMagicDialog=false;
			view.findViewById(R.id.brush1).performClick();
		}

			circleColorsAdapter = new CircleColorsAdapter();

		// A horizontal, snap-paged list whose page changes are routed through
		// RecyclerViewPageChangeListenerHelper to pageSelected.
		circleColorsPager=view.findViewById(R.id.gridsPager);
		circleColorsPager.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		snapHelper.attachToRecyclerView(circleColorsPager);
		circleColorsPager.setAdapter(circleColorsAdapter);
		RecyclerViewPageChangeListenerHelper.OnPageChangeListener onPageChangeListener = new RecyclerViewPageChangeListenerHelper.OnPageChangeListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}

			@Override
			public void onPageSelected(int position) {
				pageSelected(position);
			}
		};
				RecyclerViewPageChangeListenerHelper pageChangeHelper = new RecyclerViewPageChangeListenerHelper(snapHelper, onPageChangeListener);
		circleColorsPager.setOnScrollListener(pageChangeHelper);
		// Starting mid-list lets the user scroll both ways. MAX_VALUE/2 is 1073741823, and
		// (1073741823 + 9) % 18 is 0, so the first page shows palette 0 with glitter.
		circleColorsPager.getLayoutManager().scrollToPosition(Integer.MAX_VALUE/2);

		btnSave=view.findViewById(R.id.btnSave);
		btnShare=view.findViewById(R.id.btnShare);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 10 must match the check in onRequestPermissionsResult. The runnable
				// starts a save without sharing.
				PermissionUtils.askPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10, new Runnable(){

					@Override
					public void run() {
						new BitmapSaver(false).execute();
					}
				});
				
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PermissionUtils.askPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10, new Runnable(){

					@Override
					public void run() {
						new BitmapSaver(true).execute();
					}
				});
				
			}
		});
		btnSound=view.findViewById(R.id.btnSound);
		btnSound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both flags default to true and each is inverted on its own, so if they ever
				// differ they stay different. The music flag decides whether the host resumes or
				// pauses music, and the icon follows the sounds flag.
				boolean enableSounds=PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sounds.boolean", true);
				boolean enableMusic=PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("music.boolean", true);

				enableSounds=!enableSounds;
				enableMusic=!enableMusic;

				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("sounds.boolean", enableSounds).commit();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("music.boolean", enableMusic).commit();

				if(onReplaceFragment!=null){
					if(enableMusic){
						onReplaceFragment.onResumeMusic();
					}else{
						onReplaceFragment.onPauseMusic();
					}

				}

				updateSoundButton();
			}
		});
		updateSoundButton();
		return view;
	}

	/**
	 * Shows the muted icon only when "sounds.boolean" is false; a missing key counts as sound on.
	 */
	private void updateSoundButton() {
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sounds.boolean", true)){
			btnSound.setImageResource(R.drawable.btn_sound);
		}else{
			btnSound.setImageResource(R.drawable.btn_sound_mute);
		}
	}



	private void pageSelected(int position) {
	}


	/**
	 * An effectively endless palette list. Each position maps into 18 slots covering 9 palettes,
	 * and each page is a CircleColorView bound to the current colour.
	 */
	class CircleColorsAdapter extends RecyclerView.Adapter<CircleColorsAdapter.MyViewHolder> {

		public CircleColorsAdapter() {

		}

		public class MyViewHolder extends RecyclerView.ViewHolder {

			public MyViewHolder(View itemView) {
				super(itemView);

			}
		}


		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View colorView = new CircleColorView(getActivity());
			return new MyViewHolder(colorView);
		}


		@Override
		public void onBindViewHolder(final MyViewHolder holder, int position) {


			final CircleColorView cc = (CircleColorView) holder.itemView;

			// Each palette appears twice in a row: once with glitter, once without
			int positionInList = (position + 9) % 18;

			Log.d("AAA", "positionInList = "+positionInList);
			// Example: position 5 gives (5 + 9) % 18 = 14, so palette 7 with glitter, since 14 is
			// even. Position 6 gives 15, so palette 7 without glitter.
			cc.loadColors(positionInList / 2);

			cc.setGlitter(positionInList % 2 != 1);

			RelativeLayout.LayoutParams lm=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			cc.setLayoutParams(lm);

			// Marks the current colour and glitter on the page. currentGlitter is updated on each
			// choice, while currentColor keeps its initial value.
			cc.setPalletteColor(currentColor, currentGlitter);
			cc.setOnColor(new CircleColorView.OnColor() {

				@Override
				public void onColorChoosed(int color, boolean glitter) {
					currentGlitter=glitter;
					paintView.setPaintColor(color, glitter);
				}

				@Override
				public void onPageLeft() {
					// Arrow navigation moves one page from the first visible position, e.g. from
					// 1073741823 to 1073741822.
					int current = ((LinearLayoutManager) circleColorsPager.getLayoutManager()).findFirstVisibleItemPosition();
					circleColorsPager.smoothScrollToPosition(current - 1);

				}

				@Override
				public void onPageRight() {
					int current = ((LinearLayoutManager) circleColorsPager.getLayoutManager()).findFirstVisibleItemPosition();
					circleColorsPager.smoothScrollToPosition(current + 1);

				}
			});


		}


		@Override
		public int getItemCount() {
			return Integer.MAX_VALUE;
		}
	}


	/**
	 * Shows no dialog. It writes the preview files in the background, and the host's onBack runs
	 * only after they are written.
	 */
	public void showConfirmGoBackDialog() {
		new PreviewBitmapSaver(getActivity().getFilesDir()).execute();
	}

	/**
	 * Writes the preview image at ".preview" plus asset, with points and stickers beside it at the
	 * same paths loadFromPts reads. Sticker values are written one object per highlight view in
	 * overlay order, with no count, which is why the reader reads until end of file.
	 */
	private class PreviewBitmapSaver extends AsyncTask<Void, Void, Void> {
		private String filename;
		private File file;
		private File filesDir;
		public PreviewBitmapSaver(File filesDir) {
			this.filesDir=filesDir;
		}

		@Override
		protected Void doInBackground(Void... params) {
			filename=asset;
			file = new File(filesDir, "/dcim/"+getString(R.string.photoFolder)+"/.preview"+filename);
			File filePts = new File(filesDir, "/dcim/"+getString(R.string.photoFolder)+"/.preview"+filename.replace(".png", ".pts"));
			File fileStickers = new File(filesDir, "/dcim/"+getString(R.string.photoFolder)+"/.preview"+filename.replace(".png", ".stickers2"));
			Log.d("AAA", "pts paint activity file "+file.getPath()+" exist = "+file.exists());
			// Points go to filePts; the .pathes preview is not passed here, only a null third
			// argument.
			paintView.saveToFile(file, filePts, null);
			((ImageViewDrawableOverlay) mImageView).setSelectedHighlightView(null);
			mImageView.saveToFile(file);
			ObjectOutputStream oos;
			try {
				// If writing the stickers throws, the error is only logged and onPostExecute still
				// calls the host's onBack.
				oos = new ObjectOutputStream(new FileOutputStream(fileStickers));
				for (int i = 0; i < ((ImageViewDrawableOverlay) mImageView).getHighlightCount(); i++) {
					DrawableHighlightView dhv = ((ImageViewDrawableOverlay) mImageView).getHighlightViewAt(i);
					StickerValues stickerValues = new StickerValues();
					stickerValues.stickerName = dhv.stickerName;
					stickerValues.bottom = dhv.getCropRectF().bottom;
					stickerValues.left = dhv.getCropRectF().left;
					stickerValues.top = dhv.getCropRectF().top;
					stickerValues.right = dhv.getCropRectF().right;
					float[] matrixValues = new float[9];
					dhv.getRotationMatrix().getValues(matrixValues);
					stickerValues.matrixValues = matrixValues;
					stickerValues.rotation = dhv.getRotation();
					oos.writeObject(stickerValues);
				}
				oos.flush();
				oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(onReplaceFragment!=null)
				onReplaceFragment.onBack();
		}

	}

	/**
	 * Exports the finished picture. needShare decides whether the media Uri is sent to a share
	 * chooser after saving.
	 */
	private class BitmapSaver extends AsyncTask<Void, Void, Void> {
		private String filename;
		private File file;

		private Uri newImageUri;
		public boolean needShare=false;
		public BitmapSaver(boolean needShare) {
			this.needShare=needShare;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Copies the template from its hidden folder to a visible one, e.g.
				// ".../.user_templates/a.png" to ".../user_templates/a.png", creating both parent
				// folders first. A copy failure is logged and the save continues.
				File hiddenTemplate=new File(asset);
				File visibleTemplate=new File(asset.replace("/.user_templates/", "/user_templates/"));

				hiddenTemplate.getParentFile().mkdirs();
				visibleTemplate.getParentFile().mkdirs();

				Utils.copyFile(hiddenTemplate, visibleTemplate);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Store the file and inform the user
			filename = newImageFileName();
			// The name comes from Utils.getFullFileName for photoFolder with a "png" extension.
			// paintView and then the overlay write into the same file.
			file = new File(filename);
			paintView.saveToFile(file);
			((ImageViewDrawableOverlay) mImageView).setSelectedHighlightView(null);
			mImageView.saveToFile(file);
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Either branch puts a copy into the MediaStore, and its content Uri is what is shared;
			// older versions also trigger a media scan on the file path.
			if (Build.VERSION.SDK_INT >= 29) {
			try {
				newImageUri = copyBitmap(getActivity(), filename);
				getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newImageUri));
			} catch (IOException e) {
				e.printStackTrace();
			}
			} else {
				getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filename))));
				try {
					String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), filename, new File(filename).getName(), null);
					newImageUri = url == null ? null : Uri.parse(url);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (newImageUri != null) {
				if (needShare) {
					share(newImageUri);
				}
			}
			Toast.makeText(getActivity(), "Saved", Toast.LENGTH_SHORT).show();
		}

		private String newImageFileName() {
			return Utils.getFullFileName(getActivity(), getString(R.string.photoFolder), "png");
		}
	}

	/**
	 * Connects on construction, scans the one path once connected, and disconnects when the scan
	 * completes.
	 */
	private class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection connection;
		private String path;
		private String mimeType;

		public MediaScannerNotifier(Context context, String path, String mimeType) {
			this.path = path;
			this.mimeType = mimeType;
			connection = new MediaScannerConnection(context, this);
			connection.connect();
		}

		public void onMediaScannerConnected() {
			connection.scanFile(path, mimeType);
		}

		public void onScanCompleted(String path, Uri uri) {
			connection.disconnect();
		}
	}

	/**
	 * Sends the image Uri with ACTION_SEND and a PNG type, granting read access to the receiving
	 * app. A null Uri does nothing.
	 */
	private void share(Uri newImageUri) {
		if (newImageUri != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType(MIME_PNG);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, newImageUri);
			startActivity(intent);
		}
	}

	/**
	 * Passes whether this is request 10 to PermissionUtils, together with a runnable that toasts
	 * and finishes the host activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.onRequestPermissionsResult(requestCode == 10, grantResults, null, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), "Did not get the necessary authority", Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		});
	}

	private View btnSave;
	private View btnShare;
	private ProgressDialog progressDialog;
	private ViewGroup brushMenu;
	private View brush0;
	private ImageView btnBrushMenu;
	private List<View> brushes;
	private ImageView btnSound;

	protected PaintView paintView;

	private void checkUndoRedo() {
	}

	private View dragLayer;
	/**
	 * One button per file under the asset folder, e.g. "sd/stickers/star.png". A drawable with the
	 * same base name ("star"), if present, is set at once, and the image loader then loads the
	 * asset itself into the button. The tag keeps the full asset path for onClick. The container's
	 * child 0 must be a ViewGroup.
	 */
	private void prepareStickers(ViewGroup stickers, String assetsPath) throws IOException {
		String[] files = getActivity().getAssets().list(assetsPath);
		int buttonSize = getContext().getResources().getDimensionPixelSize(R.dimen.sticker_button_size);
		ViewGroup.LayoutParams buttonLayout = new ViewGroup.LayoutParams(buttonSize, buttonSize);
		for (int i = 0; i < files.length; i++) {
			String file = files[i];
			ImageView sticker = new ImageView(getActivity());
			sticker.setLayoutParams(buttonLayout);
			file = file.replace(".png", "");
			int stickerId=getResources().getIdentifier(file, "drawable", getActivity().getPackageName());
			if(stickerId!=0){
				sticker.setImageResource(stickerId);
			}

			imageLoader.displayImage("assets://"+assetsPath+"/"+files[i], sticker, optionsPictures, null);
			sticker.setTag(assetsPath + "/" + files[i]);
			sticker.setOnClickListener(this);
			((ViewGroup)stickers.getChildAt(0)).addView(sticker);
		}
	}

	private static final String TAG = "MainActivity";

	private void onClearCurrent(DrawableHighlightView current, boolean remove) {
		Log.d("sticker", "onClearCurrent");

			// Acts only when remove is true and current is non-null. The delete listener is
			// cleared before the view is removed from the overlay.
			if (remove && current != null) {
				current.setOnDeleteClickListener(null);
				((ImageViewDrawableOverlay) mImageView).removeHightlightView(current);
			}
	}
	private boolean stickersOnScreen() {
		return ((ImageViewDrawableOverlay) mImageView).getHighlightCount() > 0;
	}

	/**
	 * Handles sticker button clicks; the view's tag holds the sticker's asset path. A new
	 * StickerService is created per click, and its grid listener receives the view. Overlay
	 * touches are enabled afterwards, and OnApply turns them off again while the stickers panel is
	 * visible.
	 */
	@Override
	public void onClick(final View view) {
		StickerService stickerService = new StickerService(getActivity());
		stickerService.setOnStickerStateChange(new StickerService.OnStickerStateChange() {
			
			@Override
			public void OnApply() {
				if(stickersPanel.getVisibility()==View.VISIBLE){
					mImageView.setTouchEnabled(false);
				}
				
			}
		});
		stickerService.onGridItemClickListener.onClick(view);
		for (int i=0; i<undoViews.size()-1; i++) {
			DrawableHighlightView hv=undoViews.get(i);
			hv.dispose();
		}
		undoViews.clear();
		mImageView.setTouchEnabled(true);
		checkUndoRedo();
	}

	/**
	 * Inserts a MediaStore image record in DCIM/<photoFolder>, then streams the file into it. The
	 * extension is taken after the last dot, e.g. "/x/img.png" gives "png" and a display name of
	 * Utils.getDateFileName() plus ".png". On any IOException a created record is deleted and the
	 * error rethrown. The stream is closed in every case.
	 */
	private Uri copyBitmap(final Context context, String inputFileName) throws IOException {
		final String folderName = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.photoFolder);
		final String fileExt = inputFileName.substring(inputFileName.lastIndexOf(".") + 1);
		final String displayName = Utils.getDateFileName() + "." + fileExt;

		final ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, MIME_PNG);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderName);
		final ContentResolver resolver = context.getContentResolver();
		Uri uri = null;

		OutputStream outputStream = null;

		try {
			uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null) {
				throw new IOException("Failed to create new MediaStore record.");
			}

			outputStream = resolver.openOutputStream(uri);
			if (outputStream == null) {
				throw new IOException("Failed to get output stream.");
			}

			Utils.copy(new File(inputFileName), outputStream);
		} catch (IOException e) {
			if (uri != null) {
				resolver.delete(uri, null, null);
			}
			throw e;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}

		return uri;
	}

	@Override
	public boolean acceptDrop(DragControllerService.DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// Only drags whose source is this fragment are accepted.
		return source == this;
	}

	@Override
	public void onDrop(DragControllerService.DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}
}
