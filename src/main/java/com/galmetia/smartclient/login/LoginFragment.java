/*
 * Runs the app's login screen: an intro page over a looping video, a credentials page, and a EULA
 * page, all switched by showPage. After a successful login or a stored email, a step counter
 * (pageStep) drives postActionRunnable through EULA confirmation, scooter selection and an
 * errors-mapping download, and then opens the home page. Each step advances pageStep and reposts
 * the runnable on a main-looper Handler. Network results come back through the static callback
 * classes, which hold the fragment only through weak or soft references and re-enter the sequence
 * by incrementing pageStep and posting the same runnable. AppConfig is the shared store for email,
 * tokens, plates, the default scooter and the initialized flag that every path reads and writes.
 */
package com.galmetia.smartclient.login;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.SelectScooterDialog;
import com.galmetia.smartclient.btservice.BleSupportChecker;
import com.galmetia.smartclient.cache.WebApiCache;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.FontEditText;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.ObservableWebView;
import com.galmetia.smartclient.control.VideoPlayer;
import com.galmetia.smartclient.dev.DevDataProvider;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.EncryptionManager;
import com.galmetia.smartclient.util.AppEulaUtil;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.AuthErrorType;
import com.galmetia.smartclient.download.FileDownloader;
import com.galmetia.smartclient.task.GetErrorsMappingTask;
import com.galmetia.smartclient.task.GetScooterDataTask;
import com.galmetia.smartclient.task.GetScooterListTask;
import com.galmetia.smartclient.task.GoStationMapTask;
import com.galmetia.smartclient.task.LoginTask;
import com.galmetia.smartclient.task.RefreshScooterTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetUserProfileOutData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.Callable;

import app.log.AppLog;

public class LoginFragment extends HostedFragment {

  /**
   * Values of pageState, set by showPage; the footer button handlers branch on them to decide what
   * each click does.
   */
  private static final int PAGE_INTRO = 0;
  private static final int PAGE_LOGIN = 1;
  private static final int PAGE_EULA = 2;

  /**
   * Steps of the post-login sequence, run in ascending order by postActionRunnable; any other
   * value, such as 0 or 4, falls to its default branch, which opens the home page.
   */
  private static final int POST_ACTION_CONFIRM_EULA = 1;
  private static final int POST_ACTION_SELECT_SCOOTER = 2;
  private static final int POST_ACTION_DOWNLOAD_ERRORS_MAPPING = 3;

  private ViewPager viewPager;

  private TextureView videoView;
  private VideoPlayer videoPlayer;
  private ImageView blurBackground;
  private ImageView backButton;
  private View passwordHelpView;
  private View signUpHelpView;
  private ImageView dialogBlurBackground;
  private FlatButton forgetPasswordButton;
  /**
   * Read only by showPage(PAGE_LOGIN), which shows the password and sign-up help views only when
   * it equals 6.
   */
  private int pageMode;
  private ViewGroup introPage;
  private ViewGroup loginPage;
  private ViewGroup eulaPage;
  private FontEditText userNameEdit;
  private FontEditText passwordEdit;
  private FlatButton rightButton;
  private FlatButton leftButton;
  private Spinner scooterSpinner;
  private View eulaDivider;
  private ObservableWebView eulaWebView;
  /**
   * Blurred, darkened copy of the current video frame, built when the login page is shown and
   * passed to the login dialog as its backdrop.
   */
  private Bitmap blurBitmap;
  /**
   * Blurred snapshot of the host's main view, captured on the first POST_ACTION_CONFIRM_EULA step
   * and reused as the init dialog backdrop; a null capture leaves it null, so the next run of that
   * step tries again.
   */
  private Bitmap backgroundBitmap;
  // Current post-login step, one of the POST_ACTION_* values
  private int pageStep;
  private int pageState = PAGE_INTRO;

  /**
   * Wall-clock time of the last accepted login click in milliseconds, used by the 100 ms click
   * debounce.
   */
  private long lastClickTime;

  /**
   * Whether the EULA page registered a back click listener on the action bar.
   */
  private boolean eulaBackPressRegistered;

  /**
   * One instance of each callback per fragment, reused across requests; setFragment is called on
   * each before its task starts.
   */
  private GoStationCallback goStationCallback = new GoStationCallback();
  private ProfileCallback profileCallback = new ProfileCallback();
  private CallableTask callableTask = new CallableTask();
  

  private static class GoStationCallback implements WebApiTask2.Callback {
    private WeakReference<LoginFragment> fragmentRef;
    private ScooterListCallback scooterListCallback = new ScooterListCallback();

    /**
     * Creates a new reference only when none exists or the current one no longer points to this
     * fragment (including after it was cleared), so repeated calls for the same fragment keep the
     * existing reference.
     */
    public void setFragment(LoginFragment fragment) {
      if (fragmentRef == null || fragmentRef.get() != fragment) {
        fragmentRef = new WeakReference<>(fragment);
      }
    }

    @Override
    public void onSuccess(Object response) {
      AppLog.debug("LoginPage GetGoStationTaskCallback:onSuccess");

      // The weak reference does not keep the fragment reachable while the task runs; if the
      // fragment was collected, the result is dropped.
      LoginFragment fragment = fragmentRef == null ? null : fragmentRef.get();
      if (fragment == null) {
        return;
      }

      // Success and failure take the same path, so the station-map result never blocks login;
      // either way the scooter list is refreshed next and handled by scooterListCallback.
      scooterListCallback.setFragment(fragment);
      new RefreshScooterTask(
          Utils.getDIComponent(AppConfig.getInstance().getContext()), 
          scooterListCallback).execute();
    }

    @Override
    public void onFail(ErrorData error) {
      AppLog.error("LoginPage GetGoStationTaskCallback:onFail");

      LoginFragment fragment = fragmentRef == null ? null : fragmentRef.get();
      if (fragment == null) {
        return;
      }

      scooterListCallback.setFragment(fragment);
      new RefreshScooterTask(
          Utils.getDIComponent(AppConfig.getInstance().getContext()), 
          scooterListCallback).execute();
    }
  }

  /**
   * Decides how the default scooter is chosen from the refreshed plate list: none leads to logout,
   * one is loaded directly, and several open a selection dialog.
   */
  private static class ScooterListCallback implements WebApiTask2.Callback {

    private WeakReference<LoginFragment> fragmentRef;
    private final DefaultScooterCallback defaultScooterListener = new DefaultScooterCallback();

    public void setFragment(LoginFragment fragment) {
      if (fragmentRef == null || fragmentRef.get() != fragment) {
        fragmentRef = new WeakReference<>(fragment);
      }
    }

    @Override
    public void onSuccess(Object response) {
      LoginFragment fragment = fragmentRef == null ? null : fragmentRef.get();
      if (fragment == null) {
        return;
      } else if (!fragment.isAdded()) {
        return;
      }

      PlateData[] plateList = (PlateData[]) response;
      AppConfig.getInstance().setPlates(plateList);

      // The branch below counts the set AppConfig hands back after storing the array, not the raw
      // array length.
      HashSet<PlateData> plates = AppConfig.getInstance().getPlates();
      if (plates.size() == 0) {

        DialogHelper.dismissAllDialogs();
        AppLog.debugTagged("LoginPage", "GetScooterListTaskCallback no scooter");

        final LoginFragment loginFragment = fragment;
        // The dialog's only exit is logging out, because the login cannot finish without a
        // scooter.
        DialogHelper.showNoScooterDialogWithListener(fragment.host, false, v -> {
          AppLog.debugTagged("LoginPage", "GetScooterListTaskCallback.newNoScooterDialog.onClick");

          DialogHelper.dismissAllDialogs();
          Utils.logoutInUi(loginFragment.host);
        });

      } else if (plates.size() == 1) {
        AppLog.debugTagged("LoginPage", "GetScooterListTaskCallback one scooter");
        final LoginFragment loginFragment = fragment;

        // With exactly one plate the dialog is skipped and that plate's scooter data is fetched
        // directly.
        final PlateData plateData = plates.iterator().next();
        new GetScooterDataTask(Utils.getDIComponent(AppConfig
                                   .getInstance().getContext()),
                               plateData.Plate, plateData.ScooterId,
                               new WebApiTask2.Callback() {
                                 @Override
                                 public void onSuccess(Object response) {
                                   AppLog.debug("LoginPage GetScooterDataTask:onSuccess:" + plateData.Plate + "," + Thread.currentThread().getId());
                                   DialogHelper.dismissAllDialogs();

                                   ScooterData scooterData = (ScooterData) response;
                                   scooterData.setPlate(plateData.Plate);
                                   AppConfig.getInstance().setDefScooter(scooterData);

                                   // filterParkingInfo receives the whole refreshed array, not
                                   // just the chosen plate.
                                   Utils.filterParkingInfo(plateList);

                                   Utils.recoverPairInfo(
                                       scooterData.getId());
                                   finishLogin();
                                 }

                                 // Login still completes without a default scooter; finishLogin
                                 // runs on both the success and the failure path.
                                 @Override
                                 public void onFail(ErrorData error) {
                                   AppLog.debug("LoginPage GetScooterDataTask:onFail:" + plateData.Plate + "," + Thread.currentThread().getId());
                                   DialogHelper.dismissAllDialogs();
                                   finishLogin();
                                 }

                                 // Same tail as DefaultScooterCallback.onScooterChanged: registers
                                 // the FCM token, marks AppConfig initialized, advances pageStep
                                 // (from POST_ACTION_SELECT_SCOOTER to
                                 // POST_ACTION_DOWNLOAD_ERRORS_MAPPING) and posts the next step to
                                 // the main thread.
                                 private void finishLogin() {
                                   GoogleFirebaseMessagingService
                                       .registerFcmToken();
                                   AppConfig.getInstance().setInitialized(true);
                                   ++loginFragment.pageStep;
                                   loginFragment.handler.post(
                                       loginFragment.postActionRunnable);
                                 }
                               }).execute();
      } else {
        // With two or more plates the user picks one in the selection dialog;
        // defaultScooterListener then continues the sequence.
        Utils.filterParkingInfo(plateList);
        DialogHelper.dismissAllDialogs();

        AppLog.debugTagged("LoginPage", "GetScooterListTaskCallback multiple scooters");

        defaultScooterListener.setFragment(fragment);
        DialogHelper.showSelectScooterDialog(fragment.host,
                                             defaultScooterListener);
      }
    }

    @Override
    public void onFail(ErrorData error) {
      // Dialogs are dismissed before the fragment check, so the init dialog closes even if the
      // fragment is gone.
      DialogHelper.dismissAllDialogs();

      LoginFragment fragment = fragmentRef == null ? null : fragmentRef.get();
      if (fragment == null) {
        return;
      }

      DialogHelper.showInitFailDialog(fragment.host);
    }
  }

  /**
   * Completes login after the user picks a scooter in the multi-scooter dialog; oldScooter is not
   * used.
   */
  private static class DefaultScooterCallback
      implements SelectScooterDialog.OnScooterChangedListener {
    private WeakReference<LoginFragment> fragmentRef;

    public void setFragment(LoginFragment fragment) {
      if (fragmentRef == null || fragmentRef.get() != fragment) {
        fragmentRef = new WeakReference<>(fragment);
      }
    }

    @Override
    public void onScooterChanged(ScooterData newScooter,
                                 ScooterData oldScooter) {
      AppLog.warn("[MainPage] default scooter set.");
      LoginFragment fragment = fragmentRef == null ? null : fragmentRef.get();
      if (fragment == null) {
        return;
      }

      // Stores the choice and restores its pairing info before the sequence advances, so later
      // steps see the default scooter.
      AppConfig.getInstance().setDefScooter(newScooter);
      Utils.recoverPairInfo(newScooter.getId());
      GoogleFirebaseMessagingService.registerFcmToken();
      AppConfig.getInstance().setInitialized(true);
      ++fragment.pageStep;
      fragment.handler.post(fragment.postActionRunnable);
    }
  }

  /**
   * Handles the result of the GetScooterListTask started in selectScooter, treating it as a
   * GetUserProfileOutData; the SoftReference is cleared by the collector only under memory
   * pressure.
   */
  private static class ProfileCallback implements WebApiTask2.Callback {

    private SoftReference<LoginFragment> fragmentRef;

    public void setFragment(LoginFragment fragment) {
      if (fragmentRef == null || fragmentRef.get() != fragment) {
        fragmentRef = new SoftReference<>(fragment);
      }
    }

    @Override
    public void onSuccess(Object result) {
      GetUserProfileOutData pForBkg = (GetUserProfileOutData) result;

      // fragmentRef is dereferenced without a null check, so setFragment must run before any
      // result arrives; a null result or a collected fragment ends here.
      LoginFragment fragment = fragmentRef.get();
      if (fragment == null || pForBkg == null) {
        return;
      }

      AppConfig.getInstance().setUserProfile(pForBkg);
      // The old profile photo is removed before the new one is downloaded to the path derived from
      // the same profile.
      Utils.deleteOldProfilePhoto(pForBkg);

      String photoUrl = pForBkg.PhotoUrl;
      String filePath = Utils.getProfilePhotoPath(pForBkg);

      // callableTask is a single shared instance, so setParams must come immediately before
      // submit; a later setParams before call runs would replace these values.
      fragment.callableTask.setParams(photoUrl, filePath);
      TaskManager.getInstance().submit(
          14,
          fragment.callableTask, true);
    }

    @Override
    public void onFail(ErrorData errData) {
    }
  }

  /**
   * Downloads one file on a TaskManager worker: call builds a FileDownloader from the two stored
   * strings, loops while readChunk returns true, closes it, and returns isFinished boxed as a
   * Boolean.
   */
  private static class CallableTask implements Callable<Object> {

    private String userName;
    private String password;

    public void setParams(String usr, String pwd) {
      userName = usr;
      password = pwd;
    }

    @Override
    public Object call() {
      FileDownloader downloader = new FileDownloader(userName, password);

      while (downloader.readChunk()) {
        // down loading.
      }

      downloader.close();

      return downloader.isFinished();
    }
  }


  /**
   * Bound to the main looper, so each posted step runs on the UI thread whatever thread changed
   * pageStep.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Runs one step per post. Example with a stored default scooter and an initialized app: step 1
   * shows the login page and reposts as 2; step 2 sees the initialized flag and reposts as 3; step
   * 3 starts the errors-mapping download and reposts as 4; step 4 opens the home page.
   */
  private Runnable postActionRunnable = new Runnable() {
    @Override
    public void run() {
      // Steps that arrive after the fragment has detached are dropped, and the sequence stops
      // there.
      if (!isAdded()) {
        return;
      }

      switch (pageStep) {
        case POST_ACTION_CONFIRM_EULA:
          AppLog.debugTagged("LoginPage", "POST_ACTION_CONFIRM_EULA");
          // The snapshot is taken only once; later runs of this step reuse it.
          if (null == backgroundBitmap) {
            backgroundBitmap = captureBlurredBackground();
            dialogBlurBackground.setImageBitmap(backgroundBitmap);
          }

          ScooterData scooterData = AppConfig.getInstance().getDefScooter();
          if (null != scooterData) {
            AppLog.debugTagged("LoginPage", "POST_ACTION_CONFIRM_EULA scooterData " + scooterData.getId());

            // A known default scooter skips the EULA page; the sequence continues at step 2 with
            // the login page as backdrop.
            showPage(PAGE_LOGIN);
            pageStep++;
            handler.post(this);
          } else {
            // With no default scooter the sequence pauses here until the EULA accept button
            // increments pageStep and reposts.
            showPage(PAGE_EULA);
          }
          break;
        case POST_ACTION_SELECT_SCOOTER:
          AppLog.debugTagged("LoginPage", "POST_ACTION_SELECT_SCOOTER");
          selectScooter();
          break;
        case POST_ACTION_DOWNLOAD_ERRORS_MAPPING:
          AppLog.debug(" LoginPage:POST_ACTION_DOWNLOAD_ERRORS_MAPPING");
          ((MainActivity) host).resetSurvey();
          fetchErrorsMapping();
          break;
        default:
          // When host is null or finishing, getActivity() is used instead and any exception is
          // only logged; otherwise host opens the home page.
          BleSupportChecker.refreshBleState(getActivity());
          if (host == null || host.isFinishing()) {
            try {
              NaviUtils.openHomePage(getActivity(), true);
            } catch (Exception e) {
              AppLog.error("LoginPage:toHomeMainPage:" + e+","+Utils.getStackTrace(e));
            }
          } else {
            AppLog.debug("LoginPage:toHomeMainPage use mActivity");
            NaviUtils.openHomePage(host, true);
          }
          break;
      }
    }
  };

  /**
   * Starts the errors-mapping download with no callback and advances at once, so the home page
   * opens without waiting for it.
   */
  private void fetchErrorsMapping() {
    AppLog.debug("LoginPage LoginPage:doGetErrorsMapping: GetErrorsMappingTask");

    new GetErrorsMappingTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), null).execute();

    pageStep++;
    handler.post(postActionRunnable);

  }

  /**
   * Reruns whatever step pageStep holds; with pageStep at 0 the runnable's default branch opens
   * the home page immediately.
   */
  private void postLogin() {
    AppLog.debugTagged("LoginPage", "doPostLogin " + pageStep);

    handler.post(postActionRunnable);
  }

  /**
   * Step 2: skipped when AppConfig is already initialized; otherwise it shows the init dialog and
   * starts two independent tasks whose callbacks decide the default scooter and load the profile
   * photo.
   */
  private void selectScooter() {
    if (AppConfig.getInstance().isInitialized()) {
      pageStep++;
      AppLog.debugTagged("LoginPage", "doSelectScooter post action " + pageStep);
      handler.post(postActionRunnable);
      return;
    }

    DialogHelper.showInitDialog(getActivity(), backgroundBitmap);

    goStationCallback.setFragment(LoginFragment.this);
    // GoStationCallback leads into the scooter refresh, which is the path that finally advances
    // pageStep.
    new GoStationMapTask(
        Utils.getDIComponent(AppConfig.getInstance().getContext()), 
        goStationCallback).execute();

    profileCallback.setFragment(LoginFragment.this);

    new GetScooterListTask(
        Utils.getDIComponent(AppConfig.getInstance().getContext()), profileCallback).execute();
  }

  /**
   * Back on the login page returns to the intro and consumes the press; on any other page the
   * press is left to the host.
   */
  @Override
  public boolean shouldSkipBack() {
    if (pageState == PAGE_LOGIN) {
      showPage(PAGE_INTRO);
      return true;
    }
    return false;
  }

  /**
   * Snapshots the host's R.id.main view through its drawing cache, blurs the copy with
   * Utils.blurBitmap and darkens it; returns null when the cache is unavailable.
   */
  private Bitmap captureBlurredBackground() {
    Bitmap blurred = null;
    ViewGroup main = (ViewGroup) host.findViewById(R.id.main);
    main.setDrawingCacheEnabled(true);
    if (main.getDrawingCache() != null) {
      Bitmap snap = Bitmap.createBitmap(main.getDrawingCache());
      main.setDrawingCacheEnabled(false);
      // The snapshot is copied again so the blur can read snap and write into a separate bitmap;
      // snap is then recycled because only the result is kept.
      blurred = Bitmap.createBitmap(snap);
      Utils.blurBitmap(host, snap, blurred, 25);
      snap.recycle();

      Canvas blurCanvas = new Canvas(blurred);
      // (int)(255 * 0.4) is 102, and 102 << 24 is 0x66000000: black at 102/255 opacity, drawn over
      // the blurred image to darken it.
      blurCanvas.drawColor(( int) (255 * 0.4) << 24);
    }
    return blurred;
  }

  private void showPage(int pageState) {
    // pageState is set before any view work, so handlers invoked from inside this method, such as
    // rightButton.callOnClick, see the new page.
    this.pageState = pageState;
    switch (pageState) {

    case PAGE_INTRO:
      ActionBar.getInstance().hide();
      if (null != videoPlayer) {
        // Uses the same pauseAt arguments as the player's completion callback.
        videoPlayer.pauseAt(33L, 19000L, 1);
      }

      introPage.setVisibility(View.VISIBLE);
      loginPage.setVisibility(View.GONE);
      eulaPage.setVisibility(View.GONE);

      leftButton.setVisibility(View.VISIBLE);
      blurBackground.setVisibility(View.GONE);
      if (null != backButton) {
        backButton.setEnabled(true);
      }

      if (null != passwordHelpView) {
        passwordHelpView.setVisibility(View.GONE);
      }
      if (null != signUpHelpView) {
        signUpHelpView.setVisibility(View.GONE);
      }
      if (null != scooterSpinner) {
        scooterSpinner.setVisibility(View.GONE);
      }

      rightButton.setText(R.string.login_footer_signup);
      rightButton.setTextColor(getResources().getColor(R.color.general_text_light));
      rightButton.setBackgroundColor(getResources().getColor(
                                         R.color.footer_background_negative));

      leftButton.setText(R.string.login_footer_login);
      leftButton.setTextColor(getResources().getColor(R.color.general_text));
      leftButton.setBackgroundColor(getResources().getColor(
                                        R.color.footer_background_positive));
      break;

    case PAGE_LOGIN:
      ActionBar.getInstance().hide();
      if (null != videoPlayer) {
        // The player advances one frame before the TextureView is read, and that frame is blurred
        // into the login backdrop.
        videoPlayer.stepFrame();
      }
      // getBitmap returns null until the TextureView's surface is available, for example when the
      // login page is shown from onCreateView; in that case no blurred backdrop appears.
      Bitmap bitmap = videoView.getBitmap();
      if (null != bitmap) {
        blurBitmap = Bitmap.createBitmap(bitmap);
        Utils.blurBitmap(getActivity(), bitmap, blurBitmap, 25);
        // The source frame is recycled after blurring because blurBitmap holds the result.
        bitmap.recycle();
        Canvas blurCanvas = new Canvas(blurBitmap);
        blurCanvas.drawColor(( int) (255 * 0.4) << 24);
        blurBackground.setImageBitmap(blurBitmap);
        blurBackground.setVisibility(View.VISIBLE);
      }

      if (backButton != null) {
        backButton.setEnabled(false);
      }

      if (null != passwordHelpView) {
        passwordHelpView.setVisibility(pageMode == 6 ? View.VISIBLE: View.GONE);
      }
      if (null != signUpHelpView) {
        signUpHelpView.setVisibility(pageMode == 6 ? View.VISIBLE: View.GONE);
      }
      forgetPasswordButton.setText(R.string.login_forget_password);
      introPage.setVisibility(View.GONE);
      eulaPage.setVisibility(View.GONE);
      loginPage.setVisibility(View.VISIBLE);

      // The login page has a single action, so the left button is hidden; its text and colours are
      // still reset for when it reappears.
      leftButton.setVisibility(View.GONE);

      rightButton.setText(R.string.login_footer_login);
      rightButton.setTextColor(getResources().getColor(R.color.general_text));
      rightButton.setBackgroundColor(getResources().getColor(
                                         R.color.footer_background_positive));

      leftButton.setText(R.string.login_footer_signup);
      leftButton.setBackgroundColor(getResources().getColor(
                                        R.color.footer_background_negative));
      leftButton.setTextColor(getResources().getColor(R.color.general_text_light));
      break;

    case PAGE_EULA:
      // Configures the action bar for the EULA: its back arrow navigates the web view's history
      // instead of leaving the page.
      Resources rsrc = host.getResources();
      ActionBar.getInstance().setTitleScene(
              rsrc.getString(R.string.db_eula_title),
              3, -1, false);
      ActionBar.getInstance().hideMenuButton();
      ActionBar.getInstance().setBackClickListener(
              new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (eulaWebView.canGoBack()) {
            eulaWebView.goBack();
          }
          ActionBar.getInstance().hideMenuButton();
        }
      });
      // Lets onDestroy remove the back listener that was just installed.
      eulaBackPressRegistered = true;

      String url = AppEulaUtil.getEulaUrl(host);
      AppLog.debug("[LoginPage] regBackPress+ Eula loadUrl=" + url);
      eulaWebView.getSettings().setAllowFileAccess(true);
      eulaWebView.loadUrl(url);

      introPage.setVisibility(View.GONE);
      loginPage.setVisibility(View.GONE);
      eulaPage.setVisibility(View.VISIBLE);

      leftButton.setVisibility(View.VISIBLE);
      leftButton.setText(R.string.eula_decline);
      leftButton.setBackgroundColor(getResources().getColor(
                                        R.color.footer_background_positive));
      leftButton.setTextColor(getResources().getColor(R.color.general_text));
      // Decline stays disabled until a page finishes loading, and accept until the user scrolls to
      // the end of the EULA.
      leftButton.setEnabled(false);

      rightButton.setText(R.string.eula_accept);
      setRightButtonEnabled(false);

      eulaDivider.setVisibility(View.VISIBLE);

      // Skip the EULA when a non-bundled EULA was already accepted
      if (url != null) {
        // Only a remotely hosted EULA that was already accepted is skipped; the bundled asset EULA
        // is always shown.
        if (!url.startsWith("file:///android_asset/eula")) {
          if (AppEulaUtil.isAppEulaAccepted()) {
            AppLog.debug("LoginPage AppEula is already accept, go to next step");
            // callOnClick calls the listener directly, so the disabled state set above does not
            // block it; because pageState is already PAGE_EULA, this runs the accept path.
            rightButton.callOnClick();
          }
        }
      }
      break;
    }
  }

  /**
   * Only the alpha shows the state (1.0 enabled, 0.3 disabled); the background and text colours
   * are the same in both states.
   */
  private void setRightButtonEnabled(boolean e) {

    rightButton.setEnabled(e);
    rightButton.setEnablePressState(e);
    rightButton.setAlpha(e ? 1.0f : 0.3f);
    rightButton.setBackgroundColor(0xFFF2F2F2);
    rightButton.setTextColor(0xFF323237);
  }

  public static LoginFragment newInstance() {
    LoginFragment fragment = new LoginFragment();
    return fragment;
  }

  /**
   * Prepares shared singletons (hides the action bar, closes leftover dialogs, initializes
   * EncryptionManager once), then wires the pages and picks the first page from whether an email
   * is stored.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    if (ActionBar.getInstance() != null) {
      ActionBar.getInstance().hide();
    } else {
      AppLog.warn("LoginPage:ActionBar is null");
    }

    DialogHelper.dismissAllDialogs();

    if (!EncryptionManager.getInstance().isInitialized()) {
      AppLog.debug("LoginPage:EncryptMgr.getIns().init()");

      EncryptionManager.getInstance().init(getActivity());
    }

    // Registers this fragment as the active page before any view exists.
    NaviUtils.setActivePage(this);

    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.page_login,
                                                      container, false);

    viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
    viewPager.setAdapter(new LoginPageAdapter());
    viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);


    introPage = (ViewGroup) rootView.findViewById(R.id.page_intro);
    loginPage = (ViewGroup) rootView.findViewById(R.id.page_login);
    eulaPage = (ViewGroup) rootView.findViewById(R.id.page_eula);
    blurBackground = (ImageView) rootView.findViewById(R.id.blur_background);
    dialogBlurBackground = (ImageView) rootView.findViewById(R.id.blur_background_for_dialog);
    videoView = (TextureView) rootView.findViewById(R.id.video);

    forgetPasswordButton = (FlatButton) rootView.findViewById(R.id.forget_password);
    // Opens the password-reset page in an external browser.
    forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String url = "https://my.example/tw/account/forget-password";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.startActivity(i);
      }
    });

    rightButton = (FlatButton) rootView.findViewById(R.id.button_login_right);
    // One button with three roles: sign-up link on the intro page, login submit on the login page,
    // and EULA accept on the EULA page.
    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (pageState == PAGE_INTRO) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.setData(Uri.parse("https://my.example/tw/account/sign-up"));
          host.startActivity(intent);
        } else if (pageState == PAGE_LOGIN) {
          // Rejects a click within 100 ms of the last accepted one; for example, with clicks at
          // t=1000 and t=1060 the second gives interval 60 and is ignored. abs keeps a clock set
          // backwards from producing a negative interval.
          long interval = Math.abs(System.currentTimeMillis() - lastClickTime);
          if (interval < 100) {
            AppLog.error("Login time interval is too short:" + interval);
            return;
          }
          lastClickTime = System.currentTimeMillis();

          // Empty fields abort the login silently; only a log line is written.
          if (null != userNameEdit) {
            if (userNameEdit.getText().length() <= 0) {
              AppLog.error("Login UserName is empty");
              return;
            }
          }

          if (null != passwordEdit) {
            if (passwordEdit.getText().length() <= 0) {
              AppLog.error("Login Passwd is empty");
              return;
            }
          }

          if (!Utils.isNetworkAvailable(host)) {
            DialogHelper.showNoDataConnectionDialog(host);
            return;
          }

          // Cached API data from a previous account is cleared before the new login starts.
          WebApiCache.removeInstance();

          String email = userNameEdit.getText().toString();
          String password = passwordEdit.getText().toString();
          // The password is passed through Utils.sha512 before being placed in the login params;
          // the plain text is not passed to LoginTask.
          byte[] passwordHash = Utils.sha512(password.getBytes());

          new LoginTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), 
                            LoginTask.LoginParams.of(email, passwordHash),
                            new WebApiTask2.Callback() {
                @Override
                public void onSuccess(Object response) {
                  AppLog.debugTagged("LoginPage", "LoginTask:onSuccess() app version: 2.20.2.575.4002");
                  LoginTask.LoginResult result = (LoginTask.LoginResult) response;
                  // The email and token data are stored before the scooter refresh, so the refresh
                  // runs with the new credentials.
                  AppConfig.getInstance()
                  .setEmail(userNameEdit.getText().toString());
                  AppConfig.getInstance().setOAuth2Data(
                      result.tokenData.toJson());
                  ScooterData defScooter = AppConfig.getInstance()
                                           .getDefScooter();
                  if (defScooter == null) {
                    AppLog.debugTagged("LoginPage", "LoginTask:onSuccess() scooterData == null");
                  } else {
                    AppLog.debugTagged("LoginPage", "LoginTask:onSuccess() scooterData "
                                   + defScooter.getId());
                  }

                  WebApiCache.removeInstance();
                  // A full refresh reloads the scooter list for the account that just logged in.
                  RefreshScooterTask refreshScooterTask = new RefreshScooterTask(
                      Utils.getDIComponent(AppConfig.getInstance()
                                               .getContext()),
                      new WebApiTask2.Callback() {
                        @Override
                        public void onSuccess(Object result) {
                          try {
                            AppLog.debug("LoginPage LoginTask.GetScooterListTask.onSuccess+");
                            PlateData[] plateList = (PlateData[]) result;
                            // An account with no scooters has all stored preferences cleared and
                            // sees the no-scooter dialog, and the sequence does not start.
                            if (plateList == null
                                || plateList.length <= 0) {
                              AppLog.debug("LoginPage LoginTask.GetScooterListTask.onSuccess- skip (plateList is null)");
                              AppConfig.getInstance()
                              .cleanAllPreference();
                              DialogHelper.showNoScooterDialog(host,
                                                               true);
                              return;
                            }

                            DialogHelper.dismissAllDialogs();
                            // Any earlier progress is discarded; the sequence always restarts at
                            // step 1 after a fresh login.
                            pageStep = POST_ACTION_CONFIRM_EULA;
                            postLogin();
                          } catch (Exception e) {
                            AppLog.errorTagged("LoginPage","LoginTask.GetScooterListTask.onSuccess:" + e+","+Utils.getStackTrace(e));
                          }
                        }

                        @Override
                        public void onFail(ErrorData error) {
                          try {
                            AppLog.debug("LoginPage LoginTask.GetScooterListTask.onFail+");
                            if (!isAdded()) {
                              AppLog.warnTagged("LoginPage"," LoginTask.GetScooterListTask.onFail- skip (isAdded is false)");
                              return;
                            }
                            gotoFailPage(error);
                          } catch (Exception e) {
                            AppLog.errorTagged("LoginPage","LoginTask.GetScooterListTask.onFail:" + e+","+Utils.getStackTrace(e));
                          }
                        }
                      });
                  refreshScooterTask.setFullRefresh(true);
                  refreshScooterTask.execute();
                }

                @Override
                public void onFail(ErrorData error) {
                  AppLog.debug("LoginPage LoginTask.onFail+");
                  if (!isAdded()) {
                    AppLog.warnTagged("LoginPage","LoginTask.onFail- skip (isAdded is false)");
                    return;
                  }
                  gotoFailPage(error);
                }
                // Maps the error code to a dialog. A null error becomes Integer.MAX_VALUE and gets
                // the generic failure dialog. Code 2 is only logged to analytics and then also
                // reaches the generic dialog, because no later branch matches it.
                protected void gotoFailPage(ErrorData error) {
                  if (!isAdded()) {
                    AppLog.warnTagged("LoginPage","gotoFailPage- skip (isAdded is false)");
                    return;
                  }

                  int code = error == null ? Integer.MAX_VALUE
                             : error.getCode();

                  AppLog.debugTagged("LoginPage","gotoFailPage+" + code );
                  if (code == 2) {
                    AnalyticsLogger.logAppLogout(AuthErrorType.NO_ACCOUNT);
                  }

                  if (code == 8) {
                    AppLog.debugTagged("LoginPage","onFail CODE_NO_AVAILABLE_SCOOTER");
                    DialogHelper.showNoScooterDialog(host,
                                                     true);
                  } else if (code == 10) {
                    AppLog.debugTagged("LoginPage","onFail CODE_INVALIDAPPVERSION");
                    DialogHelper.showInvalidAppVersionDialog(host,
                                                             null);
                  } else if (code == -1) {
                    AppLog.debugTagged("LoginPage","onFail CODE_UNKNOWN");
                    DialogHelper.showNoDataConnectionDialog(host);
                  } else if (code == 17) {
                    AppLog.debugTagged("LoginPage","onFail CODE_EMAIL_VERIFY_FAILED");
                    DialogHelper.showEmailVerifyFailDialog(host);
                  } else if (code == 1) {
                    AppLog.debugTagged("LoginPage","onFail CODE_SERVER_ERROR");
                    DialogHelper
                    .showCustomLoginFailDialog(
                        host,
                        null,
                        R.string
                        .general_error_server_maintenance_title,
                        R.string
                        .general_error_server_maintenance_msg);
                  } else {
                    AppLog.debugTagged("LoginPage","onFail " + code);
                    DialogHelper
                    .showLoginFailDialog(
                        host,
                        null);
                  }
                }
              })
          .executeWithoutToken();
          // The login dialog opens right after the task starts; the callbacks close it through
          // dismissAllDialogs or by replacing it with their own dialog.
          DialogHelper.showLoginDialog(getActivity(),
                                       blurBitmap);
        } else if (pageState == PAGE_EULA) {
          // Without a network connection, accepting does nothing but show the no-connection
          // dialog.
          if (!Utils.isNetworkAvailable(host)) {
            AppLog.warn("[LoginPage] buttonRight click: skip (connect is false)");
            DialogHelper.showNoDataConnectionDialog(host);
            return;
          }

          ActionBar.getInstance().hide();
          dialogBlurBackground.setVisibility(View.VISIBLE);
          showPage(PAGE_LOGIN);
          // Advances from step 1 to step 2 and posts it; updateAppEulaAccept runs in this same
          // call, so acceptance is recorded before the posted step executes.
          pageStep++;
          AppLog.debugTagged("LoginPage","positive button click PAGE_EULA " + pageStep);
          handler.post(postActionRunnable);

          AppEulaUtil.updateAppEulaAccept();
        }
      }
    });

    leftButton = (FlatButton) rootView.findViewById(R.id.button_login_left);
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The two checks run in sequence, but after showPage(PAGE_LOGIN) pageState is no longer
        // PAGE_EULA, so one click performs only one action.
        if (pageState == PAGE_INTRO) {
          showPage(PAGE_LOGIN);
        }

        if (pageState == PAGE_EULA) {
          // Declining the EULA clears the initialized flag, email and token data, then closes the
          // host activity.
          AppConfig.getInstance().setInitialized(false);
          AppConfig.getInstance().setEmail(null);
          AppConfig.getInstance().setOAuth2Data(null);
          LoginFragment.this.host.finish();
        }
      }
    });

    eulaDivider = rootView.findViewById(R.id.eula_divider);
    eulaWebView = (ObservableWebView) rootView.findViewById(R.id.title);
    eulaWebView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        // Any finished page load enables decline; the footer height keeps the page's end clear of
        // the button bar.
        leftButton.setEnabled(true);
        eulaWebView.setFooterViewHeight(rightButton.getMeasuredHeight());

        // Despite its name, canGoBack is true only when the web view has no history, meaning the
        // first loaded page; pages reached by links return here.
        boolean canGoBack = !eulaWebView.canGoBack();
        if (!canGoBack) {
          return;
        }
        // A EULA short enough to be at its end after loading enables accept without any scrolling.
        boolean atBottom = ((ObservableWebView) view).isAtBottom();
        if (atBottom) {
          setRightButtonEnabled(true);
        }

      }


      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // http and https links open in an external browser, so the EULA view only shows other
        // URLs, such as local files.
        if (url.startsWith("http://") || url.startsWith("https://")) {
          AppLog.debug(" [LoginPage]:shouldOverrideUrlLoading(open browser) url=" + url);
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivity().startActivity(intent);
          return true;
        }

        // Links whose URL contains privacy or FOSS switch the action bar menu mode before the link
        // is loaded in place.
        if (url.contains("privacy") || url.contains("FOSS")) {
          ActionBar.getInstance().setMenuMode(2);
        }

        view.loadUrl(url);
        return true;
      }
    });
    eulaWebView.setOnScrollChangedListener(new ObservableWebView.ScrollListener() {
      @Override
      public void onScrolled(ObservableWebView view, int l, int t, int oldl,
                             int oldt) {

        String url = eulaWebView.getUrl();
        boolean canGoBack;
        if (url != null) {
          // A URL ending in eula.html marks the EULA itself, so scrolling to the end of linked
          // pages does not enable accept; without a URL, having no history is used instead.
          canGoBack = url.endsWith("eula.html");
        } else {
          canGoBack = eulaWebView.canGoBack() ? false : true;
          AppLog.debug(" [LoginPage]setOnScrollChangedListener.onScrollChange url is null, use original code b="
              + canGoBack);
        }

        boolean atBottom = view.isAtBottom();
        // Accept is only ever enabled here; scrolling back up does not disable it again.
        if (canGoBack && atBottom) {
          setRightButtonEnabled(true);
        }
      }
    });

    userNameEdit = (FontEditText) rootView.findViewById(R.id.user_name);
    passwordEdit = (FontEditText) rootView.findViewById(R.id.user_password);

    // debug
    userNameEdit.setText(DevDataProvider.inst().DebugName);
    passwordEdit.setText(DevDataProvider.inst().DebugPassword);

    // With a stored email, the intro and video are skipped: pageStep is set to 1 and onResume
    // starts the sequence. Only the other path registers the surface listener, so videoPlayer
    // stays null here.
    if (AppConfig.getInstance().hasEmail()) {
      pageStep = POST_ACTION_CONFIRM_EULA;
      showPage(PAGE_LOGIN);
    } else {
      videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
        // Kept open while the player reads it, and closed once the player is released.
        private AssetFileDescriptor afd;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
          // The player is created only once the surface exists, because it needs the Surface to
          // render.
          videoPlayer = new VideoPlayer();
          afd = getResources().openRawResourceFd(R.raw.app_login_color);
          // Without the intro video resource, the host activity is closed.
          if (null == afd) {
            AppLog.warn("[LoginPage] intro res not found.");
            host.finish();
            return;
          } else {
            // The raw resource is a range inside the app package, so the start offset and length
            // must be passed along with the descriptor.
            videoPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
          }
          videoPlayer.setCallback(new VideoPlayer.PlaybackCallback() {
            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onCompleted(int errorCode) {
              // Any completion code other than -100 returns the player to the same pauseAt range
              // used by the intro page.
              if (errorCode != -100) {
                videoPlayer.pauseAt(33L, 19000L, 1);
              }
            }

            @Override
            public Resources getResources() {
              return null;
            }
          });
          videoPlayer.setSurface(new Surface(surface));
          videoPlayer.start();
          // If the intro page is still showing, playback is held with pauseAt starting from 0.
          if (pageState == PAGE_INTRO) {
            videoPlayer.pauseAt(0L, 19000L, 1);
          }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
          videoPlayer.stop();
          videoPlayer.release();
          if (afd != null) {
            try {
              afd.close();
            } catch (IOException e) {
              AppLog.warn("[LoginPage] intro res close failed: " + e);
            }
          }
          return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
      });
      showPage(PAGE_INTRO);
    }

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    AppLog.debug("[LoginPage] regBackPress-" + eulaBackPressRegistered);

    if (eulaBackPressRegistered) {
      ActionBar ab = ActionBar.getInstance();
      if (null != ab) {
        ab.clearBackClickListener();
      }

      eulaBackPressRegistered = false;
    }
  }

  @Override
  public void onDestroyView() {
    if (null != videoPlayer) {
      videoPlayer.stop();
      videoPlayer.release();
    }
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();

    if (AppConfig.getInstance().hasEmail()) {
      AppLog.debugTagged("LoginPage","onResume doPostLogin");
      postLogin();
    }
  }
}
