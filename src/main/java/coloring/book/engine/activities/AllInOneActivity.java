/*
 * Hosts the coloring app's screens as fragments in one container and ties them to sound, ads,
 * purchases and a touch-effect game layer. Fragments call back through onReplace, onPaintReady,
 * onBack and the music hooks. onReplace stacks home, gallery or paint screens on the back stack,
 * and back presses are routed by the fragment on top. The game engine is built only from a
 * runnable posted to the game view, and onPaintReady starts the game once per paint screen. After
 * that, each touch takes a marker sprite from a shared pool, and the sprite puts itself back when
 * the engine removes it. Banner and interstitial ads load only after ad-SDK initialization, and
 * only while isAdsHidden is false.
 */
package coloring.book.engine.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import obtevia.BalloonsSoundManager;
import obtevia.GameController;
import obtevia.StoriesSoundManager;

import coloring.book.engine.util.SettingsHelper;

import com.android.billingclient.api.ProductDetails;
import com.girls.photo.editor.fairytale.coloring.ColoringBookApp;
import com.girls.photo.editor.fairytale.coloring.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.Settings;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBannerSize;
import com.unity3d.services.banners.UnityBanners;

import java.util.ArrayList;
import java.util.List;

import sage.BodyType;
import sage.GameEngine;
import sage.Sprite;
import sage.StandardGameView;
import sage.sound.SoundManager;

public class AllInOneActivity extends AppCompatActivity implements OnReplaceFragment, View.OnTouchListener, IUnityAdsInitializationListener {

    /**
     * Ten markers are added to the pool each time prepareAndStartGame runs; once all are on
     * screen, further touches are still consumed but show no marker.
     */
    private static final int DUMMY_OBJECT_POOL_SIZE = 10;
    private SoundManager storiesSoundManager;

    /**
     * Set true in onResume and false in onPause, so it reads true only while this activity is in
     * the foreground.
     */
    public static boolean active;
    public GameEngine mGameEngine;
    private GameController gameController;
    private SoundManager mSoundManager;
    /**
     * Set to true on the UI thread when the game controller reports that the game has stopped.
     */
    private boolean stopped = false;
    private StandardGameView gameView;
    /**
     * Markers not currently on screen: onTouch removes from the front, and
     * DummyObject.onRemovedFromGameEngine appends at the back.
     */
    private List<DummyObject> mDummyObjectPool = new ArrayList<>();
    /**
     * Lets onPaintReady run its steps once per paint screen. onReplace resets it for a new "paint"
     * request, but "recreate_paint" leaves it unchanged.
     */
    private boolean gameStarted = false;

    /**
     * Holds the view handed over by the static banner listener's loaded callback and is cleared on
     * unload; loadBannerAd works with its own local BannerView instead.
     */
    private View bannerView;
    /**
     * The listener registered by the latest onReplace, kept so the next call can remove it before
     * adding its own; null until the first call.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    static {
        // An Error such as UnsatisfiedLinkError is printed and swallowed, so the class still loads
        // and only a later call to a native method fails.
        try {
            System.loadLibrary("processing");
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented in the native library loaded above.
     */
    public static native int[] processing1(Context context, int[] pix, long size, long addr);

    public static native byte[] processing2(Context context, int[] pix, long size, long addr);

    public static native float[] processing3(Context context, int w, int h, float halfWidth, float halfHeight, int bitmapWidth, int intrinsicWidth);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allinone);
        // Hardware volume keys then adjust the music stream used for background sound.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mSoundManager = createSoundManager();
        storiesSoundManager = createStoriesSoundManager();
        gameView = findViewById(R.id.gameView);
        // Posting moves engine creation out of onCreate onto a later UI-thread message; until it
        // runs, mGameEngine stays null, which is why onDestroy checks it.
        gameView.post(new Runnable() {
            public void run() {
                mGameEngine = new GameEngine(AllInOneActivity.this, gameView, 4);
                mGameEngine.setSoundManager(mSoundManager);
                mGameEngine.setStoriesSoundManager(storiesSoundManager);
            }
        });
        
        // The image loader is a process-wide singleton, configured here with the application
        // context so it is not tied to this activity.
        initImageLoader(getApplicationContext());

        mSoundManager = createSoundManager();
        gameView = findViewById(R.id.gameView);
        gameView.post(new Runnable() {
            public void run() {
                mGameEngine = new GameEngine(AllInOneActivity.this, gameView, 4);
                mGameEngine.setSoundManager(mSoundManager);
                mGameEngine.setStoriesSoundManager(storiesSoundManager);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Added without addToBackStack, so home is the bottom of the stack and a back press from
        // it finishes the activity.
        fragmentTransaction.add(R.id.fragment_container, new HomeActivity(), "home");
        fragmentTransaction.commit();

        
        UnityBanners.setBannerListener(new UnityBannerListener());

        // This activity is the initialization listener; onInitializationComplete then loads the
        // banner unless ads are hidden. The test-mode flag comes from a boolean resource.
        UnityAds.initialize(this, getString(R.string.adUnityGameId), getResources().getBoolean(R.bool.test_unity_ads), this);
    }

    /**
     * Protected factories let a subclass supply other sound managers; onCreate stores their
     * results in the fields used by the engine and the music hooks.
     */
    protected SoundManager createSoundManager() {
        return new BalloonsSoundManager(getApplicationContext());
    }

    protected SoundManager createStoriesSoundManager() {
        return new StoriesSoundManager(getApplicationContext());
    }

    /**
     * Worker threads run below normal priority, and the memory cache keeps one size per image.
     * Disk files are named by an MD5 hash of the image URI, and the most recently queued load runs
     * first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .writeDebugLogs()
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onResumeMusic() {
        // Each manager is skipped if it has not been created yet.
        if (mSoundManager != null) {
            mSoundManager.resumeBgMusic();
        }
        if (storiesSoundManager != null) {
            storiesSoundManager.resumeBgMusic();
        }
    }

    @Override
    public void onPauseMusic() {
        if (mSoundManager != null) {
            mSoundManager.pauseBgMusic();
        }
        if (storiesSoundManager != null) {
            storiesSoundManager.pauseBgMusic();
        }
    }

    @Override
    public void onBack() {
        // Pops the top transaction; the listener installed by onReplace then refreshes the gallery
        // or home screen that becomes visible.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // Decided by the fragment on top of the container. The paint screen asks for confirmation
        // instead of leaving. The gallery resets story music with -1 before the normal pop, and
        // any other screen pops or finishes as usual.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (f instanceof PaintActivity) {
            ((PaintActivity) f).showConfirmGoBackDialog();
        } else if (f instanceof GalleryActivity) {
            onStoryMusicChanged(-1);
            super.onBackPressed();
        } else
            super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests made through the activity reach no fragment by themselves; the one shown asked.
        getSupportFragmentManager().findFragmentById(R.id.fragment_container).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onReplace(String tag, String assetPath) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // Each call's listener takes the place of the last one; it refreshes the visible gallery and
        // home screen on back stack changes.
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
        fragmentManager.addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                // Both lookups go by tag each time, so the casts depend on the tags "gallery" and
                // "home" being used only for these two fragment types.
                GalleryActivity gf = (GalleryActivity) fragmentManager.findFragmentByTag("gallery");
                if (gf != null) {
                    if (gf.isVisible()) {
                        gf.updateGallery();
                    }
                }
                HomeActivity hf = (HomeActivity) fragmentManager.findFragmentByTag("home");
                if (hf != null) {
                    if (hf.isVisible()) {
                        hf.updateSoundButton();
                    }
                }
            }
        });

        // creating new transaction
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // adding the new fragment on top of the current one
        if (tag.equals("home")) {
            HomeActivity newFragment = new HomeActivity();
            ft.add(R.id.fragment_container, newFragment, "home");
            newFragment.updateSoundButton();
        } else if (tag.equals("gallery")) {
            GalleryActivity newFragment = new GalleryActivity();
            ft.add(R.id.fragment_container, newFragment, "gallery");
        } else if (tag.equals("paint")) {
            // Clearing the flag lets onPaintReady start the game again for this new paint screen.
            gameStarted = false;
            PaintActivity newFragment = PaintActivity.newInstance(assetPath);
            ft.add(R.id.fragment_container, newFragment, "paint");
        } else if (tag.equals("recreate_paint")) {
            // popBackStack is queued rather than run at once, so it executes before the add
            // committed below. [home, paint] thus becomes [home, new paint], not [home, paint,
            // paint]. gameStarted is not reset on this path.
            fragmentManager.popBackStack();
            PaintActivity newFragment = PaintActivity.newInstance(assetPath);
            ft.add(R.id.fragment_container, newFragment, "paint");
        }
        // adding the new one to the back stack
        ft.addToBackStack(null);
        // committing
        ft.commit();

    }

    /**
     * Only requests a load; loadListener shows the ad once it has loaded. Any Throwable from the
     * SDK is swallowed, so a failed request simply shows nothing.
     */
    public void displayInterstitialAd(String placementId) {
        try {
            UnityAds.load(placementId, loadListener);
        } catch (Throwable throwable) {
            // Do nothing
        }
    }

    /**
     * A new dialog is built on each call. Touches outside it are ignored, so the close button or
     * the back key ends it, and the cancel listener does nothing.
     */
    public void showBuyDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.removeads_window);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_removeads);

        final View btnYes = dialog.findViewById(R.id.btnDialogYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The purchase flow starts only once product details are held by the application
                // object; with none, the yes button does nothing and the dialog stays open.
                List<ProductDetails> productDetails = ((ColoringBookApp) getApplication()).productDetailsInAppList;
                if (productDetails != null && productDetails.size() > 0) {
                    ((ColoringBookApp) getApplication()).buyInApp(AllInOneActivity.this);
                }
            }
        });

        final View btnClose = dialog.findViewById(R.id.btnDialogClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView tvPrice = dialog.findViewById(R.id.tvPrice);
        // When no formatted price is available the label falls back to fixed text.
        String price = ((ColoringBookApp) getApplication()).getInAppFormattedPrice();
        if (!price.isEmpty())
            tvPrice.setText(price);
        else
            tvPrice.setText("BUY NOW");

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        dialog.show();
    }
    
    

    @Override
    public void onNeedShowInterstitial(String placementId) {
        if (!isAdsHidden()) {
            displayInterstitialAd(placementId);
        }

    }

    /**
     * Ads are hidden when the show_ads resource is false, the package name contains "full", or a
     * true "remove_ads" flag is stored. For example, a package ending in ".full" hides ads with no
     * purchase at all.
     */
    public boolean isAdsHidden() {
        if (!getResources().getBoolean(R.bool.show_ads))
            return true;
        else {
            if (isFullVersion() || isItemPurchased(this, "remove_ads"))
                return true;
        }

        return false;
    }

    /**
     * Same resource and package checks as isAdsHidden, but the third test is the marketing trial
     * period instead of the stored purchase flag.
     */
    public boolean IsAdsHidden() {
        if (!getResources().getBoolean(R.bool.show_ads))
            return true;
        else {
            if (isFullVersion() || MarketingHelper.isTrialPeriod(this))
                return true;
        }

        return false;
    }

    private boolean isFullVersion() {
        return this.getPackageName().contains("full");
    }

    /**
     * Reads a purchase flag stored under the product ID as key, defaulting to false when it was
     * never set.
     */
    public static boolean isItemPurchased(Context ctx, String sku) {
        return SettingsHelper.getBoolean(ctx, sku, false);
    }

    @Override
    public void onPaintReady() {
        // Runs once per paint screen: it requests the "coloring" interstitial, plays the
        // congratulation animation and starts the touch-effect game. gameStarted blocks repeats
        // until onReplace opens a new paint screen.
        if (!gameStarted) {
            onNeedShowInterstitial("coloring");
            gameStarted = true;
            showCustomToast();
            prepareAndStartGame();
        }
    }

    /**
     * The cast requires createStoriesSoundManager to return a StoriesSoundManager; any other type
     * fails here with ClassCastException.
     */
    @Override
    public void onStoryMusicChanged(int position) {
        ((StoriesSoundManager) storiesSoundManager).changeMusic(position);
    }

    @Override
    public void onShowBuyDialog() {
        showBuyDialog();
    }

    @Override
    public void onResume() {
        // No null checks here, since onCreate always runs first and sets both managers from the
        // factories.
        active = true;
        mSoundManager.resumeBgMusic();
        storiesSoundManager.resumeBgMusic();
        super.onResume();
    }

    public void loadBannerAd() {
        // A 320 by 50 banner for placement "banner". Loading starts before the view is attached,
        // and clearing the container first means repeated calls leave a single banner.
        BannerView bannerView = new BannerView(this, "banner", new UnityBannerSize(320, 50));
        bannerView.setListener(bannerListener);
        
        final ViewGroup bottomLayout = findViewById(R.id.unityads_root);
        bannerView.load();
        bottomLayout.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        bottomLayout.addView(bannerView, params);
    }

    /**
     * Listener for the static banner API; only the loaded and unloaded callbacks act.
     */
    private class UnityBannerListener implements IUnityBannerListener  {

        @Override
        public void onUnityBannerClick(String placementId) {

        }

        @Override
        public void onUnityBannerError(String message) {

        }

        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            // Only the first loaded view is kept, and later loads are ignored while one is held.
            // Removing all views from its parent detaches it so it could be added elsewhere.
            if (bannerView == null) {
                bannerView = view;
                if (bannerView.getParent() != null)
                    ((ViewGroup)bannerView.getParent()).removeAllViews();
            }
        }

        @Override
        public void onUnityBannerHide(String placementId) {

        }

        @Override
        public void onUnityBannerShow(String placementId) {

        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            // Clearing lets the next loaded callback store a new view.
            bannerView = null;
        }
    }

    @Override
    public void onInitializationComplete() {
        // Banner loading waits for SDK initialization; when initialization fails nothing loads,
        // since onInitializationFailed is empty.
        if (!isAdsHidden()) {
            loadBannerAd();
        }
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

    }

    /**
     * Each successful load is shown at once with default options, while failed loads are dropped.
     */
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            UnityAds.show(AllInOneActivity.this, placementId, new UnityAdsShowOptions(), showListener);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {

        }
    };

    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {

        }

        @Override
        public void onUnityAdsShowStart(String placementId) {

        }

        @Override
        public void onUnityAdsShowClick(String placementId) {

        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            // Counts completed interstitials in persistent settings. The dialog opens when the
            // stored count reads 4, which is the fifth completion after 0, 1, 2 and 3. The counter
            // keeps rising, so this happens once.
            int needShowInterstitial = Settings.getInt(AllInOneActivity.this, "needShowInterstitial", 0);
            if (needShowInterstitial == 4)
                showBuyDialog();
            needShowInterstitial++;
            Settings.setInt(AllInOneActivity.this, "needShowInterstitial", needShowInterstitial);
        }
    };

    private BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {

        }
        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {

        }
        @Override
        public void onBannerClick(BannerView bannerAdView) {

        }
        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {

        }
    };

    @Override
    public void onPause() {
        active = false;
        mSoundManager.pauseBgMusic();
        storiesSoundManager.pauseBgMusic();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null if the posted engine-creation runnable never ran.
        if (mGameEngine != null)
            mGameEngine.stopGame();

        super.onDestroy();
    }

    /**
     * Needs mGameEngine from the posted runnable and is reached only through onPaintReady.
     */
    private void prepareAndStartGame() {
        gameController = new GameController(mGameEngine);
        gameController.addToGameEngine(mGameEngine, 2);
        // The controller's stop callback is moved onto the UI thread, because hiding gameView must
        // happen there.
        gameController.setOnStopGame(new GameController.OnStopGame() {
            public void onStop() {
                AllInOneActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        AllInOneActivity.this.stopped = true;
                        mGameEngine.stopGame();
                        gameView.setVisibility(View.GONE);
                    }
                });
            }
        });
        mGameEngine.startGame();
        gameView.setVisibility(View.VISIBLE);
        gameView.postInvalidate();

        // Create pool of dummy objects
        for (int i = 0; i < DUMMY_OBJECT_POOL_SIZE; ++i) {
            // The pool is never cleared, so each game start adds ten more markers.
            mDummyObjectPool.add(new DummyObject(mGameEngine));
        }

        // From here on, touches on the game view go to onTouch, which places markers.
        findViewById(R.id.gameView).setOnTouchListener(this);
    }

    /**
     * Fades the congratulation image and its shadow in, holds them, then fades them out. fillAfter
     * keeps each animation's final opacity.
     */
    public void showCustomToast() {
        final View congratulations = findViewById(R.id.ivCongratulations);
        final View shadow = findViewById(R.id.ivShadow);

        AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
        AlphaAnimation endAnimation = new AlphaAnimation(1.0f, 0.0f);

        anim.setDuration(800);
        anim.setFillAfter(true);

        endAnimation.setDuration(800);
        endAnimation.setFillAfter(true);
        // The new fade-in's start offset is 0, so the fade-out starts 1500 ms after it is set in
        // onAnimationEnd. The views fade in from 0 to 800 ms, hold until 2300 ms and are gone by
        // 3100 ms.
        endAnimation.setStartOffset(anim.getStartOffset() + 1500);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // One shared animation drives both views, so this single callback switches both to
                // the fade-out together.
                congratulations.setAnimation(endAnimation);
                shadow.setAnimation(endAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        congratulations.clearAnimation();
        congratulations.setAnimation(anim);

        shadow.clearAnimation();
        shadow.setAnimation(anim);
    }

    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            if (!mDummyObjectPool.isEmpty()) {
                DummyObject d = mDummyObjectPool.remove(0);
                d.init(event);
                d.addToGameEngine(mGameEngine, 0);
            }
            return true;
        } else
            return false;
    }

    /**
     * Short-lived touch marker that returns itself to the pool once removed from the engine.
     */
    public class DummyObject extends Sprite {
        /**
         * Time since init, accumulated from engine update steps.
         */
        private long mTotalMilis;

        public DummyObject(GameEngine pEngine) {
            // A circular body drawn with the touch_visual drawable.
            super(pEngine, R.drawable.touch_visual, BodyType.Circular);
        }

        @Override
        public void startGame(GameEngine pEngine) {

        }

        @Override
        public void onUpdate(long pElapsedMilis, GameEngine pEngine) {
            // After more than 200 ms of updates the marker asks the engine to remove it; thirteen
            // 16 ms steps give 208 ms, for example.
            mTotalMilis += pElapsedMilis;
            if (mTotalMilis > 200) {
                pEngine.removeGameObject(this);
            }
        }

        @Override
        public void onRemovedFromGameEngine() {
            super.onRemovedFromGameEngine();
            // Returning to the pool here is what makes a marker reusable; init resets its timer on
            // the next use.
            mDummyObjectPool.add(this);
        }

        public void init(MotionEvent event) {
            // getActionIndex picks the pointer that just went down, so a second finger's marker
            // appears under that finger, not the first.
            this.mX = event.getX(event.getActionIndex());
            this.mY = event.getY(event.getActionIndex());
            this.mTotalMilis = 0L;
        }
    }
}
