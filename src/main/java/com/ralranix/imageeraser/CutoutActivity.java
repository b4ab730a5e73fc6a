package com.ralranix.imageeraser;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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

/**
 * Screen that edits a cutout built from the bitmap and mask held by MainApplication. It offers
 * background shape modes, editing through the Adobe intent, saving, a rating prompt and a banner
 * ad.
 */
public class CutoutActivity
  extends AppCompatActivity
{
  private static String logTag = "CutoutActivity";
  CutoutView cutoutView;
  RadioGroup backgroundRadioGroup;
  int defaultShapeBtnId;
  int currentTab;
  int defaultTab;
  private Uri editedImageUri;
  private AdView bannerAdView;
  private BottomBar bottomBar;
  FirebaseAnalytics analytics;
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    Bitmap localBitmap = ((MainApplication)getApplication()).getSharedBitmap();
    byte[] arrayOfByte = ((MainApplication)getApplication()).getSharedMask();
    try
    {
      // A NullPointerException while building the view sends the user back to MainActivity. Any
      // other exception shows an empty-selection message and leaves this screen.
      this.cutoutView = new CutoutView(this, localBitmap, arrayOfByte);
    }
    catch (NullPointerException localNullPointerException)
    {
      startActivity(new Intent(this, MainActivity.class));
      finish();
      return;
    }
    catch (Exception localException)
    {
      // Duration 1 is Toast.LENGTH_LONG and gravity 17 is Gravity.CENTER.
      Toast localToast = Toast.makeText(this, getString(R.string.no_empty_selection_str), 1);
      localToast.setGravity(17, 0, 0);
      localToast.show();
      onBackPressed();
      return;
    }
    setContentView(R.layout.activity_cutout);
    this.analytics = FirebaseAnalytics.getInstance(this);

    Toolbar localToolbar = (Toolbar)findViewById(R.id.topToolbar);
    setSupportActionBar(localToolbar);
    ActionBar localActionBar = getSupportActionBar();
    // The remaining setup, including attaching cutoutView, runs only when both the action bar and
    // the cutout layout exist.
    if (localActionBar != null)
    {
      localActionBar.setDisplayShowTitleEnabled(false);
      localActionBar.setDisplayHomeAsUpEnabled(true);

      Intent localIntent = AdobeImageIntent.createCdsInitIntent(getBaseContext(), "CDS");
      startService(localIntent);
      this.cutoutView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
      RelativeLayout localRelativeLayout = (RelativeLayout)findViewById(R.id.cutoutLayout);
      if (localRelativeLayout != null)
      {
        localRelativeLayout.addView(this.cutoutView);
        
        this.defaultShapeBtnId = R.id.squareBtn;
        this.backgroundRadioGroup = ((RadioGroup)findViewById(R.id.backgroundRadioGroup));
        this.backgroundRadioGroup.setOnCheckedChangeListener(new CutoutRadioListener(this));

        this.cutoutView.setOnTouchListener(new HideOnTouchListener(this));

        this.defaultTab = 0;
        this.currentTab = this.defaultTab;

        // Restores the bar from saved state. onSaveInstanceState writes that state.
        this.bottomBar = BottomBar.attach(this, paramBundle);
        this.bottomBar.a();
        this.bottomBar.b();
        this.bottomBar.setItems(R.menu.cutout_bottom_menu);
        this.bottomBar.setOnMenuTabClickListener(new BottomBarListener(this));

        this.bottomBar.mapColorForTab(0, ContextCompat.getColor(this, R.color.colorPrimary));
        this.bottomBar.mapColorForTab(1, ContextCompat.getColor(this, R.color.colorPrimary));
        this.bottomBar.mapColorForTab(2, ContextCompat.getColor(this, R.color.colorPrimary));
        this.bottomBar.mapColorForTab(3, ContextCompat.getColor(this, R.color.colorPrimary));

        // Reaches into the bar's view tree, where the first child holds the tab views. Tab 1's
        // icon is tinted white (-1) and tab 2's black (-16777216, opaque black).
        ViewGroup localViewGroup = (ViewGroup)((ViewGroup)this.bottomBar.getBar()).getChildAt(0);
        ImageView localImageView1 = (ImageView)localViewGroup.getChildAt(1).findViewById(R.id.bb_bottom_bar_icon);
        ImageView localImageView2 = (ImageView)localViewGroup.getChildAt(2).findViewById(R.id.bb_bottom_bar_icon);

        localImageView1.setColorFilter(-1);
        localImageView2.setColorFilter(-16777216);

        AdManager.initAds(this);
        if (!AppUtils.isAdFree(this)) {
          loadBannerAd();
        }
        // The first-time key includes the version code, so the hint shows once per app version.
        if (shouldShowCutoutWizard())
        {
          Toast localToast = Toast.makeText(this, getString(R.string.cutout_wizard_str), 1);
          localToast.setGravity(17, 0, 0);
          localToast.show();
          markCutoutWizardSeen();
        }
      }
    }
  }
  
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // -1 is RESULT_OK and 0 is RESULT_CANCELED. Request 1 supplies a new image. Request 2 is the
    // Adobe editor started from the edit menu item.
    if (paramInt2 == -1)
    {
      if (paramInt1 == 1)
      {
        setRadioButtonsEnabled(false);
        
        Uri localUri = paramIntent.getData();
        if ((localUri == null) || (this.cutoutView == null))
        {
          startActivity(new Intent(this, MainActivity.class));
          return;
        }
        this.cutoutView.setImage(localUri);
      }
      if (paramInt1 == 2)
      {
        // 0 is the default for a rating never stored through saveUserRate, so the dialog appears
        // until a value is saved.
        if (getUserRate() == 0) {
          showRateDialog();
        } else {
          AdManager.showInterstitial(this);
        }
        Toast localToast = Toast.makeText(this, getString(R.string.image_saved_str), 0);
        localToast.show();
      }
    }
    else if ((paramInt2 == 0) && 
      (paramInt1 == 1) && (this.currentTab != this.defaultTab))
    {
      this.bottomBar.setDefaultTabPosition(this.defaultTab);
    }
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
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
    // Set only after the edit action. Temp images prefixed TC_TMP_IMG are removed from the public
    // Pictures directory. Any exception, including a null listing, is swallowed, so cleanup is
    // best effort.
    if (this.editedImageUri != null) {
      try
      {
        File localFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] arrayOfFile = localFile.listFiles();
        int j = arrayOfFile.length;
        int i = 0;
        while (i < j)
        {
          localFile = arrayOfFile[i];
          if (localFile.getName().startsWith("TC_TMP_IMG"))
          {
            Log.i(logTag, localFile.getName());
            localFile.delete();
          }
          i += 1;
        }
        return;
      }
      catch (Exception localException) {}
    }
  }
  
  void setRadioButtonsEnabled(boolean paramBoolean)
  {
    RadioButton localRadioButton1 = (RadioButton)findViewById(R.id.squareBtn);
    RadioButton localRadioButton2 = (RadioButton)findViewById(R.id.landscapeBtn);
    RadioButton localRadioButton3 = (RadioButton)findViewById(R.id.portraitBtn);
    RadioButton localRadioButton4 = (RadioButton)findViewById(R.id.originalBtn);
    RadioButton localRadioButton5 = (RadioButton)findViewById(R.id.shrinkBtn);
    // Either all five buttons change state or none do.
    if ((localRadioButton1 != null) && (localRadioButton2 != null) && (localRadioButton3 != null) && (localRadioButton4 != null) && (localRadioButton5 != null))
    {
      localRadioButton1.setEnabled(paramBoolean);
      localRadioButton2.setEnabled(paramBoolean);
      localRadioButton3.setEnabled(paramBoolean);
      localRadioButton4.setEnabled(paramBoolean);
      localRadioButton5.setEnabled(paramBoolean);
    }
  }
  
  /**
   * paramInt is a radio button id. Unknown ids are ignored.
   */
  final void applyCropMode(int paramInt)
  {
    switch (paramInt)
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
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.cutout_menu, paramMenu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool = true;
    switch (paramMenuItem.getItemId())
    {
    case android.R.id.home: 
      this.analytics.logEvent(getString(R.string.CUTOUT_BACK), new Bundle());
      finish();
      break;
    case R.id.cutoutmode: 
      this.analytics.logEvent(getString(R.string.CUTOUT_MODE), new Bundle());
      // 4 is View.INVISIBLE and 0 is View.VISIBLE. bringToFront keeps the group above cutoutView,
      // which was added to the layout earlier.
      if (this.backgroundRadioGroup.getVisibility() == 4)
      {
        this.backgroundRadioGroup.setVisibility(0);
        this.backgroundRadioGroup.bringToFront();
      }
      else
      {
        this.backgroundRadioGroup.setVisibility(4);
      }
      this.backgroundRadioGroup.bringToFront();
      break;
    case R.id.save: 
      this.analytics.logEvent(getString(R.string.CUTOUT_SAVE), new Bundle());
      this.cutoutView.saveImage();
      AdManager.showInterstitial(this);
      break;
    case R.id.edit: 
      this.analytics.logEvent(getString(R.string.CUTOUT_EDIT), new Bundle());
      // Kept in a field so onDestroy knows temp files exist. A null result sends the user back to
      // MainActivity.
      this.editedImageUri = this.cutoutView.saveToTempUri(this, this.cutoutView.getSaveBitmap());
      if (this.editedImageUri == null)
      {
        startActivity(new Intent(this, MainActivity.class));
        break;
      }
      Intent localIntent = new AdobeImageIntent.Builder(this).setData(this.editedImageUri).build();
      startActivityForResult(localIntent, 2);
      break;
    default: 
      bool = super.onOptionsItemSelected(paramMenuItem);
      break;
    }
    return bool;
  }
  
  final void openPlayStore()
  {
    Uri localUri = Uri.parse("market://details?id=" + getPackageName());
    Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
    // NO_HISTORY, NEW_DOCUMENT and MULTIPLE_TASK, so the store opens in its own task and is not
    // kept on this back stack.
    localIntent.addFlags(1208483840);
    try
    {
      startActivity(localIntent);
      return;
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      // Falls back to the web page when nothing handles the market scheme. If that also has no
      // handler, the exception propagates.
      startActivity(new Intent("android.intent.action.VIEW", 
        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
    }
  }
  
  private void showRateDialog()
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
    localBuilder.setTitle(getString(R.string.rate_title_str));
    localBuilder.setMessage(getString(R.string.rate_message_str));
    localBuilder.setPositiveButton(getString(R.string.rate_now_str), new ConfirmClickListener(this));
    localBuilder.setNegativeButton(getString(R.string.rate_later_str), new DismissClickListener(this));
    
    AlertDialog localAlertDialog = localBuilder.create();
    localAlertDialog.show();
  }
  
  final void saveUserRate(int paramInt)
  {
    // Mode 0 is MODE_PRIVATE. getPreferences uses a file specific to this activity.
    SharedPreferences.Editor localEditor = getPreferences(0).edit();
    localEditor.putInt(getString(R.string.saved_user_rate_key), paramInt);
    localEditor.apply();
  }
  
  private int getUserRate()
  {
    SharedPreferences localSharedPreferences = getPreferences(0);
    return localSharedPreferences.getInt(getString(R.string.saved_user_rate_key), 0);
  }
  
  private void markCutoutWizardSeen()
  {
    SharedPreferences.Editor localEditor = getPreferences(0).edit();
    // Must build the same key as shouldShowCutoutWizard, for example the key string followed by
    // "12" for version code 12.
    localEditor.putBoolean(getString(R.string.cutout_first_time_key) + Integer.toString(AppUtils.getVersionCode(this)), false);
    localEditor.apply();
  }
  
  private boolean shouldShowCutoutWizard()
  {
    SharedPreferences localSharedPreferences = getPreferences(0);
    return localSharedPreferences.getBoolean(getString(R.string.cutout_first_time_key) + Integer.toString(AppUtils.getVersionCode(this)), true);
  }
  
  private void loadBannerAd()
  {
    MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
    this.bannerAdView = ((AdView)findViewById(R.id.cutoutBannerAdView));
    if (this.bannerAdView != null)
    {
      this.bannerAdView.bringToFront();
      AdRequest ad_request = new AdRequest.Builder().build();
      this.bannerAdView.loadAd(ad_request);
      this.bannerAdView.setAdListener(new BannerAdListener(this));
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle paramBundle, PersistableBundle paramPersistableBundle)
  {
    super.onSaveInstanceState(paramBundle, paramPersistableBundle);
    // Stores the bar state that onCreate passes back to the bar when restoring.
    this.bottomBar.onSaveInstanceState(paramBundle);
  }
  
}
