/*
 * Searches for the user's saved tracker over Bluetooth and turns signal strength into a progress
 * arc and a hint text. onCreate wires the views, asks for Bluetooth and, on Android M and later,
 * location permission, then starts a low-energy scan. Each scan hit reaches updateScanResults on
 * the main thread; a name match feeds updateFoundDevice, which sets the arc and arms a 7 second
 * timeout back to the searching state. Separately, a 30 second handler opens an upgrade panel for
 * free users, and the billing callbacks close that panel and store the upgrade flag in
 * preferences.
 */
package com.velsarel.finderforfitbit;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.skyfishjy.library.RippleBackground;

import java.util.Set;

public class FindingActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private ArcProgress mArcProgress;
    private Button mFoundButton;
    private TextView mTitleText;
    private RippleBackground mRippleBackground;

    /**
     * Matched as a case-insensitive substring of scanned device names, while mDeviceName is the
     * full model name used only to pick the picture.
     */
    private String mDeviceUName;
    private String mDeviceName;
    private ImageView mFitbitImage;
    private Boolean mFirstTimeFoundDevice;
    private PreferenceManager mPrefManager;

    /**
     * Pro panel state: whether it is showing, whether a signal was found for a free user, whether
     * the upgrade is owned, and how often the panel opened.
     */
    private boolean proPanelOpen = false;
    private boolean proPanelIsFirstTime = false;
    private boolean isProUser = false;
    private int proPanelShowCount = 0;

    /**
     * Both codes are 1 without clashing, since one comes back through onActivityResult and the
     * other through onRequestPermissionsResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * mTimeout holds the pending return to the searching state; mProAdShower holds the pending
     * upgrade panel. Each is cleared wholesale with removeCallbacksAndMessages(null).
     */
    private Handler mTimeout;
    private Handler mProAdShower;

    private View mProPanelView;
    private ImageView mProPanelImage;
    private TextView mBuyNowPanelTitle;
    private Button mContinueFreeProPanel;
    private Button mPurchaseProButton;
    private BillingProcessor mBillingProcessor;
    private InterstitialAd mInterstitialAd;

    private static final String licenceKey = "YOUR_PLAY_LICENSE_KEY"; // set "live" key here

    private static final int MARSHMELLOW_SDK = Build.VERSION_CODES.M; // used to determine if we need location services permission for discovery to work

    private PreferenceManager preManager;
    private RewardedVideoAd mRewardedVideoAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finding);

        // This activity is the billing handler, so purchase results come back through the
        // IBillingHandler methods below; the processor is released in onDestroy.
        mBillingProcessor = new BillingProcessor(this, licenceKey, this);

        btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = btManager.getAdapter();

        // Initializing our UI elements
        mArcProgress = findViewById(R.id.arc_progress);
        mFoundButton = findViewById(R.id.found_button);
        mFitbitImage = findViewById(R.id.fitbit_image);
        mTitleText = findViewById(R.id.finding_title_text);

        // ProPanel View initialization
        mProPanelView = findViewById(R.id.buyProPanel);
        mProPanelImage = findViewById(R.id.proPanelImage);
        mBuyNowPanelTitle = findViewById(R.id.buyNowPanelTitle);
        mContinueFreeProPanel = findViewById(R.id.continueFreeProPanel);
        mPurchaseProButton = findViewById(R.id.purchaseProButton);

        mArcProgress.setArcAngle(130.0f); // set arc Angle

        mPrefManager = new PreferenceManager(this);
        mDeviceName = mPrefManager.getGeneralString(UniversalConstants.FITBIT_SAVED_NAME);
        mDeviceUName = mPrefManager.getGeneralString(UniversalConstants.FITBIT_SAVED_UNAME);
        mFirstTimeFoundDevice = false;

        // The found button stays inert until the first matching scan result makes it clickable.
        mFoundButton.setClickable(false);

        // Drawable alpha runs from 0 to 255, so 250 leaves the panel background just short of
        // fully opaque.
        mProPanelView.getBackground().setAlpha(250);

        // Turn on bluetooth if it is off
        if ((btAdapter != null) && !btAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }

        // Android MarshMellow Location Permission check
        if (Build.VERSION.SDK_INT >= MARSHMELLOW_SDK && this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("This app needs location access");
                builder.setMessage("Please grant location access so this app can detect peripherals.");
                builder.setPositiveButton(android.R.string.ok, null);
                // The system prompt is requested only after this explanation dialog closes,
                // whether by OK or by back, and its answer lands in onRequestPermissionsResult.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
                // AlertDialog creates its buttons during show, so the positive button can only be
                // recoloured after alert.show().
                Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setTextColor(Color.BLACK);
        }

        // starts scanning (with nice green circle anim)
        startScanning();
        // Scan hits are posted to the main thread and only run after onCreate returns, by which
        // time the ripple view and mTimeout below are assigned.
        mRippleBackground=findViewById(R.id.content);
        mRippleBackground.startRippleAnimation();

        // Updates Image in arc progress circle
        updateImage();
        mTimeout = new Handler();
        mProAdShower = new Handler();

        // The flag written by setPurchasedProUpgrade; it decides whether the 30 second panel may
        // open.
        isProUser = mPrefManager.getGeneralBool("FITBIT_PRO_UPGRADE");

        // Classic discovery is cancelled first so that startDiscovery always begins a fresh
        // inquiry.
        if(btAdapter.isDiscovering()){
            btAdapter.cancelDiscovery();
        }
        btAdapter.startDiscovery();


        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Bonded devices are only logged, using the first UUID of those that report any; the loop
        // affects nothing else.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bt : pairedDevices)
            if(bt.getUuids() != null) {
                Log.d("btPaired", bt.getName() + " " + bt.getUuids()[0]);
            }
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        // set up IntersititalAd
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // load full screen interstitial view
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Each closed interstitial triggers a new load, so a later "continue free" press can show
        // another ad.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // keeps screen on while activity is in foreground
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(isProUser)
            Log.d("pro user", "yes pro user");
        else
            Log.d("pro user", "no pro user");

        // Show the PRO BUY upgrade panel after 30 seconds if user remains in activity and the user is a FREE user
        setupProHandler();
    }

    /**
     * Set in onCreate and shared by every scanning method; btScanner is declared but never
     * assigned here.
     */
    BluetoothManager btManager;
    BluetoothAdapter btAdapter;
    BluetoothLeScanner btScanner;

    @Override
    public void onResume() {
        super.onResume();

        // this line (and the corresponding onPause and onStop lines/methods) keeps the screen on while scanning
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with stopScanning in onPause and onStop, so the scan runs only while this screen
        // is in the foreground.
        startScanning();
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopScanning();
    }

    @Override
    public void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopScanning();
    }

    // method that updates images in the arc progress loading circle based on SharedPreference "full name"
    private void updateImage() {

        // Same model-to-picture table as FinalActivity; an unlisted name keeps the layout's image,
        // and a null name throws at the switch.
        switch (mDeviceName) {

            case "Fitbit Charge HR":
                mFitbitImage.setImageResource(R.drawable.chargehr);
                break;
            case "Fitbit Charge 2":
                mFitbitImage.setImageResource(R.drawable.charge2);
                break;
            case "Fitbit Alta":
                mFitbitImage.setImageResource(R.drawable.alta);
                break;
            case "Fitbit Alta HR":
                mFitbitImage.setImageResource(R.drawable.alta);
                break;
            case "Fitbit Flex":
                mFitbitImage.setImageResource(R.drawable.flex);
                break;
            case "Fitbit Flex 2":
                mFitbitImage.setImageResource(R.drawable.flex);
                break;
            case "Fitbit One":
                mFitbitImage.setImageResource(R.drawable.one);
                break;
            case "Fitbit Blaze":
                mFitbitImage.setImageResource(R.drawable.blaze);
                break;
            case "Fitbit Zip":
                mFitbitImage.setImageResource(R.drawable.zip);
                break;
            case "Fitbit Surge":
                mFitbitImage.setImageResource(R.drawable.surge);
                break;
            case "Fitbit Ionic":
                mFitbitImage.setImageResource(R.drawable.ionic);
                break;
            case "Fitbit Versa":
                mFitbitImage.setImageResource(R.drawable.fitbitversa);
                break;
            case "Fitbit Ace": // no dedicated Ace image, reuse the Alta one
                mFitbitImage.setImageResource(R.drawable.alta);
                break;
        }
    }

    // After a use gives provides permission through this running system prompt, we scan beacons for UI updates
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // This schedules another panel run on top of the one from onCreate; the proPanelOpen check
        // keeps the later run from opening it twice.
        setupProHandler();

        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // grantResults is empty when the request is interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("coarse location permission granted");
                    startScanning();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }

                    });
                    builder.show();
                }
                return;
            }
        }
    }

    // update scan results
    private void updateScanResults(String deviceName, int rssiVal) {

        // Both sides are lowercased, so a saved name "alta" matches a scanned "Fitbit Alta HR";
        // devices that advertise no name are skipped.
        if (deviceName != null && deviceName.toLowerCase().contains(mDeviceUName.toLowerCase()))
            updateFoundDevice(rssiVal);

    }

    private void setupProHandler() {

        // Fires once, 30 seconds after scheduling; opening again needs another setupProHandler
        // call.
        mProAdShower.postDelayed(new Runnable() {
            @Override
            public void run() {

                // if the panel isn't currently open and the user is not a pro user, show the pro panel
                if(!proPanelOpen && !isProUser){
                     openProPanel();
                }
            }
        },30 * 1000); // after 30 seconds

    }

    private void openProPanel() {

        mProPanelView.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.FadeInUp)
                .duration(700)
                .repeat(0)
                .playOn(findViewById(R.id.buyProPanel));
        proPanelOpen = true;

        // The count stops at 3, so it records at most three openings.
        if(proPanelShowCount < 3)
            proPanelShowCount++;
    }

    /**
     * Switches the panel to its expired state: new title, and the free option is hidden and made
     * inert so only purchase stays usable.
     */
    private void proPanelTimeTrialExpired(){

        mBuyNowPanelTitle.setText(R.string.trial_expired);
        mContinueFreeProPanel.setVisibility(View.INVISIBLE);
        mContinueFreeProPanel.setClickable(false);
    }

    private void updateFoundDevice(int rssiVal) {
        // Set once, on the first matching signal, and only for free users.
        if(!proPanelIsFirstTime && !isProUser)
            proPanelIsFirstTime = true;

        mFoundButton.setClickable(true);
        mFirstTimeFoundDevice = true;

        // cancel the pending timeout that switches back to the searching screen
        mTimeout.removeCallbacksAndMessages(null);

        // updates arcProgress value that shows the ratio of the total RSSI signal range
        mArcProgress.setAlpha(1.0f);

        // Range 0 - 127
        // normalize
        double updatedRSSIValue = 127 - (rssiVal * -1) + 8;

        updateRSSIText((int)updatedRSSIValue);
        mArcProgress.setProgress((int) updatedRSSIValue);
        mFoundButton.setAlpha(1.0f);
        mFoundButton.setClickable(true);
        mRippleBackground.stopRippleAnimation();

        // If no further match arrives within 7 seconds, bleTimeOut dims the arc and restarts the
        // ripple.
        mTimeout.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleTimeOut();
            }
        },7000); // 7 seconds.

        mBuyNowPanelTitle.setText("Awesome, we have a signal! ");

    }

    public void updateRSSIText(int RSSI) {

        // Bands on the normalized value: under 50 is far, 50 to 80 inclusive is closer, above 80
        // is near. Traced through, rssi -90 gives 45 (far) and rssi -60 gives 75 (closer).
        if (RSSI < 50) {
            mTitleText.setText("Keep walking around here ...");
        } else if( RSSI <= 80) {
            mTitleText.setText(R.string.getting_closer_string);
        } else {
            mTitleText.setText(R.string.its_around_here_string);
        }
    }

    // Only called by handler : restarts animation following 7 seconds unsuccessful scanning
    private void bleTimeOut() {

        // Undoes the found state from updateFoundDevice: ripple back on, arc dimmed to 40 percent,
        // searching text. The found button keeps its alpha and clickability.
        mRippleBackground.startRippleAnimation();
        mArcProgress.setAlpha(0.4f);
        mTitleText.setText(R.string.searching_string);
    }

    /**
     * Deprecated pre-Lollipop LE scan API. The callback runs on a binder thread, so it hands the
     * view updates of updateScanResults to the main thread.
     */
    private LeScanCallback mLeScanCallback = new LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {

            // update relevant UI elements
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   updateScanResults(device.getName(), rssi);
               }
           });
            // UUIDs are read from the device object and may be null, so the first one is logged
            // only when present.
            if(device.getUuids() != null) {
                Log.d("Gatt callback", device.getName() + " " + rssi + " " + device.getUuids()[0]);
            }else{
                Log.d("Gatt callback", device.getName() + " " + rssi);
            }
        }
    };

    public void startScanning() {
        System.out.println("start scanning");
        // AsyncTask.execute runs on the shared serial executor, so start and stop requests leave
        // the main thread yet run in the order they were issued.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                btAdapter.startLeScan(mLeScanCallback);
            }
        });
    }

    public void stopScanning() {
        System.out.println("stopping scanning");
        // Queued on the same serial executor as startScanning, so a stop never overtakes a start
        // issued before it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                btAdapter.stopLeScan(mLeScanCallback);
            }
        });
    }

    // when the i found it button is pressed
    public void foundItButtonPressed(View view) {

        // go to the final view
        Intent i = new Intent(this, FinalActivity.class);
        // FinalActivity reads the saved model name from preferences itself, so nothing is passed
        // in the intent.
        startActivity(i);
    }

/** BILLING LIBRARY **/
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        // Called after a successful purchase of the product below; the panel is faded out and
        // hidden only if it is showing.
        Toast.makeText(this,R.string.pro_upgrade_applied_string,Toast.LENGTH_SHORT).show();

        if(proPanelOpen) {

            YoYo.with(Techniques.FadeOutDown)
                    .duration(700)
                    .repeat(0)
                    .playOn(findViewById(R.id.buyProPanel));
            proPanelOpen = false;
            mProPanelView.setVisibility(View.INVISIBLE);
        }

        setPurchasedProUpgrade(); // saves the local preferences bool for if they have purcahsed pro upgrade !
        // Drops any pending panel run, since a pro user must not see it again.
        mProAdShower.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPurchaseHistoryRestored() {

        // Only while the panel is showing does this close it and store the upgrade flag; either
        // way the pending panel run is dropped.
        if(proPanelOpen) {

            YoYo.with(Techniques.FadeOutDown)
                    .duration(700)
                    .repeat(0)
                    .playOn(findViewById(R.id.buyProPanel));
            proPanelOpen = false;
            mProPanelView.setVisibility(View.INVISIBLE);

            setPurchasedProUpgrade(); // saves the local preferences bool for the restored pro upgrade

        }

        mProAdShower.removeCallbacksAndMessages(null);
    }


    @Override
    public void onBillingError(int errorCode, Throwable error) {

        // On any billing error the panel is faded out and marked closed, then the 30 second timer
        // starts over.
        Toast.makeText(this,R.string.billingerror_pro_upgrade_string,Toast.LENGTH_SHORT).show();
        YoYo.with(Techniques.FadeOutDown)
                .duration(700)
                .repeat(0)
                .playOn(findViewById(R.id.buyProPanel));

        proPanelOpen = false;
        mProAdShower.removeCallbacksAndMessages(null);

        setupProHandler(); // schedule the pro panel again
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets first pick of every activity result; anything it does not
        // handle, such as the Bluetooth enable request, goes to the default handling.
        if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Releases the billing service connection and drops the pending timeout and panel
        // callbacks. The scan is stopped in onPause and onStop.
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        mTimeout.removeCallbacksAndMessages(null);
        mProAdShower.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setPurchasedProUpgrade(){
        // This key must match the one read in onCreate, or a purchase would not be seen on the
        // next launch.
        mPrefManager.setGeneralBool("FITBIT_PRO_UPGRADE", true);
        return;
    }

    public void purcahsePro(View view) {
        // Starts the purchase flow for this product ID; the outcome arrives through
        // onActivityResult and then onProductPurchased or onBillingError.
        mBillingProcessor.purchase(this, "finder_fitbit_pass");
    }

    public void continueFreeProPanelClicked(View view) {

        // The interstitial is shown only if one has finished loading; otherwise the user goes on
        // without an ad and the panel just fades out.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mProPanelView.setVisibility(View.INVISIBLE);
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
        YoYo.with(Techniques.FadeOutDown)
                .duration(700)
                .repeat(0)
                .playOn(findViewById(R.id.buyProPanel));
        // Whether or not an ad was shown, the panel counts as closed and is scheduled to reappear
        // 30 seconds later.
        proPanelOpen = false;
        mProAdShower.removeCallbacksAndMessages(null);
        setupProHandler(); // schedule the pro panel again
    }

}
