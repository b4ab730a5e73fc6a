/*
 * Loads the image named by the launching Intent's Uri and sets up the screen where the user paints
 * a mask over it, then passes the mask on to CutoutActivity. onCreate checks that the Uri can be
 * read, builds the toolbar and bottom bar, and starts LoadingTask. LoadingTask decodes, scales and
 * rotates the bitmap off the UI thread, then builds MaskView and CursorView on the UI thread and
 * wires up the tool, switch, seek bar, ad and tutorial listeners. Until that finishes, maskView is
 * null, so the menu actions that need it stay disabled through updateMenuItems.
 */
package com.ralranix.imageeraser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.roughike.bottombar.BottomBar;

import java.io.IOException;

public class MaskActivity extends AppCompatActivity {

    /**
     * Used both as the seek bar's starting progress and as the brush size given to MaskView, so
     * the two start in agreement; the seek bar runs from 0 to maxBrushSize.
     */
    private static int defaultBrushSize = 250;
    private static int maxBrushSize = 500;
    /**
     * Upper bound on decode width: on a 1440-pixel-wide display the bitmap is scaled to 1080, and
     * on a 720-pixel display to 720.
     */
    private static int maxImageWidth = 1080;

    private static int unusedCount = 1;

    private BottomBar bottomBar;
    private AdView adView;

    private Menu optionsMenu;
    private DisplayView displayView;
    private SeekBar brushSizeBar;
    /**
     * Package-visible so the listener objects built in showBitmap can reach these views from this
     * package.
     */
    RelativeLayout settingsLayout;
    FirebaseAnalytics analytics;
    /**
     * Stays null until LoadingTask delivers a decoded bitmap, and also stays null if decoding
     * fails.
     */
    MaskView maskView;
    private String TAG = "MaskActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask);

        analytics = FirebaseAnalytics.getInstance(this);

        //read passed-in Uri of image
        Uri imageUri = getIntent().getData();
        // The returned bitmap is not kept; the call only checks that the Uri opens, so the
        // IOException branch can close the screen early.
        try {
            MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
        } catch (IOException e) {
            //file not exist
            Toast.makeText(this, getString(R.string.file_not_exist_str), Toast.LENGTH_LONG).show();
            // The return stops the rest of onCreate from setting up views for a finishing
            // activity.
            finish();
            return;
        }

        //setup action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // All later setup, including starting the load, sits inside this check, so no image is
        // loaded when there is no support action bar.
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            // The saved state is passed to BottomBar.attach, and onSaveInstanceState stores it
            // again, so the bar can be restored after recreation.
            bottomBar = BottomBar.attach(this, savedInstanceState);
            bottomBar.a();
            bottomBar.b();

            bottomBar.setMaxFixedTabs(1);
            bottomBar.setItems(R.menu.mask_bottom_menu);
            bottomBar.mapColorForTab(0, ContextCompat.getColor(this, R.color.colorPrimary));
            bottomBar.mapColorForTab(1, ContextCompat.getColor(this, R.color.colorPrimary));

            brushSizeBar = (SeekBar) findViewById(R.id.brushSizeBar);
            // The load starts only when the seek bar exists, because showBitmap later attaches its
            // listener without a null check.
            if (brushSizeBar != null) {
                brushSizeBar.setMax(maxBrushSize);
                brushSizeBar.setProgress(defaultBrushSize);


                settingsLayout = (RelativeLayout) findViewById(R.id.settings);
                displayView = (DisplayView) findViewById(R.id.displayView);

                // Decoding runs in doInBackground; onPostExecute then calls showBitmap on the UI
                // thread.
                new LoadingTask().execute(imageUri);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // adView is assigned only by loadAd, so it is null when ads were skipped or the image
        // never loaded.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so updateMenuItems can find the items again whenever the mask changes.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.mask_menu, menu);
        // When the menu is first created, maskView is usually still null, so undo, redo and next
        // come out disabled and greyed while settings is enabled.
        updateMenuItems(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Every handled case first logs an analytics event with an empty Bundle and then acts.
        switch (item.getItemId()) {
            case android.R.id.home:
                analytics.logEvent(getString(R.string.MASK_BACK), new Bundle());
                finish();
                break;

            case R.id.undo:
                analytics.logEvent(getString(R.string.MASK_UNDO), new Bundle());
                // Undo and redo are enabled only when maskView is non-null, so these calls assume
                // the image has loaded.
                maskView.undo();
                break;

            case R.id.redo:
                analytics.logEvent(getString(R.string.MASK_REDO), new Bundle());
                maskView.redo();
                break;

            case R.id.settings:
                analytics.logEvent(getString(R.string.MASK_SETTINGS), new Bundle());
                // Only INVISIBLE counts as hidden: a VISIBLE or GONE panel is set to INVISIBLE.
                // bringToFront keeps the panel above the MaskView that is added later.
                if (settingsLayout.getVisibility() == View.INVISIBLE) {
                    settingsLayout.bringToFront();
                    settingsLayout.setVisibility(View.VISIBLE);
                } else {
                    settingsLayout.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.help:
                analytics.logEvent(getString(R.string.MASK_TUTORIAL), new Bundle());
                RelativeLayout wizardLayout = (RelativeLayout) findViewById(R.id.wizardLayout);
                if (wizardLayout != null) {
                    wizardLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.next:
                analytics.logEvent(getString(R.string.MASK_NEXT), new Bundle());

                ((MainApplication) getApplication()).setSharedMask(maskView.getMask());
				((MainApplication) getApplication()).setSharedBitmap(maskView.getCutoutBitmap());

                Intent intent = new Intent(this, CutoutActivity.class);
                startActivity(intent);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Each call fetches fresh drawables, so an icon greyed on an earlier call shows normally again
     * once its item is enabled. mutate() gives the grey SRC_IN filter its own drawable state, so
     * the tint does not spread to other users of the same resource.
     */
    public void updateMenuItems(boolean isImageReady) {
        MenuItem redo = optionsMenu.findItem(R.id.redo);
        MenuItem undo = optionsMenu.findItem(R.id.undo);
        MenuItem settings = optionsMenu.findItem(R.id.settings);
        MenuItem next = optionsMenu.findItem(R.id.next);

        Drawable redoIcon = ContextCompat.getDrawable(this, R.drawable.ic_redo_white_24dp);
        Drawable undoIcon = ContextCompat.getDrawable(this, R.drawable.ic_undo_white_24dp);
        Drawable settingsIcon = ContextCompat.getDrawable(this, R.drawable.ic_settings_white_24dp);
        Drawable nextIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_forward_white_24dp);

        boolean isCanRedo = isImageReady && maskView != null && maskView.canRedo();
        if (!isCanRedo) {
            redoIcon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        redo.setEnabled(isCanRedo);
        redo.setIcon(redoIcon);

        boolean isCanUndo = isImageReady && maskView != null && maskView.canUndo();
        if (!isCanUndo) {
            undoIcon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        undo.setEnabled(isCanUndo);
        undo.setIcon(undoIcon);

        if (!isImageReady) {
            settingsIcon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        settings.setEnabled(isImageReady);
        settings.setIcon(settingsIcon);

        // Next needs a loaded image and a true result from OpenCVWrapperLib.checkMask on the mask
        // array and its length.
        boolean hasMask = isImageReady && maskView != null
                && OpenCVWrapperLib.checkMask(maskView.getMask(), maskView.getMask().length);
        if (!hasMask) {
            nextIcon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        next.setEnabled(hasMask);
        next.setIcon(nextIcon);
    }

    //==============================================================================================

    class LoadingTask extends AsyncTask<Uri, Integer, Bitmap> {
        final MaskActivity maskActivity = MaskActivity.this;

        @Override
        protected Bitmap doInBackground(Uri... params) {
            return decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        protected Bitmap decodeBitmap(Uri... params) {
            Bitmap bitmap = null;

            Display dis = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            dis.getSize(size);
            // Width the decoded image is scaled toward: the display width, capped at
            // maxImageWidth.
            int requiredWidth = Math.min(size.x, maxImageWidth);

            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), params[0]);

                // Rotation happens after scaling, so for 90 or 270 degrees the rotated bitmap
                // swaps the scaled width and height.
                bitmap = AppUtils.scaleBitmap(bitmap, requiredWidth, false, true);

                // The EXIF tag is read from the file path resolved from the Uri. A missing tag
                // defaults to ORIENTATION_NORMAL, and any value other than the three rotations
                // leaves the bitmap as is.
                ExifInterface exif = new ExifInterface(UriUtils.getPath(MaskActivity.this, params[0]));
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = AppUtils.rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = AppUtils.rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = AppUtils.rotateBitmap(bitmap, 270);
                        break;
                }

            } catch (Exception e) {
            }

            return bitmap;
        }

        protected void showBitmap(Bitmap bitmap) {
            ProgressBar loadingBar = (ProgressBar) findViewById(R.id.waitingBar);
            if (loadingBar == null) {
                return;
            }
            // The spinner is hidden before the null check, so it also disappears when loading
            // failed.
            loadingBar.setVisibility(View.GONE);
            loadingBar.bringToFront();

            // On failure the activity stays open with maskView null, so the mask menu actions stay
            // disabled.
            if (bitmap == null) {
                Toast.makeText(MaskActivity.this, getString(R.string.failed_load_image_str), Toast.LENGTH_LONG).show();
                return;
            }

            CursorView cursorView = new CursorView(MaskActivity.this);
            // CursorView is added to the layout after MaskView, so it is drawn on top of it.
            maskView = new MaskView(MaskActivity.this, bitmap, displayView, cursorView);
            maskView.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            RelativeLayout erasingLayout = (RelativeLayout) findViewById(R.id.erasingLayout);
            if (erasingLayout == null) {
                return;
            }
            erasingLayout.addView(maskView);
            erasingLayout.addView(cursorView);

            ProgressBar progressBar = (ProgressBar) findViewById(R.id.loadingBar);
            maskView.setProgressBar(progressBar);
            maskView.setOnTouchListener(new HidePanelTouchListener(this));
            // Matches the seek bar's starting progress set in onCreate.
            maskView.setBrushSize(defaultBrushSize);

            //setup bottom tool selector
            bottomBar.setOnMenuTabClickListener(new MaskToolSelectListener(this));


            // A missing switch returns early and skips the remaining setup: the brush listener,
            // ads and the tutorial.
            final SwitchCompat edgeSwitch = (SwitchCompat) findViewById(R.id.edgeDetection);
            if (edgeSwitch != null) {
                edgeSwitch.setOnCheckedChangeListener(new EdgeDetectionListener(this));
            } else {
                return;
            }

            final SwitchCompat maskSwitch = (SwitchCompat) findViewById(R.id.blackMask);
            if (maskSwitch != null) {
                maskSwitch.setOnCheckedChangeListener(new BlackMaskListener(this));
            } else {
                return;
            }

            brushSizeBar.setOnSeekBarChangeListener(new BrushSizeListener(this));

            // The ad is requested only when the image has loaded and the app is not ad-free.
            if (!AppUtils.isAdFree(MaskActivity.this)) {
                loadAd();
            }

            // The tutorial shows automatically once per version code, and its dismiss listener is
            // always attached so the help menu item can show it again.
            RelativeLayout wizardLayout = (RelativeLayout) findViewById(R.id.wizardLayout);
            if (wizardLayout != null) {
                if (isFirstTime()) {
                    wizardLayout.setVisibility(View.VISIBLE);
                    markFirstTimeShown();
                }
                wizardLayout.setOnTouchListener(new DismissOnTouchListener(this));
            }
        }
    }

    /**
     * The key is the mask_first_time_key string followed by the version code; for version code 7
     * it ends in "7", so each new version shows the tutorial once.
     */
    private void markFirstTimeShown() {
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putBoolean(getString(R.string.mask_first_time_key) + Integer.toString(AppUtils.getVersionCode(this)), false);
        editor.apply();
    }

    /**
     * Returns true when no flag is stored yet for the current version code.
     */
    private boolean isFirstTime() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        return preferences.getBoolean(getString(R.string.mask_first_time_key) + Integer.toString(AppUtils.getVersionCode(this)), true);
    }

    private void loadAd() {
        // Initializes the ads SDK with the banner unit id before the first request.
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));

        adView = (AdView) findViewById(R.id.adView);
        if (adView != null) {
            adView.bringToFront();
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new MaskBannerAdListener(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the bottom bar's state into the same Bundle that onCreate passes to
        // BottomBar.attach.
        bottomBar.onSaveInstanceState(savedInstanceState);
    }
}
