/*
 * Shows a call-back request form and posts the filled-in request as JSON to the API's /callbacks
 * endpoint. onCreate loads the stored stores, refreshing them first when the cached copy has
 * expired, and starts a Google location client. Each fix, whether a last-known location or a live
 * update, sorts the stores by distance off the UI thread. The nearest store is then shown on the
 * UI thread. A store passed in the launching intent takes precedence over the nearest one, both on
 * screen and in the store_id sent. Location use is gated by the coarse-location permission, which
 * may first be explained through a rationale dialog. Updates are started in onResume and stopped
 * in onPause.
 */
package com.zalnetix.virginholidays.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalnetix.virginholidays.App;
import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.fetcher.Constants;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.fetcher.net.SyncHelper;
import com.zalnetix.virginholidays.fetcher.net.VirginHolidaysClient;
import com.zalnetix.virginholidays.ui.dialogs.PermissionRationaleDialogFragment;
import com.zalnetix.virginholidays.utils.Font;
import com.zalnetix.virginholidays.utils.SystemBarUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RequestCallBackActivity extends AbstractActivity implements
    View.OnClickListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener,
    PermissionRationaleDialogFragment.Callbacks {

  /**
   * Carries an int store id. handleIntent only reads it when the key is present, so leaving it out
   * means no store was chosen.
   */
  public static final String EXTRA_STORE_ID = "store_id";
  private static final String TAG = "RequestCallBackActivity";
  /**
   * Matched in onRequestPermissionsResult to recognise the answer to the coarse-location request.
   */
  private static final int REQUEST_CODE_COARSE_LOCATION_PERMISSION = 1;
  /**
   * Starts empty and is replaced by loadStores. findClosestStore does nothing while this list is
   * empty or null.
   */
  protected List<Store> mStores = new ArrayList<>();
  @Bind(R.id.request_callback_content_container)
  protected ViewGroup mContentContainer;
  @Bind(R.id.request_callback_heading)
  protected TextView mHeadingView;
  @Bind(R.id.request_callback_title)
  protected EditText mTitleView;
  @Bind(R.id.request_callback_first_name)
  protected EditText mFirstNameView;
  @Bind(R.id.request_callback_last_name)
  protected EditText mLastNameView;
  @Bind(R.id.request_callback_phone_number)
  protected EditText mPhoneNumberView;
  @Bind(R.id.request_callback_house_number)
  protected EditText mHouseNumberView;
  @Bind(R.id.request_callback_postcode)
  protected EditText mPostCodeView;
  @Bind(R.id.request_callback_message)
  protected EditText mMessageView;
  @Bind(R.id.request_callback_store_container)
  protected LinearLayout mStoreContainer;
  @Bind(R.id.request_callback_store_label)
  protected TextView mStoreLabelView;
  @Bind(R.id.request_callback_store)
  protected TextView mStoreView;
  @Bind(R.id.request_callback_agree)
  protected CheckBox mAgreeCheckBox;
  @Bind(R.id.request_callback_agree_label)
  protected TextView mAgreeLabelView;
  @Bind(R.id.request_callback_marketing_consent)
  protected CheckBox mMarketingConsentCheckBox;
  @Bind(R.id.request_callback_marketing_consent_label)
  protected TextView mMarketingConsentLabel;
  @Bind(R.id.request_callback_send)
  protected Button mSendButton;
  /**
   * Set from the permission check in attemptLocationUpdates and from the permission result.
   * onConnected and startLocationUpdates read no location while it is false.
   */
  private boolean mHasCoarseLocationPermission = false;
  private PermissionRationaleDialogFragment mLocationPermissionRationaleDialog;
  private GoogleApiClient mGoogleApiClient;
  /**
   * Low-power priority suits this screen, which only needs an approximate position to pick the
   * nearest store.
   */
  private LocationRequest mLocationRequest = LocationRequest.create()
      .setPriority(LocationRequest.PRIORITY_LOW_POWER);
  /**
   * Null until the first fix. loadStores passes it to findClosestStore, so stores loaded after a
   * fix are sorted straight away.
   */
  private Location mCurrentLocation;
  /**
   * Store picked by the caller through EXTRA_STORE_ID. When set, it wins over mClosestStore.
   */
  private Store mStore;
  private Integer mStoreId;
  /**
   * Nearest store from the latest finished distance sort. It is only used when mStore is null.
   */
  private Store mClosestStore;

  public static void show(final Activity fromActivity) {
    show(fromActivity, (Integer) null);
  }

  /**
   * A null store opens the form with no extra, the same as the one-argument show.
   */
  public static void show(final Activity fromActivity, final Store store) {
    if (store == null) {
      show(fromActivity);
    } else {
      show(fromActivity, store.getId());
    }
  }

  /**
   * The slide animation pairs with the closing animation in finish.
   */
  public static void show(final Activity fromActivity, final Integer storeId) {
    Intent intent = new Intent(fromActivity, RequestCallBackActivity.class);

    if (storeId != null) {
      intent.putExtra(EXTRA_STORE_ID, storeId);
    }

    fromActivity.startActivity(intent);
    fromActivity.overridePendingTransition(R.anim.slide_from_right_open_enter, R.anim.slide_from_right_open_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_request_call_back);
    // Must come before every use of the bound view fields below, including the early return paths
    // of the async callbacks.
    ButterKnife.bind(this);

    SystemBarUtils.setInsets(mContentContainer);

    // Refresh stores before loading
    if (SyncHelper.hasRefreshExpired(Store.class)) {
      VirginHolidays.refreshStores(new VirginHolidaysClient.SyncCallback() {
        @Override
        public void success() {
          loadStores();
        }

        @Override
        public void error(String errorMessage) {
          Log.e(TAG, "[onCreate:error] Couldn't refresh stores");

          loadStores();
        }
      });
    } else {
      loadStores();
    }

    // The client connects asynchronously. Location is first read in onConnected, which needs the
    // permission that attemptLocationUpdates checks or requests.
    connectGoogleApiClient();
    attemptLocationUpdates();

    mSendButton.setOnClickListener(this);
    mMarketingConsentLabel.setOnClickListener(this);

    Font.bebasNeueBold(mHeadingView);
    Font.foco(
        mTitleView,
        mFirstNameView,
        mLastNameView,
        mPhoneNumberView,
        mHouseNumberView,
        mPostCodeView,
        mMessageView,
        mAgreeCheckBox,
        mAgreeLabelView,
        mMarketingConsentLabel,
        mStoreLabelView,
        mStoreView,
        mSendButton
    );

    ((App) getApplication()).trackScreen("Request Call Back");

    // Check initial intent
    handleIntent(getIntent());

    // A closest store found by this point makes the store row visible immediately. Otherwise
    // setClosestStore fades it in once a store is known.
    if (mClosestStore != null) {
      mStoreContainer.setAlpha(1f);
    }
  }

  /**
   * With permission granted, this only records the flag. Without it, the Android framework decides
   * the path: if a rationale should be shown (after an earlier denial), the dialog explains first
   * and its callbacks lead on. Otherwise the system prompt is requested directly.
   */
  private void attemptLocationUpdates() {
    int checkCoarseLocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    mHasCoarseLocationPermission = checkCoarseLocationPermission == PackageManager.PERMISSION_GRANTED;

    Log.i(TAG, "[attemptLocationUpdates] Has permission: " + mHasCoarseLocationPermission);

    if (!mHasCoarseLocationPermission) {
      // On acceptance, the dialog calls onRationaleAccepted, which asks for the permission. On
      // refusal, onRationaleRefused only logs, and location stays off.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
        mLocationPermissionRationaleDialog = PermissionRationaleDialogFragment.newInstance("Location permission",
            "Your approximate location is used so that we can send your call back request to your nearest store.", this);
        mLocationPermissionRationaleDialog.show(getSupportFragmentManager(), "permissionRationaleDialog");
      } else {
        askForCoarseLocationPermission();
      }
    }
  }

  private void askForCoarseLocationPermission() {
    Log.i(TAG, "[askForCoarseLocationPermission]");

    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_COARSE_LOCATION_PERMISSION);
  }

  @Override
  public void onRationaleAccepted() {
    askForCoarseLocationPermission();
  }

  @Override
  public void onRationaleRefused() {
    Log.i(TAG, "[onRationaleRefused]");
  }

  /**
   * An empty grantResults array counts as a denial, as the system reports an interrupted request
   * that way. A grant starts updates at once, without waiting for the next onResume.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      case REQUEST_CODE_COARSE_LOCATION_PERMISSION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          mHasCoarseLocationPermission = true;

          onCoarseLocationPermissionGranted();
        } else {
          mHasCoarseLocationPermission = false;
        }
    }
  }

  private void onCoarseLocationPermissionGranted() {
    Log.i(TAG, "[onCoarseLocationPermissionGranted]");

    startLocationUpdates();
  }

  /**
   * Connection completes asynchronously and reports back through onConnected or onConnectionFailed
   * on this activity.
   */
  private void connectGoogleApiClient() {
    mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build();
    mGoogleApiClient.connect();
  }

  /**
   * A null toolbar skips all setup. The background starts fully transparent.
   */
  @Override
  protected void setUpToolbar(final Toolbar toolbar) {
    if (toolbar != null) {
      super.setUpToolbar(toolbar);

      toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
      mToolbarLogoView.setImageResource(R.drawable.vhols_logo_toolbar_white);

      setToolbarBackgroundAlpha(0);

      // Under a translucent status bar, the top margin moves the toolbar below it. The cast
      // assumes the toolbar sits in a FrameLayout.
      if (SystemBarUtils.isStatusBarTranslucent(this)) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();

        layoutParams.topMargin = SystemBarUtils.getStatusBarHeight(this);
      }
    }
  }

  /**
   * Can run before the client connects or before permission is granted. startLocationUpdates then
   * does nothing, and onConnected or the permission result starts updates later.
   */
  @Override
  protected void onResume() {
    super.onResume();

    startLocationUpdates();
  }

  /**
   * Removes this listener so no location callbacks arrive while the screen is paused.
   */
  @Override
  protected void onPause() {
    super.onPause();

    stopLocationUpdates();
  }

  /**
   * Pairs with the connect call made in onCreate.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    mGoogleApiClient.disconnect();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    handleIntent(intent);
  }

  /**
   * Handle an incoming intent.
   *
   * @param intent
   */
  protected void handleIntent(Intent intent) {
    // Runs both from onCreate and from onNewIntent, so a repeated launch with a new store id
    // switches the chosen store.
    if (intent != null) {
      Bundle extras = intent.getExtras();

      if (extras != null) {
        if (extras.containsKey(EXTRA_STORE_ID)) {
          setStore(extras.getInt(EXTRA_STORE_ID));
        }
      }
    }
  }

  @Override
  public void onNavigationClicked() {
    Log.i(TAG, "[onNavigationClicked]");

    finish();
  }

  /**
   * Looks up the store by id, then re-runs the display with the current closest store so the
   * chosen store appears on screen.
   */
  private void setStore(final Integer storeId) {
    mStoreId = storeId;
    mStore = VirginHolidays.store(storeId);
    // The store row shows the store the request goes to.
    setClosestStore(mClosestStore);
  }

  /**
   * After the stores arrive, sorts them against the latest known location. If there is no location
   * yet, the first fix does the sorting instead.
   */
  private void loadStores() {
    VirginHolidays.stores(new ModelHelper.Callback<List<Store>>() {
      @Override
      public void success(List<Store> stores) {
        mStores = stores;

        findClosestStore(mCurrentLocation);
      }

      @Override
      public void error(String errorMessage) {
        // Posting through the UI thread makes the toast work whichever thread the callback runs
        // on.
        toastOnUiThread(errorMessage);
      }
    });
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);

    // Tapping the consent label toggles its checkbox, widening the tap target. The send button
    // starts the request.
    switch (v.getId()) {
      case R.id.request_callback_marketing_consent_label:
        if (mMarketingConsentCheckBox != null) {
          mMarketingConsentCheckBox.setChecked(!mMarketingConsentCheckBox.isChecked());
        }
        break;

      case R.id.request_callback_send:
        sendCallbackRequest();
        break;
    }
  }

  /**
   * Every close of this screen, whether by back navigation or after a successful send, plays the
   * reverse of the opening slide.
   */
  @Override
  public void finish() {
    super.finish();

    overridePendingTransition(R.anim.slide_from_right_close_enter, R.anim.slide_from_right_close_exit);
  }

  /**
   * Returns null only when the field has no Editable. TextUtils.isEmpty treats that the same as an
   * empty string.
   */
  protected static String getFieldValue(EditText view) {
    return view.getText() != null ? view.getText().toString() : null;
  }

  protected void toastOnUiThread(final String message) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(RequestCallBackActivity.this, message, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Returns null whenever input is rejected, after exactly one toast for the first failed check.
   * Example: agree ticked, title "Mr", empty first name gives "Please enter your first name" and
   * null. Checks run in order: privacy agreement, then title, first name, last name, phone, house,
   * postcode. The message field is optional.
   */
  protected JsonObject buildCallbackRequestJson() {
    JsonObject data = null;

    if (!mAgreeCheckBox.isChecked()) {
      toastOnUiThread("You need to agree to our privacy policy!");
    } else {
      String title = getFieldValue(mTitleView);
      String firstName = getFieldValue(mFirstNameView);
      String lastName = getFieldValue(mLastNameView);
      String phoneNumber = getFieldValue(mPhoneNumberView);
      String houseNumber = getFieldValue(mHouseNumberView);
      String postCode = getFieldValue(mPostCodeView);
      String message = getFieldValue(mMessageView);

      if (TextUtils.isEmpty(title)) {
        toastOnUiThread("Please enter your title");
      } else if (TextUtils.isEmpty(firstName)) {
        toastOnUiThread("Please enter your first name");
      } else if (TextUtils.isEmpty(lastName)) {
        toastOnUiThread("Please enter your last name");
      } else if (TextUtils.isEmpty(phoneNumber)) {
        toastOnUiThread("Please enter your phone number");
      } else if (TextUtils.isEmpty(houseNumber)) {
        toastOnUiThread("Please enter your house name/number");
      } else if (TextUtils.isEmpty(postCode)) {
        toastOnUiThread("Please enter your postcode");
      } else {
        data = new JsonObject();

        // Same precedence as setClosestStore, so the store sent is the one on screen.
        Store store = mStore != null ? mStore : mClosestStore;

        data.addProperty("source", "vhols_mobile_android");
        data.addProperty("title", title);
        data.addProperty("first_name", firstName);
        data.addProperty("last_name", lastName);
        data.addProperty("phone_number", phoneNumber);
        data.addProperty("address1", houseNumber);
        data.addProperty("post_code", postCode);
        data.addProperty("message", message);
        data.addProperty("marketing_consent", mMarketingConsentCheckBox.isChecked());
        data.addProperty("agreed", true);

        // When no store is known, store_id is still sent, as a JSON null, so the key is always
        // present.
        if (store != null) {
          data.addProperty("store_id", store.getId());
        } else {
          data.addProperty("store_id", (Integer) null);
        }
      }
    }

    return data;
  }

  /**
   * Does nothing when the JSON could not be built, since the toast has already explained why.
   */
  protected void sendCallbackRequest() {
    JsonObject callbackRequest = buildCallbackRequestJson();

    if (callbackRequest != null) {
      Log.i(TAG, callbackRequest.toString());

      OkHttpClient client = new OkHttpClient();
      MediaType JSON = MediaType.parse("application/json; charset=utf-8");
      RequestBody body = RequestBody.create(JSON, callbackRequest.toString());

      Request request = new Request.Builder()
          .url(VirginHolidays.getApiEndpoint() + "/callbacks")
          .header("Accept", Constants.API_VERSION_HEADER)
          .post(body)
          .build();

      // Blocks repeat taps while the request is in flight. Both the failure path and the response
      // path re-enable it.
      mSendButton.setEnabled(false);

      // OkHttp runs these callbacks off the UI thread, which is why every view change below goes
      // through runOnUiThread.
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          Logger.e(TAG, "[onFailure] Couldn't send call back request", e);
          Logger.e(TAG, "[onFailure] Request: " + request.toString());

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mSendButton.setEnabled(true);

              Toast.makeText(RequestCallBackActivity.this, "Couldn't send call back request!", Toast.LENGTH_SHORT).show();
            }
          });
        }

        @Override
        public void onResponse(Response response) throws IOException {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mSendButton.setEnabled(true);
            }
          });

          // Both 200 and 201 count as success. Any other status shows the error toast and leaves
          // the form open for another try.
          switch (response.code()) {
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_OK:
              // The response body can be read once per response, so it is read in exactly one
              // place on each branch.
              String body = response.body().string();

              Log.i(TAG, "[onResponse] " + body);
              Logger.i(TAG, "[onResponse] Call back request sent");

              toastOnUiThread("Call back request sent!");
              ((App) getApplication()).trackEvent("Call Back Request", "sent");

              finish();
              break;

            default:
              Logger.e(TAG, "[onResponse] Error: " + response.toString());
              Logger.e(TAG, "[onResponse] Error: " + response.body().string());

              toastOnUiThread("Couldn't send call back request!");
              break;
          }
        }
      });
    }
  }

  /**
   * With permission, sorts against the last known location at once, which may be null, rather than
   * waiting for the first update.
   */
  @Override
  public void onConnected(Bundle bundle) {
    // Reading the last location requires the location permission
    if (mHasCoarseLocationPermission) {
      mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
      findClosestStore(mCurrentLocation);
    }

    startLocationUpdates();
  }

  @Override
  public void onConnectionSuspended(int cause) {

  }

  /**
   * Needs both the permission and a connected client. It reads the last known location immediately
   * and then registers this activity for low-power updates.
   */
  protected void startLocationUpdates() {
    if (mHasCoarseLocationPermission) {
      if (mGoogleApiClient.isConnected()) {
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        findClosestStore(mCurrentLocation);

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
      }
    }
  }

  /**
   * Removal needs a connected client. If the client never connected, no updates were registered
   * either.
   */
  protected void stopLocationUpdates() {
    if (mGoogleApiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {

  }

  /**
   * Each update replaces the stored location and triggers a fresh distance sort.
   */
  @Override
  public void onLocationChanged(Location location) {
    mCurrentLocation = location;

    findClosestStore(location);
  }

  /**
   * Skips the work while either the stores or the location are missing. Sorting runs on a
   * background thread. The continuation runs on the UI thread, so setClosestStore can touch views.
   */
  private void findClosestStore(final Location location) {
    Log.i(TAG, "[findClosestStore] To: " + location);

    if (mStores != null && mStores.size() != 0 && location != null) {
      Task.callInBackground(new Callable<Store>() {
        @Override
        public Store call() throws Exception {
          Store store = null;
          List<Store> sortedStores = Store.sortByDistance(mStores, location);

          // An empty sort result leaves the store null, which hides the store row.
          if (sortedStores != null && sortedStores.size() > 0) {
            store = sortedStores.get(0);
          }

          return store;
        }
      }).continueWith(new Continuation<Store, Object>() {
        @Override
        public Object then(Task<Store> task) throws Exception {
          // A failed or cancelled sort leaves the previous closest store in place.
          if (task.isFaulted()) {
            Log.e(TAG, "[findClosestStore] Error", task.getError());
          } else if (task.isCancelled()) {
            Log.w(TAG, "[findClosestStore] Task was cancelled");
          } else if (task.isCompleted()) {
            setClosestStore(task.getResult());
          }

          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);
    }
  }

  /**
   * Records the closest store and refreshes the store row. Example: if store A was chosen and B is
   * nearest, the row shows A and mClosestStore holds B.
   */
  private void setClosestStore(Store closestStore) {
    Log.i(TAG, "[setClosestStore] Store: " + closestStore);

    mClosestStore = closestStore;
    // Shown is the store the request goes to: a chosen store comes before the closest.
    Store store = mStore != null ? mStore : closestStore;

    // Guards against calls made before the views are bound or after they have been cleared.
    if (mStoreContainer != null) {
      if (store == null) {
        ViewCompat.animate(mStoreContainer).alpha(0).start();
      } else {
        mStoreView.setText(store.getName());

        ViewCompat.animate(mStoreContainer).alpha(1).start();
      }
    }
  }
}
