/*
 * Loads sticker images from file paths into StickerDrawable objects and shows each one on the
 * overlay image view as a single editable DrawableHighlightView. A grid click builds a path under
 * the app's external files folder, reserves a color-change file name and calls addSticker.
 * addSticker reads the file into memory, wraps it in a drawable and passes it to the drawable
 * overload, which sizes, places and selects the highlight view. Only one highlight view is
 * tracked, in hv: adding a new or saved sticker first detaches the previous one, and changeSticker
 * swaps the content of hv. A file is opened only when the app's own Resources can be obtained;
 * these are cached through weak references.
 */
package coloring.book.engine;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import coloring.book.engine.activities.AllInOneActivity;
import coloring.book.engine.sticker.DrawableHighlightView;
import coloring.book.engine.sticker.ImageViewDrawableOverlay;
import coloring.book.engine.sticker.ImageViewTouch2;
import coloring.book.engine.util.AssetsUtils;

import com.aviary.android.feather.headless.utils.IOUtils;
import com.aviary.android.feather.library.graphics.drawable.FeatherDrawable;
import com.aviary.android.feather.library.graphics.drawable.StickerDrawable;
import com.aviary.android.feather.library.services.PluginService;
import com.aviary.android.feather.library.tracking.Tracker;
import com.aviary.android.feather.library.utils.MatrixUtils;
import com.girls.photo.editor.fairytale.coloring.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class StickerService
{
  /**
   * Found once in the constructor. Every add, remove, select and count call casts it to
   * ImageViewDrawableOverlay, so the R.id.image_overlay view must be of that type.
   */
  protected ImageViewTouch2 mImageView;
  protected Activity activity;
  /**
   * The one highlight view this service works on. It is replaced by addSticker and
   * addSavedSticker, edited by changeSticker, and can be set from outside.
   */
  protected DrawableHighlightView hv;
  protected DrawableHighlightView.OnDeleteClickListener onDeleteClickListener;

  /**
   * May be null; each apply handler checks it before calling.
   */
  private OnStickerStateChange onStickerStateChange;

  public interface OnStickerStateChange
  {
    void OnApply();
  }

  /**
   * The last name passed to a load method; a delete click resets it to an empty string.
   */
  protected String stickerName;
  protected List<String> stickerProductIds;
  protected int categoryCount = 0;

  protected PackageManager packageManager;
  protected String packageName;


  public void setOnStickerStateChange( OnStickerStateChange onStickerStateChange )
  {
    this.onStickerStateChange = onStickerStateChange;
  }

  public StickerService( final Activity context )
  {
    activity = context;

    // This runs in the constructor, so the activity's layout must already be set or the lookup
    // returns null.
    mImageView = context.findViewById( R.id.image_overlay );

    packageName = activity.getPackageName();
    packageManager = activity.getPackageManager();
  }

  /**
   * stickerName is used as a file system path, because openAsset opens it with FileInputStream. A
   * null stream or a load failure ends the call quietly and adds nothing.
   */
  protected void addSticker( String stickerName, final RectF cropRect )
  {
    this.stickerName = stickerName;
    Log.d("Draw", stickerName);
    final PluginService.StickerType type = PluginService.StickerType.Small;

    InputStream stream = null;
    try {
      stream = openStickerAssetStream( stickerName, type );
    }
    catch( Exception e )
    {
      e.printStackTrace();
      return;
    }

    if( null != stream )
    {

      try
      {
        // If the copy throws IOException, the source stream is closed and no sticker is added.
        ByteArrayInputStream is = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
          // The whole file is copied into memory, so the drawable decodes from a byte array and
          // the file stream can be closed afterwards.
          AssetsUtils.copyFileWithoutSecurity(stream,os);
          byte[] buffer = os.toByteArray();
          is = new ByteArrayInputStream(buffer);
        } catch (IOException e) {
          e.printStackTrace();
          IOUtils.closeSilently( stream );
          return;
        }
        // Any NullPointerException from here on, including one inside addSticker below, is caught
        // and dropped, so the failure leaves no sticker and no log.
        StickerDrawable d = new StickerDrawable( activity.getResources(), is, stickerName, "custom sticker" );
        d.setAntiAlias( true );
        d.setDropShadow( false );

        // The stream is closed only after the drawable is built; the drawable reads the in-memory
        // copy.
        IOUtils.closeSilently( stream );

        Tracker.recordTag( stickerName + ": Selected" );

        addSticker( d, cropRect );
      }
      catch (NullPointerException e){}
    }
  }

    /**
     * Swaps the image inside the existing hv instead of creating a new view, and copies with
     * copyFileSecurity rather than the copy used by the add paths. If hv is null, the
     * NullPointerException is swallowed and nothing changes.
     */
    protected void changeSticker( String stickerName )
    {
        this.stickerName = stickerName;
        final PluginService.StickerType type = PluginService.StickerType.Small;

        InputStream stream = null;
        try {
            stream = openStickerAssetStream( stickerName, type );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return;
        }

        if( null != stream )
        {

            try
            {
                ByteArrayInputStream is = null;
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try {
                    AssetsUtils.copyFileSecurity(stream,os);
                    byte[] buffer = os.toByteArray();
                    is = new ByteArrayInputStream(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    IOUtils.closeSilently( stream );
                    return;
                }
                StickerDrawable d = new StickerDrawable( activity.getResources(), is, stickerName, "custom sticker" );

                d.setAntiAlias( true );
                d.setDropShadow( false );

                IOUtils.closeSilently( stream );

                Tracker.recordTag( stickerName + ": Selected" );

                // Alpha is read before changeContent and written back after it, so the new image
                // keeps the old transparency.
                int tempAlpha = hv.getAlpha();
                hv.changeContent(d);
                hv.setAlpha(tempAlpha);

            }
            catch (NullPointerException e){}
        }
    }

    public DrawableHighlightView getHighlightView(){
        return hv;
    }
  /**
   * Builds a new highlight view around d with delete, flip and apply handlers, works out its
   * starting rectangle, then adds and selects it. d must be a StickerDrawable, since it is cast
   * for its bitmap and intrinsic widths.
   */
  protected void addSticker( FeatherDrawable d, final RectF cropRect )
  {
    if( hv != null )
    {
      // Only one sticker is kept: the previous view is unhooked and removed from the overlay
      // before hv is replaced.
      hv.setOnDeleteClickListener( null );
      ( (ImageViewDrawableOverlay) mImageView ).removeHightlightView( hv );
    }

    //Get the style
    final int style = R.style.AviaryGraphics_StickerHighlightView;

    //Create the highlight view
    hv = new DrawableHighlightView( mImageView, style, d, true );
    hv.setOnDeleteClickListener( new DrawableHighlightView.OnDeleteClickListener()
    {
      public void onDeleteClick()
      {
        // Removal is tried only while the overlay holds at least one highlight view; stickerName
        // is cleared in both cases.
        if( stickersOnScreen() )
        {
          hv.setOnDeleteClickListener( null );
          ( (ImageViewDrawableOverlay) mImageView ).removeHightlightView( hv );
          mImageView.invalidate();
        }
        stickerName = "";
      }
    } );
    hv.setOnFlipClickListener( new DrawableHighlightView.OnFlipClickListener() {
      public void onFlipClick() {
      }
    } );
    hv.setOnApplyClickListener( new DrawableHighlightView.OnApplyClickListener()
    {
      // Applying freezes the sticker. Nothing stays selected and the overlay stops taking touch
      // before the listener is told.
      public void onApplyClick()
      {
        ( (ImageViewDrawableOverlay) mImageView ).setSelectedHighlightView( null );
        ( (ImageViewDrawableOverlay) mImageView ).setTouchEnabled( false );
        if (onStickerStateChange != null)
        onStickerStateChange.OnApply();
        // postInvalidate queues a redraw and may be called from any thread.
        mImageView.postInvalidate();
      }
    } );


    final Matrix mImageMatrix = mImageView.getImageViewMatrix();
    final Matrix mValidSupportMatrix = new Matrix( mImageMatrix );
    // The copy is inverted in place, so mImageMatrix stays unchanged for setup.
    mValidSupportMatrix.invert( mValidSupportMatrix );

      // Gets the view size, half the drawable's current size, and its bitmap and intrinsic widths.
      // The indices read below need at least four values, used as left, top, right and bottom.
      final float[] result = AllInOneActivity.processing3(activity,
              mImageView.getWidth(),
              mImageView.getHeight(),
              d.getCurrentWidth() / 2.0F,
              d.getCurrentHeight() / 2.0F,
              ((StickerDrawable) d).getBitmapWidth(),
              ((StickerDrawable) d).getIntrinsicWidth());
    // The array is rewritten in place as x,y pairs, so result[0..3] become mapped corners.
    MatrixUtils.mapPoints( mValidSupportMatrix, result );//map image to panel

    RectF stickerRect = new RectF( result[0], result[1], result[2], result[3] );

    // The bounds are the whole view, from the origin to its current width and height.
    final Rect imageRect = new Rect( 0, 0, mImageView.getWidth(), mImageView.getHeight() );

    //Setup and display the highlightview
    hv.setup( activity, mImageMatrix, imageRect, stickerRect, false );
    hv.setStickerName( stickerName );
    hv.setScaleEnabled( true );

    ( (ImageViewDrawableOverlay) mImageView ).addHighlightView( hv );
    ( (ImageViewDrawableOverlay) mImageView ).setSelectedHighlightView( hv );
  }

    /**
     * Restores a stored sticker. It loads the file as addSticker does, but takes cropRect as the
     * rectangle unchanged and applies the saved rotation matrix and angle. The view is added to
     * the overlay but not selected.
     */
    public void addSavedSticker( String stickerName, final RectF cropRect, Matrix mRotateMatrix, float mRotation )
    {
        this.stickerName = stickerName;
        final PluginService.StickerType type = PluginService.StickerType.Small;

        InputStream stream = null;
        try {
            stream = openStickerAssetStream( stickerName, type );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return;
        }

        if( null != stream )
        {

            try
            {
                ByteArrayInputStream is = null;
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try {
                    AssetsUtils.copyFileWithoutSecurity(stream,os);
                    byte[] buffer = os.toByteArray();
                    is = new ByteArrayInputStream(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    IOUtils.closeSilently( stream );
                    return;
                }
                StickerDrawable d = new StickerDrawable( activity.getResources(), is, stickerName, "custom sticker" );
                d.setAntiAlias( true );
                d.setDropShadow( false );

                IOUtils.closeSilently( stream );

                Tracker.recordTag( stickerName + ": Selected" );

                // Same single-view rule as the drawable overload of addSticker.
                if( hv != null )
                {
                    hv.setOnDeleteClickListener( null );
                    ( (ImageViewDrawableOverlay) mImageView ).removeHightlightView( hv );
                }

                final int style = R.style.AviaryGraphics_StickerHighlightView;

                //Create the highlight view
                hv = new DrawableHighlightView( mImageView, style, d, true );
                hv.setOnDeleteClickListener( new DrawableHighlightView.OnDeleteClickListener()
                {
                    public void onDeleteClick()
                    {
                        if( stickersOnScreen() )
                        {
                            hv.setOnDeleteClickListener( null );
                            ( (ImageViewDrawableOverlay) mImageView ).removeHightlightView( hv );
                            mImageView.invalidate();
                        }
                        StickerService.this.stickerName = "";
                    }
                } );
                hv.setOnFlipClickListener( new DrawableHighlightView.OnFlipClickListener() {
                    public void onFlipClick() {
                    }
                } );
                hv.setOnApplyClickListener( new DrawableHighlightView.OnApplyClickListener()
                {
                    public void onApplyClick()
                    {
                        ( (ImageViewDrawableOverlay) mImageView ).setSelectedHighlightView( null );
                        ( (ImageViewDrawableOverlay) mImageView ).setTouchEnabled( false );
                        if (onStickerStateChange != null)
                        onStickerStateChange.OnApply();
                        mImageView.postInvalidate();
                    }
                } );


                final Matrix mImageMatrix = mImageView.getImageViewMatrix();
                final Matrix mValidSupportMatrix = new Matrix( mImageMatrix );
                mValidSupportMatrix.invert( mValidSupportMatrix );

                final Rect imageRect = new Rect( 0, 0, mImageView.getWidth(), mImageView.getHeight() );

                // No mapping is done on this path, so cropRect must already be in the coordinates
                // setup expects.
                hv.setup( activity, mImageMatrix, imageRect, cropRect, false );
                hv.setStickerName( stickerName );
                // This is a plain field assignment, so the view shares the caller's Matrix object.
                hv.mRotateMatrix=mRotateMatrix;
                hv.setScaleEnabled( true );

                hv.setRotation(mRotation);

                ( (ImageViewDrawableOverlay) mImageView ).addHighlightView( hv );

            }
            catch (NullPointerException e){}
        }
    }

  /**
   * Counts every highlight view on the overlay, not only hv.
   */
  protected boolean stickersOnScreen()
  {
    return ( (ImageViewDrawableOverlay) mImageView ).getHighlightCount() > 0;
  }

  /**
   * Tries openAsset once. On FileNotFoundException it retries only for the Large type and
   * otherwise returns null; other IOExceptions reach the caller. Every caller here passes Small,
   * so a missing file gives null.
   */
  protected InputStream openStickerAssetStream( String name, PluginService.StickerType type ) throws IOException
  {
    try
    {
      return openAsset( name );
    }
    catch( FileNotFoundException e )
    {
      e.printStackTrace();

      if( type == PluginService.StickerType.Large )
      {
        try
        {
          return openAsset( name );
        }
        catch( FileNotFoundException e1 )
        {
          return openAsset( name );
        }
      }
    }
    return null;
  }

  /**
   * name is opened as a path. The stream is returned only when this app's Resources can be
   * obtained; otherwise null, which callers treat as nothing to load.
   */
  protected final InputStream openAsset( String name ) throws IOException
  {
    if( null != getResourcesSticker() )
      return new FileInputStream(name);
    else
      return null;
  }

  /* Sticker Related methods */

  public String getName()
  {
    return "Sticker";
  }

  /**
   * Weak references let these cached objects be collected; the getters rebuild them when get()
   * returns null.
   */
  protected WeakReference<ApplicationInfo> applicationInfo;
  protected WeakReference<Resources> resources;


  /**
   * Builds Resources from this app's ApplicationInfo on first use or after collection. It returns
   * null if either lookup fails, and the failure is not cached.
   */
  public final Resources getResourcesSticker()
  {

    if( resources == null || resources.get() == null )
    {
      final ApplicationInfo info = getApplicationInfoSticker();

      if( info == null ) return null;

      Resources res = null;

      try
      {
        res = packageManager.getResourcesForApplication( info );
      }
      catch( final PackageManager.NameNotFoundException e )
      {

        return null;
      }

      resources = new WeakReference<Resources>( res );
    }

    return resources.get();
  }



  /**
   * Looks up this package's own ApplicationInfo with flags 0. On NameNotFoundException it prints
   * the stack trace and returns null.
   */
  public final ApplicationInfo getApplicationInfoSticker()
  {

    if( applicationInfo == null || applicationInfo.get() == null )
    {

      ApplicationInfo info = null;

      try
      {
        info = packageManager.getApplicationInfo( packageName, 0 );
      }
      catch( PackageManager.NameNotFoundException e )
      {
        e.printStackTrace();
        return null;
      }
      applicationInfo = new WeakReference<ApplicationInfo>( info );
    }
    return applicationInfo.get();
  }

  /**
   * Replaces hv without touching the overlay; later changeSticker and add calls act on the view
   * set here.
   */
  public void setDrawableHighlightView( DrawableHighlightView hv)
  {
    this.hv = hv;
  }

    /**
     * Holds the path chosen by generateColorChangeName; it stays empty until the first grid click.
     */
    private String changeColorFileName = "";
    private boolean alreadyShowed = false;

    // picks the first unused ".colorchangeN.png" name in the sticker's folder
    private void generateColorChangeName(String stickerPath){

        // Checks index 0, 1 and so on, and stops at the first file that does not exist. For
        // example, if .colorchange0.png and .colorchange1.png exist, it picks .colorchange2.png.
        // The name is only chosen; no file is created.
        boolean alreadyExists = true;
        File file = new File(stickerPath);
        String parent = file.getParent();
        String changeColorName = parent+"/.colorchange0.png";
        File changeColorFile = new File (changeColorName);
        // The first pass recomputes the index-0 name, so the values assigned above only serve as
        // starting values.
        for (int i=0;alreadyExists;i++){
            changeColorName = file.getParent()+"/.colorchange"+i+".png";
            changeColorFile = new File (changeColorName);
            if (!changeColorFile.exists())
                alreadyExists = false;
        }
        changeColorFileName = changeColorName;
    }

    /**
     * Each grid item's tag is a path relative to the assets folder in the app's external files
     * directory. A null view falls back to a fixed default sticker.
     */
    public final View.OnClickListener onGridItemClickListener = new View.OnClickListener()
  {
    public void onClick( final View v )
    {
      String stickerPath ;
        if (v != null) {
          String pngname = (String) v.getTag();
          stickerPath= activity.getExternalFilesDir(null) + "/" + "assets" + "/" + pngname;
        }
        else{
          stickerPath = activity.getExternalFilesDir(null) + "/assets/sd/stickers/1_dresses/1.png";
        }

        // The color-change name is reserved in the sticker's folder before loading, and addSticker
        // gets no crop rectangle.
        generateColorChangeName(stickerPath);
        addSticker(stickerPath, null);
    }
  };

}
