/*
 * Shows a cutout editing screen for a bitmap and mask taken from MainApplication, placing a
 * CutoutView in the layout along with a toolbar menu, a bottom tab bar and a hidden radio group of
 * background shapes. onCreate builds the view first and leaves for MainActivity or goes back if
 * that fails; the rest of the setup runs only when both the action bar and the cutout layout
 * exist. Menu items save the image, toggle the shape group, or write a temporary copy and open it
 * in the Adobe image editor with request code 2, whose result leads to a rating prompt or an
 * interstitial. Activity-private preferences hold the user rating and a per-version first-run flag
 * for the hint toast, and onDestroy deletes files with a temporary-name prefix from the public
 * Pictures folder once the edit item has produced a URI.
 */
package com.ralranix.imageeraser;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.roughike.bottombar.BottomBar;

import java.io.File;

public class CutoutActivity
  extends AppCompatActivity
{
  private static String logTag = "CutoutActivity";
  CutoutView cutoutView;
  RadioGroup backgroundRadioGroup;
  int defaultShapeBtnId;
  /**
   * Compared with defaultTab when picking a new image is cancelled, so the bar can be moved back
   * to the default tab; onCreate sets both to 0.
   */
  int currentTab;
  int defaultTab;
  /**
   * Set by the edit menu item from saveToTempUri; a non-null value is what makes onDestroy sweep
   * the temporary image files.
   */
  private Uri editedImageUri;
  private AdView bannerAdView;
  private BottomBar bottomBar;
  FirebaseAnalytics analytics;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The bitmap and mask come from the application object, and the constructor below receives
    // both exactly as returned.
    Bitmap bitmap = ((MainApplication)getApplication()).getSharedBitmap();
    byte[] mask = ((MainApplication)getApplication()).getSharedMask();
    try
    {
      this.cutoutView = new CutoutView(this, bitmap, mask);
    }
    catch (NullPointerException e)
    {
      // A NullPointerException from the constructor sends the user back to MainActivity and
      // finishes this screen; the return keeps the setup below from using a null cutoutView.
      startActivity(new Intent(this, MainActivity.class));
      finish();
      return;
    }
    catch (Exception e)
    {
      // Any other constructor failure is reported with the empty-selection message, and the screen
      // is left through back navigation.
      Toast toast = Toast.makeText(this, getString(R.string.no_empty_selection_str), Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      onBackPressed();
      return;
    }
    // The layout is inflated only after the CutoutView exists, so both early exits skip it.
    setContentView(R.layout.activity_cutout);
    this.analytics = FirebaseAnalytics.getInstance(this);

    Toolbar toolbar = findViewById(R.id.topToolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);

      Intent intent = AdobeImageIntent.createCdsInitIntent(getBaseContext(), "CDS");
      startService(intent);
      // MATCH_PARENT in both directions makes the cutout view fill cutoutLayout.
      this.cutoutView.setLayoutParams(new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      RelativeLayout cutoutLayout = findViewById(R.id.cutoutLayout);
      if (cutoutLayout != null)
      {
        cutoutLayout.addView(this.cutoutView);
        
        this.defaultShapeBtnId = R.id.squareBtn;
        this.backgroundRadioGroup = ((RadioGroup)findViewById(R.id.backgroundRadioGroup));
        this.backgroundRadioGroup.setOnCheckedChangeListener(new CutoutRadioListener(this));

        this.cutoutView.setOnTouchListener(new HideOnTouchListener(this));

        this.defaultTab = 0;
        this.currentTab = this.defaultTab;

        // savedInstanceState is passed so the bar can restore itself from what onSaveInstanceState
        // stored through it.
        this.bottomBar = BottomBar.attach(this, savedInstanceState);
        this.bottomBar.a();
        this.bottomBar.b();
        // The color mapping below covers positions 0 to 3, so it matches a menu resource with four
        // tabs.
        this.bottomBar.setItems(R.menu.cutout_bottom_menu);
        this.bottomBar.setOnMenuTabClickListener(new BottomBarListener(this));

        this.bottomBar.mapColorForTab(0, ContextCompat.getColor(this, R.color.colorPrimary));
        this.bottomBar.mapColorForTab(1, ContextCompat.getColor(this, R.color.colorPrimary));
        this.bottomBar.mapColorForTab(2, ContextCompat.getColor(this, R.color.colorPrimary));
        this.bottomBar.mapColorForTab(3, ContextCompat.getColor(this, R.color.colorPrimary));

        // Reaches into the bar's view tree, where the first child holds the tab views. Tab 1's
        // icon is tinted white and tab 2's black.
        ViewGroup tabs = (ViewGroup)((ViewGroup)this.bottomBar.getBar()).getChildAt(0);
        // Tab views are fetched by position, so reordering cutout_bottom_menu changes which icons
        // get tinted.
        ImageView whiteTabIcon = tabs.getChildAt(1).findViewById(R.id.bb_bottom_bar_icon);
        ImageView blackTabIcon = tabs.getChildAt(2).findViewById(R.id.bb_bottom_bar_icon);

        whiteTabIcon.setColorFilter(Color.WHITE);
        blackTabIcon.setColorFilter(Color.BLACK);

        // Ads are initialized on every successful setup, but the banner is loaded only when
        // AppUtils reports that the app is not ad-free.
        AdManager.initAds(this);
        if (!AppUtils.isAdFree(this)) {
          loadBannerAd();
        }
        // The hint appears once per version code, because the flag key ends with the version code
        // and markCutoutWizardSeen stores false under it.
        if (shouldShowCutoutWizard())
        {
          Toast toast = Toast.makeText(this, getString(R.string.cutout_wizard_str), Toast.LENGTH_LONG);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          markCutoutWizardSeen();
        }
      }
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request 1 supplies a new image. Request 2 is the
    // Adobe editor started from the edit menu item.
    if (resultCode == RESULT_OK)
    {
      if (requestCode == 1)
      {
        // The shape buttons are disabled before the new image is loaded; a null URI or a missing
        // view restarts MainActivity instead of loading.
        setRadioButtonsEnabled(false);
        
        Uri imageUri = data.getData();
        if ((imageUri == null) || (this.cutoutView == null))
        {
          startActivity(new Intent(this, MainActivity.class));
          return;
        }
        this.cutoutView.setImage(imageUri);
      }
      if (requestCode == 2)
      {
        // A stored rate of 0, which is also the default when nothing is saved, shows the rating
        // dialog; any other value shows an interstitial. The saved toast appears in both cases.
        if (getUserRate() == 0) {
          showRateDialog();
        } else {
          AdManager.showInterstitial(this);
        }
        Toast toast = Toast.makeText(this, getString(R.string.image_saved_str), Toast.LENGTH_SHORT);
        toast.show();
      }
    }
    else if ((resultCode == RESULT_CANCELED) && 
      (requestCode == 1) && (this.currentTab != this.defaultTab))
    {
      // Cancelling the picker while another tab is selected moves the bar back to defaultTab;
      // other cancelled or failed results only reach the superclass.
      this.bottomBar.setDefaultTabPosition(this.defaultTab);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Runs only after the edit item produced a URI. Each file in the public Pictures directory
    // whose name starts with TC_TMP_IMG is logged and deleted; any exception, including a null
    // listing, ends the sweep with no further action.
    if (this.editedImageUri != null) {
      try
      {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = picturesDir.listFiles();
        int j = files.length;
        int i = 0;
        while (i < j)
        {
          File file = files[i];
          if (file.getName().startsWith("TC_TMP_IMG"))
          {
            Log.i(logTag, file.getName());
            file.delete();
          }
          i += 1;
        }
        return;
      }
      catch (Exception e) {}
    }
  }
  
  void setRadioButtonsEnabled(boolean enabled)
  {
    // All five shape buttons change together; if any one of them is missing from the layout, none
    // of them is changed.
    RadioButton squareBtn = findViewById(R.id.squareBtn);
    RadioButton landscapeBtn = findViewById(R.id.landscapeBtn);
    RadioButton portraitBtn = findViewById(R.id.portraitBtn);
    RadioButton originalBtn = findViewById(R.id.originalBtn);
    RadioButton shrinkBtn = findViewById(R.id.shrinkBtn);
    if ((squareBtn != null) && (landscapeBtn != null) && (portraitBtn != null) && (originalBtn != null) && (shrinkBtn != null))
    {
      squareBtn.setEnabled(enabled);
      landscapeBtn.setEnabled(enabled);
      portraitBtn.setEnabled(enabled);
      originalBtn.setEnabled(enabled);
      shrinkBtn.setEnabled(enabled);
    }
  }
  
  /**
   * shapeBtnId is a radio button id. Unknown ids are ignored.
   */
  final void applyCropMode(int shapeBtnId)
  {
    // Requires a non-null cutoutView, which holds once onCreate has got past the constructor.
    switch (shapeBtnId)
    {
    case R.id.originalBtn: 
      this.cutoutView.setOriginalBackground();
      return;
    case R.id.shrinkBtn: 
      this.cutoutView.setShrinkBackground();
      return;
    case R.id.squareBtn: 
      this.cutoutView.setSquareBackground();
      return;
    case R.id.portraitBtn: 
      this.cutoutView.setPortraitBackground();
      return;
    case R.id.landscapeBtn: 
      this.cutoutView.setLandscapeBackground();
      return;
    default: 
      return;
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.cutout_menu, menu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Stays true for the items handled here; only unknown ids defer to the superclass result.
    boolean result = true;
    switch (item.getItemId())
    {
    case android.R.id.home: 
      // The Up arrow logs an event and finishes this activity rather than navigating to a parent.
      this.analytics.logEvent(getString(R.string.CUTOUT_BACK), new Bundle());
      finish();
      break;
    case R.id.cutoutmode: 
      this.analytics.logEvent(getString(R.string.CUTOUT_MODE), new Bundle());
      // bringToFront keeps the group above cutoutView,
      // which was added to the layout earlier.
      if (this.backgroundRadioGroup.getVisibility() == View.INVISIBLE)
      {
        this.backgroundRadioGroup.setVisibility(View.VISIBLE);
        this.backgroundRadioGroup.bringToFront();
      }
      else
      {
        this.backgroundRadioGroup.setVisibility(View.INVISIBLE);
      }
      this.backgroundRadioGroup.bringToFront();
      break;
    case R.id.save: 
      this.analytics.logEvent(getString(R.string.CUTOUT_SAVE), new Bundle());
      // The interstitial is requested right after saveImage returns.
      this.cutoutView.saveImage();
      AdManager.showInterstitial(this);
      break;
    case R.id.edit: 
      this.analytics.logEvent(getString(R.string.CUTOUT_EDIT), new Bundle());
      // Writes the current result to a temporary URI. A null result restarts MainActivity and the
      // editor is not opened; a non-null one also arms the cleanup in onDestroy.
      this.editedImageUri = this.cutoutView.saveToTempUri(this, this.cutoutView.getSaveBitmap());
      if (this.editedImageUri == null)
      {
        startActivity(new Intent(this, MainActivity.class));
        break;
      }
      Intent intent = new AdobeImageIntent.Builder(this).setData(this.editedImageUri).build();
      // Request code 2 routes the editor's result to the rating and interstitial branch of
      // onActivityResult.
      startActivityForResult(intent, 2);
      break;
    default: 
      result = super.onOptionsItemSelected(item);
      break;
    }
    return result;
  }
  
  final void openPlayStore()
  {
    // Tries the market: scheme first; if no app handles it, ActivityNotFoundException falls back
    // to the web store page for the same package name.
    Uri uri = Uri.parse("market://details?id=" + getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // NO_HISTORY keeps the store out of this task's back stack once it is left, and NEW_DOCUMENT
    // with MULTIPLE_TASK opens it in a separate task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
      | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    try
    {
      startActivity(intent);
      return;
    }
    catch (ActivityNotFoundException e)
    {
      startActivity(new Intent(Intent.ACTION_VIEW, 
        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
    }
  }
  
  private void showRateDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.rate_title_str));
    builder.setMessage(getString(R.string.rate_message_str));
    // Both button listeners receive this activity.
    builder.setPositiveButton(getString(R.string.rate_now_str), new ConfirmClickListener(this));
    builder.setNegativeButton(getString(R.string.rate_later_str), new DismissClickListener(this));
    
    AlertDialog dialog = builder.create();
    dialog.show();
  }
  
  /**
   * Stores the rating under saved_user_rate_key, with apply writing in the background. getUserRate
   * treats 0 as unset, so saving 0 keeps the prompt showing on later edits.
   */
  final void saveUserRate(int rate)
  {
    // getPreferences uses a file specific to this activity.
    SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
    editor.putInt(getString(R.string.saved_user_rate_key), rate);
    editor.apply();
  }
  
  private int getUserRate()
  {
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    return preferences.getInt(getString(R.string.saved_user_rate_key), 0);
  }
  
  private void markCutoutWizardSeen()
  {
    SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
    // The key is the cutout_first_time_key string followed by the version code, e.g. version 12
    // appends "12", so a new version code shows the hint again.
    editor.putBoolean(getString(R.string.cutout_first_time_key) + Integer.toString(AppUtils.getVersionCode(this)), false);
    editor.apply();
  }
  
  private boolean shouldShowCutoutWizard()
  {
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    // Defaults to true when the key is absent, so the first launch on each version shows the hint.
    return preferences.getBoolean(getString(R.string.cutout_first_time_key) + Integer.toString(AppUtils.getVersionCode(this)), true);
  }
  
  private void loadBannerAd()
  {
    // MobileAds is initialized with the banner unit id before the request, and a missing banner
    // view skips loading.
    MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
    this.bannerAdView = ((AdView)findViewById(R.id.cutoutBannerAdView));
    if (this.bannerAdView != null)
    {
      // Brought in front of cutoutView, which was added to the layout earlier.
      this.bannerAdView.bringToFront();
      AdRequest adRequest = new AdRequest.Builder().build();
      this.bannerAdView.loadAd(adRequest);
      this.bannerAdView.setAdListener(new BannerAdListener(this));
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
  {
    super.onSaveInstanceState(outState, outPersistentState);
    // The bar's state is written into outState so that BottomBar.attach in onCreate can restore
    // it.
    this.bottomBar.onSaveInstanceState(outState);
  }
  
}
