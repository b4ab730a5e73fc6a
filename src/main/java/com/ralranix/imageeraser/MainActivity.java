/*
 * Home screen that wires three buttons, then, once a permission result arrives, opens an image
 * picker and sends the chosen image either to MaskActivity for erasing or to the image editor.
 * Request codes carry the route through the round trips: 0 means erase, 1 means edit, and 4 means
 * a return from the editor. Each route logs an analytics event.
 */
package com.ralranix.imageeraser;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity {

    /**
     * Used to log one event per route in onActivityResult.
     */
    FirebaseAnalytics analytics;

    private ImageView backgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //create the analytics
        analytics = FirebaseAnalytics.getInstance(this);

        //set the home background color
        backgroundView = (ImageView) findViewById(R.id.adView);
        // Paints the view found under the adView id in the home color.
        backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.ColorHome));

        //set listeners on buttons
        Button eraseBtn = (Button) findViewById(R.id.eraseBtn);
        // The checks are nested, so a missing button leaves every later button unwired and the ads
        // uninitialised.
        if(eraseBtn!=null) {
            eraseBtn.setOnClickListener(new EraseClickListener(this));

            Button editBtn = (Button) findViewById(R.id.editBtn);
            if(editBtn!=null) {
                editBtn.setOnClickListener(new EditClickListener(this));

                Button shareBtn = (Button) findViewById(R.id.shareBtn);
                if(shareBtn!=null) {
                    shareBtn.setOnClickListener(new ShareClickListener(this));

                    //init the ads
                    AdManager.initAds(this);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        //check if got
        boolean select = false;
        // Only the first grant result is checked; on denial the user sees a toast and no picker
        // opens.
        if (grantResults.length > 0 &&
                grantResults[0]==PackageManager.PERMISSION_GRANTED) {
            select = true;
        } else {
            Toast.makeText(MainActivity.this,
                    R.string.grant_permission_str,
                    Toast.LENGTH_LONG).show();
        }
        if (select) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(pickIntent, getString(R.string.action_select_image)),
                    requestCode == 2 ? 0 : 1);
        }
    }

    //respond to activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored on every route.
        if(resultCode== RESULT_OK){

            //erase result
            if(requestCode==0){
                analytics.logEvent(getString(R.string.MAIN_ERASE), new Bundle());
                //pass the image uri to mask activity
                Uri imageUri = data.getData();
                Intent eraseIntent = new Intent(this, MaskActivity.class);
                eraseIntent.setData(imageUri);
                startActivity(eraseIntent);
            }

            //edit result
            if(requestCode==1){
                analytics.logEvent(getString(R.string.MAIN_EDIT), new Bundle());
                //pass the image uri to the image editor
                Uri imageUri = data.getData();
                AdobeImageIntent.Builder imageIntentBuilder =
                        new AdobeImageIntent.Builder(this);
                imageIntentBuilder.setData(imageUri);
                Intent imageIntent = imageIntentBuilder.build();
                // Request code 4 makes the editor's return land in the save branch below.
                this.startActivityForResult(imageIntent, 4);
             }

            if (requestCode==4) {
                analytics.logEvent(getString(R.string.MAIN_SAVE), new Bundle());
                // Shows an interstitial ad and a saved toast after the editor returns.
                AdManager.showInterstitial(MainActivity.this);
                Toast.makeText(MainActivity.this,
                        R.string.image_saved_str,
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Opens a share chooser with a subject and a store listing address built from this app's
     * package name.
     */
    final void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.action_try_this_app));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.action_share_to)));
    }
}
