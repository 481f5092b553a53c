/*
 * Drives the login screen, which has three panels chosen by the step field through setStep: a
 * welcome panel over a looping intro video, the login form, and the EULA page. After sign-in, the
 * rest of login runs as a chain of LoginStep messages posted to a main-thread Handler. Each step
 * method either posts the next step itself or starts a background task whose callback posts it, so
 * every stage runs on the UI thread and in posting order. The chain goes from the scooter list to
 * working out and storing the login type, then the global config, the EULA, scooter selection and
 * data downloads, token registration and navigation home. State is shared through AppSession,
 * LoginTypeStore, EulaPrefs and activity-scoped view models.
 */
package com.galmetia.smartclient.login;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.galmetia.shared.domain.LoginType;
import com.galmetia.shared.domain.ScooterBrand;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.ScooterPicker;
import com.galmetia.smartclient.btservice.BtServiceLauncher;
import com.galmetia.smartclient.control.ObservableWebView;
import com.galmetia.smartclient.control.VideoBackgroundController;
import com.galmetia.smartclient.dev.DevDataProvider;
import com.galmetia.smartclient.domain.PairingStateMachine;
import com.galmetia.smartclient.domain.PlateFilter;
import com.galmetia.smartclient.domain.datasync.SyncAppConfig;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.EulaPrefs;
import com.galmetia.smartclient.helper.LoginDialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.helper.task.DownloadErrorMappingTask;
import com.galmetia.smartclient.helper.task.DownloadVmTask;
import com.galmetia.smartclient.helper.task.GetScooterDataTask;
import com.galmetia.smartclient.helper.task.GetUserProfileTask;
import com.galmetia.smartclient.helper.task.GetVmUserDataTask;
import com.galmetia.smartclient.helper.task.TaskCallbacks;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.model.EncryptMgr;
import com.galmetia.smartclient.model.LoginTypeStore;
import com.galmetia.smartclient.viewmodel.LoginFormViewModel;
import com.galmetia.smartclient.viewmodel.LoginViewModel;
import com.galmetia.smartclient.webapi.CacheManager;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetUserProfileOutData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.material.button.MaterialButton;

import appconfig.AdConfig;
import appconfig.SyncResult;

import configresult.EmptySyncResult;

import country.Country;

import databinding.LoginFormBinding;
import databinding.LoginPageBinding;

import form.LoginFormState;

import logging.Logger;

import photo.PhotoDownloader;

import region.RegionManager;

import scootersync.ScooterSyncManager;

import ui.CountryPickerDialog;
import ui.SettingsAdapter;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Also acts as the video provider for VideoBackgroundController, which calls back getVideoSource
 * and onPlayerCreated.
 */
public class LoginPage extends BaseFragment2 implements VideoBackgroundController.VideoProvider {

    private static final String TAG = "LoginPage";

    /**
     * Which panel is shown: 0 is welcome/sign-up with video, 1 is the login form, 2 is the EULA
     * page. Change it only through setStep, which also sets view visibility, the video and
     * back-press registration; the back and footer button handlers branch on this value.
     */
    private int step = 0;
    /**
     * Task callbacks are created once per page and reused on every run; the fetch methods call
     * setPage on them right before starting a task.
     */
    private LoginPage.GoStationCallback goStationCallback = new LoginPage.GoStationCallback();
    private LoginPage.UserProfileCallback userProfileCallback = new LoginPage.UserProfileCallback();
    /**
     * Photo download job; UserProfileCallback fills it in and submits it to TaskManager once the
     * profile arrives.
     */
    private LoginPage.LoginTask loginTask = new LoginPage.LoginTask();
    /**
     * Activity-scoped and obtained lazily in onResume; while null, applyGlobalConfig skips storing
     * the type here and proceedAfterConfig stops the chain.
     */
    private LoginViewModel viewModel;

    private LoginPage.ScooterListCallback vmDataCallback = new LoginPage.ScooterListCallback();

    private ViewGroup signUpPanel;
    private View loginTopView;
    private View loginBottomView;
    private View eulaDivider;
    private Spinner countrySpinner;
    private ViewGroup eulaPanel;
    private Button loginLeftButton;
    private Button loginRightButton;
    private ImageView blurBackground;
    private ObservableWebView webView;

    private int loginStatus;
    private boolean regBackPressed;
    private ViewPager viewPager;
    private LinearLayout footerLayout;
    private AppCompatEditText accountEdit;
    private AppCompatEditText passwordEdit;
    private AppCompatButton forgetPasswordButton;
    /**
     * Time of the last accepted sign-in click, used by onLoginButtonClick to drop clicks closer
     * than 100 ms; it starts at 0, so the first click always passes.
     */
    private long lastLoginClickTime;
    private ViewGroup rootView;
    private ViewGroup loginPanel;
    private TextureView videoView;
    private ImageView logoView;
    private VideoBackgroundController videoController;

    /**
     * Runs each login step on the main thread. Posters put a LoginStep ordinal in arg1, so task
     * callbacks can hand control back here and steps run one at a time, in posting order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LoginStep step;

            // arg1 must be a valid ordinal; an out-of-range value makes values()[...] throw
            // ArrayIndexOutOfBoundsException.
            step = LoginStep.values()[msg.arg1];
            switch (step) {
                case GET_SCOOTER_LIST:
                    Logger.debug(TAG, "GET_SCOOTER_LIST");
                    LoginPage.this.fetchScooterList();
                    break;
                case CHECK_USER_TYPE:
                    Logger.debug(TAG, "CHECK_USER_TYPE");
                    LoginPage.this.loadGlobalConfig();
                    break;

                case GET_GLOBAL_CONFIG:
                    Logger.debug(TAG, "GET_GLOBAL_CONFIG");
                    LoginPage.this.fetchGlobalConfig();
                    break;
                case REG_GCM:
                    Logger.debug(TAG, "REG_GCM");
                    LoginPage.this.registerGcmAndFinishLogin();
                    break;
                case DOWNLOAD_ERROR_MAP:
                    Logger.debug(TAG, " DOWNLOAD_ERROR_MAP");
                    LoginPage.this.fetchErrorsMapping();
                    break;
                case CHECK_EULA:
                    Logger.debug(TAG, "CHECK_EULA");
                    LoginPage.this.onEulaConfirmed();
                    break;
                case DOWNLOAD_VM_AND_USER_DATA:
                    Logger.debug(TAG, "DOWNLOAD_VM_AND_USER_DATA");
                    // Both downloads start together. Only the VM/user data callback advances the
                    // chain; the profile result fills AppSession and queues the photo job on its
                    // own.
                    LoginPage.this.fetchVmAndUserData();
                    LoginPage.this.fetchUserProfile();
                    break;
                case DOWNLOAD_VM_USER_DATA_FINISH:
                    Logger.debug(TAG, "DOWNLOAD_VM_USER_DATA_FINISH");
                    LoginPage.this.proceedAfterConfig();
                    break;
                case SELECT_SCOOTER:
                    Logger.debug(TAG, "POST_ACTION_SELECT_SCOOTER");
                    LoginPage.this.checkVmAndDownload();
                    break;
                case LOGIN_SUCCESS:
                    Logger.debug(TAG, "LOGIN_SUCCESS");
                    LoginPage.this.onLoginSuccess();
                    break;
                case POPUP_NEW_SUBSCRIPTION:
                    Logger.debug(TAG, "POPUP_NEW_SUBSCRIPTION");
                    LoginPage.this.showNewSubscriptionPopup();
                    break;
                default:
                    break;
            }// end switch
        }// end handleMessage
    };

    @Override
    public BackgroundStyle getStatusBarStyle() {
        return BackgroundStyle.CHARCOAL_GREY_WHITE;
    }

    @Override
    public String getToolbarTitle() {
        return this.getString(R.string.db_eula_title);
    }

    @Override
    public NavigationType getBackButtonType() {
        return NavigationType.BACK;
    }

    @Override
    public void onBackPressed() {
        // From the login form, back returns to the welcome panel. On the EULA page it first walks
        // back through the web view's history. In every other case, including step 0 or a web view
        // with no history, it finishes the whole activity.
        if (this.step == 1) {
            this.setStep(0);
            return;
        } else if (this.step == 2) {
            if (this.webView != null && this.webView.canGoBack() == true) {
                this.webView.goBack();
                return;
            }
        }
        requireActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Clears any loading dialog left over from an earlier screen before the views are built.
        DialogHelper.dismissLoading();

        FragmentActivity activity = this.getActivity();
        // Login runs with the bottom navigation hidden.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideBottomNavigation();
        }

        // The encryption manager is a shared singleton initialised once with the activity; later
        // page creations skip init.
        if (!EncryptMgr.getIns().isInitialized()) {
            Logger.info("LoginPage:EncryptMgr.getIns().init()");
            EncryptMgr.getIns().init(this.getActivity());
        }
        NavigationHelper.setCurrentFragment(this);

        // Activity-scoped form view model, so it is the same instance that any other part of the
        // activity gets from ViewModelProvider.
        final LoginFormViewModel formViewModel = this.x1();
        final LoginPageBinding binding = LoginPageBinding.inflate(inflater, container, false);
        binding.setViewModel(formViewModel);
        final ViewGroup rootView = (ViewGroup) binding.getRoot();
        // main views
        this.rootView = rootView;
        // setup view pager
        this.viewPager = binding.signUpLayout.viewPager;
        this.viewPager.setAdapter(new SettingsAdapter());
        this.viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // setup panels
        this.signUpPanel = binding.signUpLayout.getRoot();
        this.loginPanel = (ViewGroup) binding.loginForm.getRoot();
        this.eulaPanel = (ViewGroup) rootView.findViewById(R.id.page_eula);
        // others
        this.blurBackground = (ImageView) rootView.findViewById(R.id.blur_background);
        this.videoView = (TextureView) rootView.findViewById(R.id.video);
        this.logoView = (ImageView) rootView.findViewById(R.id.logo);
        this.footerLayout = (LinearLayout) rootView.findViewById(R.id.footer);
        // button: log in
        final MaterialButton signInButton = (MaterialButton) rootView.findViewById(R.id.sign_in_button);
        // Stays disabled until the text watcher below sees both an account (or phone number) and a
        // password.
        signInButton.setEnabled(false);
        signInButton.setOnClickListener(view -> this.onSignInClick(binding, view));
        // button: sign up
        TextView signUpButton = (TextView) rootView.findViewById(R.id.sign_up_hint);
        signUpButton.setOnClickListener(view -> this.onSignUpHintClick(view));
        // button: forget password
        this.forgetPasswordButton = (AppCompatButton) rootView.findViewById(R.id.forget_password);
        this.forgetPasswordButton.setOnClickListener(view -> this.onForgetPasswordClick(view));
        // button: sign up / EULA next
        this.loginRightButton = (Button) rootView.findViewById(R.id.button_login_right);
        // The right footer button means sign up on the welcome panel and EULA accept on step 2; on
        // step 1 it does nothing.
        this.loginRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginPage.this.step == 0) {
                    signUpIfOnline();
                } else if (LoginPage.this.step == 2) {

                    // Accepting the EULA starts network requests, so offline it shows the
                    // no-network dialog and stops.
                    boolean isOnline = NetworkUtils.isNetworkAvailable(getActivity());
                    if (!isOnline) {
                        Logger.notice("[LoginPage] buttonRight click: skip (connect is false)");
                        showNoNetworkDialog();
                        return;
                    }

                    LoginPage.this.acceptEulaAndContinue();
                }
            }
        });
        // button: log in / EULA back
        this.loginLeftButton = (Button) rootView.findViewById(R.id.button_login_left);
        // The two ifs are checked one after the other against the current step. Moving from 0 sets
        // step to 1, so the step 2 branch never runs on the same click.
        this.loginLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginPage.this.step == 0) {
                    LoginPage.this.setStep(1);
                }
                if (LoginPage.this.step == 2) {
                    LoginPage.this.clearSessionAndFinish();
                }
            }
        });
        this.eulaDivider = rootView.findViewById(R.id.eula_divider);

        // Phone-number field of the phone input; the watcher reads it in place of accountEdit when
        // the form is not in account mode.
        final EditText accountEditGGR = binding.loginForm.phoneInput.phoneEdit;
        final TextWatcher watcher = new TextWatcher() {

            // Null and zero-length text both count as empty, which lets onClearAccountClick pass
            // null.
            private boolean hasText(Editable s) {
                if (s == null || s.length() <= 0)
                    return false;
                return true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                boolean accountFilled = true;
                if (formViewModel.isAccountMode()) {
                    Editable validText = LoginPage.this.accountEdit.getText();
                    accountFilled = hasText(validText);
                } else {
                    Editable validText = accountEditGGR.getText();
                    accountFilled = hasText(validText);
                }
                Editable password = LoginPage.this.passwordEdit.getText();
                boolean passwordFilled = hasText(password);
                signInButton.setEnabled(accountFilled && passwordFilled);
            }
        };
        this.accountEdit = binding.loginForm.accountEdit;
        this.passwordEdit = binding.loginForm.passwordEdit;
        // edit: controls
        binding.loginForm.clearButton.setOnClickListener(v -> LoginPage.onClearAccountClick(formViewModel, watcher, v));

        // edit: debug info
        this.accountEdit.setText(DevDataProvider.inst().DebugName);
        this.passwordEdit.setText(DevDataProvider.inst().DebugPassword);

        // All three fields share one watcher, so an edit to any of them re-evaluates the button.
        accountEdit.addTextChangedListener(watcher);
        accountEditGGR.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);


        // The video controller needs a ready surface, so it is created only when the texture
        // becomes available; it autoplays only if the welcome panel is still showing.
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                videoController = new VideoBackgroundController(requireContext(), LoginPage.this, true);
                if (LoginPage.this.step == 0) {
                    videoController.play();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Releases the player when the surface goes away; a new controller is built if the
                // surface becomes available again.
                videoController.release();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        // A non-empty account argument is set after the watcher is attached, so it does
        // re-evaluate the button, which still stays disabled while the password is empty.
        String account = this.getAccountArgument();
        if (!account.isEmpty()) {
            this.accountEdit.setText(account);
        }

        // Every new view starts on the welcome panel.
        this.setStep(0);

        binding.loginForm.phoneInput.countryCode.setOnClickListener(v -> LoginPage.this.onCountryPickerClick(v));
        formViewModel.selectedCountry.i(getViewLifecycleOwner(), (Country code) -> this.showSelectedCountry(binding, code));

        return rootView;
    }

    private void showSelectedCountry(LoginPageBinding binding, Country code) {
        Logger.debug("CountryPickerDialog", code + "");
        // Shows the chosen country's dial code in the phone input's country-code field.
        binding.loginForm.phoneInput.countryCode.setText(code.getDialCode());
    }

    private void onCountryPickerClick(View v) {
        // The child fragment manager ties the dialog to this fragment rather than the activity.
        FragmentManager fragmentManager = getChildFragmentManager();
        new CountryPickerDialog().show(fragmentManager, "CountryPickerDialog");
    }

    private void onSignInClick(LoginPageBinding binding, View view) {
        LoginPage.this.onLoginButtonClick(binding.loginForm);
    }

    private void onSignUpHintClick(View view) {
        LoginPage.this.signUpIfOnline();
    }

    private void onForgetPasswordClick(View view) {
        onForgetPasswordOnline();
    }

    /**
     * Button action of the login-fail dialog: it dismisses any loading dialog, then logs out.
     */
    private void onRegionNotSupportClick(View view) {
        Logger.debug(TAG, "popupRegionNotSupport onClick");
        DialogHelper.dismissLoading();
        NetworkUtils.logout(LoginPage.this.getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = this.getActivity();
        // The LoginViewModel is fetched once per page, scoped to the activity, and its autoLogin
        // is switched off.
        if (activity != null && this.viewModel == null) {
            this.viewModel = new ViewModelProvider(this.getActivity()).get(LoginViewModel.class);
            this.viewModel.autoLogin = false;
        }
        if (!AppSession.getInstance().isLoggedIn() && (activity instanceof MainActivity)) {
            ((MainActivity) activity).hideBottomNavigation();
        }
        // With valid stored auth data, the chain restarts from the scooter list. This happens on
        // every resume that finds valid auth data, not only the first one.
        if (AppSession.getInstance().hasValidAuthData()) {
            Logger.debug(TAG, "onResume has ValidAuthData start Get");
            this.sendStep(LoginStep.GET_SCOOTER_LIST.ordinal());
        }
        if (this.videoController != null) {
            // Video resumes playing only on the welcome panel.
            this.videoController.onHostResume(this.step == 0);
        }
    }

    @Override
    public void onVideoReady() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.videoController != null) {
            // Video lifecycle calls are forwarded only once the surface has created the
            // controller.
            this.videoController.onHostPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("[LoginPage] regBackPress-" + this.regBackPressed);
        if (regBackPressed) {
            this.regBackPressed = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.videoController != null) {
            this.videoController.onHostStop();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the player before the view hierarchy is torn down.
        if (this.videoController != null) {
            this.videoController.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (videoController != null) {
            // On start, the video plays only if the welcome panel is showing.
            videoController.onHostStart(step == 0);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back-press handling starts unregistered; only setStep(2) registers it.
        unregisterBackPress();
    }

    @Override
    public VideoBackgroundController.VideoSource getVideoSource() {
        // Intro video bundled as a raw resource and played as the welcome panel background.
        return new VideoBackgroundController.VideoSource(
                VideoBackgroundController.VideoSource.SourceType.FROM_ASSET,
                VideoBackgroundController.rawResourceUri(R.raw.android_video_intro)
        );
    }

    @Override
    public void onPlayerCreated(ExoPlayer player) {
        // Rendering goes to this page's TextureView; a null player is ignored.
        if (player != null) {
            player.setVideoTextureView(videoView);
        }
    }

    private static void onClearAccountClick(LoginFormViewModel formViewModel, TextWatcher watcher, View v) {
        // Empties the form through the view model, then calls the watcher by hand so the sign-in
        // button is re-evaluated at once.
        formViewModel.clearInput();
        watcher.afterTextChanged(null);
    }

    /**
     * Sets step and makes the views match it. Panel visibility, video play or pause, logo tint,
     * button labels and back-press registration for every step are all set here.
     */
    private void setStep(int newStep) {
        this.step = newStep;
        switch (newStep) {
            // Welcome panel: the video plays, the sign-up panel and footer show, the right button
            // reads sign up and the left reads log in.
            case 0:
                unregisterBackPress();
                if (videoController != null && !videoController.isPlaying()) {
                    videoController.play();
                }
                signUpPanel.setVisibility(View.VISIBLE);
                loginPanel.setVisibility(View.GONE);
                eulaPanel.setVisibility(View.GONE);

                loginLeftButton.setVisibility(View.VISIBLE);
                blurBackground.setVisibility(View.GONE);
                if (logoView != null) {
                    logoView.setEnabled(true);
                    logoView.setColorFilter(0xFFFFFFFF);
                }
                if (loginTopView != null) {
                    loginTopView.setVisibility(View.GONE);
                }
                if (loginBottomView != null) {
                    loginBottomView.setVisibility(View.GONE);
                }
                if (countrySpinner != null) {
                    countrySpinner.setVisibility(View.GONE);
                }
                footerLayout.setVisibility(View.VISIBLE);

                loginRightButton.setText(R.string.login_footer_signup);
                loginLeftButton.setText(R.string.login_footer_login);
                break;
            // Login form: the video pauses behind a white background, the logo is tinted black,
            // the footer and left button are hidden, and the right button reads log in.
            case 1:
                unregisterBackPress();
                if (this.videoController != null) {
                    this.videoController.pause();
                }
                blurBackground.setBackgroundColor(0xFFFFFFFF);
                blurBackground.setVisibility(View.VISIBLE);

                if (logoView != null) {
                    logoView.setEnabled(true);
                    logoView.setColorFilter(0xFF000000);
                }
                if (loginTopView != null) {
                    loginTopView.setVisibility(loginStatus == 6 ? View.VISIBLE : View.GONE);
                }
                if (loginBottomView != null) {
                    loginBottomView.setVisibility(loginStatus == 6 ? View.VISIBLE : View.GONE);
                }
                forgetPasswordButton.setText(R.string.login_forget_password);
                signUpPanel.setVisibility(View.GONE);
                eulaPanel.setVisibility(View.GONE);
                loginPanel.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);
                loginLeftButton.setVisibility(View.GONE);
                loginRightButton.setText(R.string.login_footer_login);
                loginLeftButton.setText(R.string.login_footer_signup);
                break;
            // EULA page: back presses are captured while it shows.
            case 2:
                registerBackPress();
                Logger.info("[LoginPage] regBackPress+ Eula loadUrl=" + EulaPrefs.getEulaUrl(getActivity()));
                signUpPanel.setVisibility(View.GONE);
                loginPanel.setVisibility(View.GONE);
                eulaPanel.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);

                // setupEulaPage hides the same R.id.footer view of rootView that was just made
                // visible, so on step 2 the footer ends up gone.
                setupEulaPage(rootView);
                break;
        }
    }

    /**
     * Wires the EULA controls each time step 2 is entered. setOnClickListener replaces earlier
     * listeners, so entering again does not stack them.
     */
    private void setupEulaPage(ViewGroup container) {
        ViewGroup footer = (ViewGroup) container.findViewById(R.id.footer);
        footer.setVisibility(View.GONE);

        View closeBt = (container.findViewById(R.id.close_bt));
        closeBt.setOnClickListener(this::onCloseClick);
        // Each checkbox click sets the next button's background to the enabled or disabled
        // drawable, matching the checked state.
        container.findViewById(R.id.eula_check1).setOnClickListener(new View.OnClickListener() {
            private void updateNextButton(ViewGroup container, boolean isChecked) {
                ViewGroup rightButton = (ViewGroup) container.findViewById(R.id.select_service_next_btn);
                if (isChecked) {
                    rightButton.setBackgroundResource(R.drawable.select_profile_next);
                } else {
                    rightButton.setBackgroundResource(R.drawable.eula_next_btn_disable);
                }
            }

            @Override
            public void onClick(View view) {
                CheckBox checkbox = (CheckBox) container.findViewById(R.id.eula_check1);
                updateNextButton(container, checkbox.isChecked());
            }
        });

        container.findViewById(R.id.select_service_next_btn).setOnClickListener(v -> onEulaNextClick(container, v));
        container.findViewById(R.id.select_service_back_btn).setOnClickListener(v -> onEulaBackClick(v));

        // If the EULA was accepted before, the page is left at once and the flow continues as if
        // the user had just accepted.
        if (EulaPrefs.isAccepted()) {
            Logger.info("LoginPage AppEula is already accept, go to next step");
            acceptEulaAndContinue();
        }
    }

    private void onCloseClick(View view) {
        // The close button acts only on the EULA page, where it clears the session and exits.
        if(this.step == 2){
            this.clearSessionAndFinish();
        }
    }

    private void onEulaNextClick(ViewGroup container, View view) {

        CheckBox checkbox = (CheckBox) container.findViewById(R.id.eula_check1);
        boolean isChecked = checkbox.isChecked();
        // An unchecked box ignores the click. Offline shows the no-network dialog. Only after both
        // checks does the flow continue.
        if (!isChecked) {
            return;
        }

        boolean isOnline = NetworkUtils.isNetworkAvailable(requireActivity());
        if (!isOnline) {
            Logger.notice("[LoginPage] eula right click: skip (connect is false)");
            showNoNetworkDialog();
            return;
        }

        acceptEulaAndContinue();
    }

    private void onEulaBackClick(View view) {
        // Going back on the EULA opens a decline dialog instead of leaving the page directly.
        DialogHelper.showEulaDeclineDialog(getActivity());
    }

    private String getAccountArgument() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Bundle.getString with a default returns "" for a missing or null value, so the
            // result is never null.
            return bundle.getString("account", "");
        }
        return "";
    }

    /**
     * Collects the form into a LoginHelper, checks it and starts login. The rest of login
     * continues in the LoginStep chain once doLogIn's completion runs.
     */
    private void onLoginButtonClick(final LoginFormBinding formBinding) {
        final LoginFormState formState = this.x1().formState.e();
        final LoginHelper.Builder builder = new LoginHelper.Builder(formState);


        // Clicks less than 100 ms after the last accepted one are dropped: at 1000 ms then 1050
        // ms, the second is ignored. abs keeps a clock that moved backwards from blocking clicks
        // until it catches up. The timestamp is saved before validation, so an invalid attempt
        // still starts the window.
        long duration = Math.abs(System.currentTimeMillis() - lastLoginClickTime);
        if (duration < 100) {
            Logger.warn("Login time interval is too short:" + duration);
            return;
        } else {
            lastLoginClickTime = System.currentTimeMillis();
        }

        // Each field is copied only when its text is non-null; otherwise it stays unset in the
        // builder.
        if (formBinding.accountEdit.getText() != null) {
            builder.setAccount(formBinding.accountEdit.getText().toString());
        }
        if (formBinding.passwordEdit.getText() != null) {
            builder.setPassword(formBinding.passwordEdit.getText().toString());
        }
        if (formBinding.phoneInput.phoneEdit.getText() != null) {
            builder.setPhoneNumber(formBinding.phoneInput.phoneEdit.getText().toString());
        }
        builder.setCountry(this.x1().selectedCountry.f());

        LoginHelper data = builder.build();
        Logger.debug(TAG, data.toString());
        // Invalid input returns silently and offline shows the no-network dialog. Only a valid,
        // online attempt clears CacheManager and logs in.
        if (!data.isValid()) {
            return;
        } else if (!NetworkUtils.isNetworkAvailable(this.getActivity())) {
            this.showNoNetworkDialog();
            return;
        } else {
            CacheManager.clear();
        }
        // Moves focus to an anchor view, away from the text fields.
        formBinding.focusAnchor.requestFocus();
        this.doLogIn(this.getActivity(), data);
    }

    /**
     * Starts the profile download. UserProfileCallback stores the profile and queues the photo
     * job, and it posts no step.
     */
    private void fetchUserProfile() {
        UserProfileCallback callback = this.userProfileCallback;
        callback.setPage(this);
        Context context = AppSession.getInstance().getAppContext();
        String url = NetworkUtils.getApiUrl(context);
        new GetUserProfileTask(url, callback).execute();
    }

    private void fetchVmAndUserData() {
        // The loading dialog shown here is dismissed later in proceedAfterConfig.
        // GoStationCallback posts DOWNLOAD_VM_USER_DATA_FINISH whether the task succeeds or fails.
        DialogHelper.showLoading(getActivity());
        GoStationCallback callback = this.goStationCallback;
        callback.setPage(this);

        Context context = AppSession.getInstance().getAppContext();
        String url = NetworkUtils.getApiUrl(context);

        new GetVmUserDataTask(url, callback).execute();
    }

    private void fetchErrorsMapping() {
        Logger.info("LoginPage LoginPage:doGetErrorsMapping: GetErrorsMappingTask");
        // The error-map download runs with a null callback and is not awaited; token registration
        // and login finish start right away.
        new DownloadErrorMappingTask(NetworkUtils.getApiUrl(AppSession.getInstance().getAppContext()), null).execute();
        this.registerGcmAndFinishLogin();
    }

    /**
     * Package-private so RedirectProfileCallback and the nested callbacks can post steps; takes a
     * LoginStep ordinal.
     */
    void sendStep(int step) {
        this.sendStepWithData(step, null);
    }

    // step : ordinal of LoginStep , data : Object
    private void sendStepWithData(int step, Object data) {
        // Integer.MIN_VALUE fills the status slot (arg2); handleMessage reads only arg1.
        this.postMessage(step, Integer.MIN_VALUE, data);
    }

    // step : ordinal of LoginStep , data : Object
    private void postMessage(int step, int status, Object data) {
        Message msg = new Message();
        msg.arg1 = step;
        msg.arg2 = status;
        msg.obj = data;
        // The step is queued on the main looper and runs after the current message returns, so a
        // step that posts another never runs it re-entrantly.
        this.handler.sendMessage(msg);
    }

    /**
     * Branches on the login type after a non-empty config arrived. PBGN ends in the no-scooter
     * dialog and GGR goes to the EULA check. PROSPECT also goes to the EULA check, with an empty
     * ScooterData set as current scooter, unless the result is empty. A null type stops the chain
     * after loading is dismissed.
     */
    private void handleLoginType(LoginType loginType, SyncResult result) {
        DialogHelper.dismissLoading();
        Logger.debug(TAG, "LoginType : " + loginType);
        if (loginType == null) {
            return;
        }

        switch (loginType) {
            case PBGN:
                showNoScooterDialog();
                break;
            case GGR:
                this.sendStep(LoginStep.CHECK_EULA.ordinal());
                break;
            case PROSPECT:
                SyncResult syncRes = result;
                boolean serverDataIsEmpty = syncRes instanceof EmptySyncResult;
                Logger.debug(TAG, "Server app config no data : " + serverDataIsEmpty);
                Logger.debug(TAG, "Prospect app setting " + syncRes.getProspectAppSetting() + ",isSupportSubscription " + syncRes.isSupportSubscription());
                if (serverDataIsEmpty) {
                    showNoScooterDialog();
                } else {
                    AppSession.getInstance().setCurrentScooter(new ScooterData());
                    this.sendStep(LoginStep.CHECK_EULA.ordinal());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Works out the login type locally from the plate list that fetchScooterList saved, using the
     * current region's pairing rules, then stores it and continues.
     */
    private void loadGlobalConfig() {
        PairingStateMachine pairingStateMachine = new PairingStateMachine(RegionManager.getRegion());
        HashSet<PlateData> plateList = AppSession.getInstance().getPlateSet();
        LoginType loginType = pairingStateMachine.resolveLoginType(plateList);
        this.applyGlobalConfig(loginType);
    }

    private void fetchGlobalConfig() {
        // Reads back the type that applyGlobalConfig just stored and requests the global config
        // for it with the current request headers.
        final LoginType type = LoginTypeStore.getInstance().getLoginType();
        RegionManager.getGlobalConfig(NetworkUtils.getRequestHeaders(), type).c(new vb.s_2<SyncResult>() {
            @Override
            public void c(xb.b_2 disposable) {
                Logger.debug(TAG, "[newLoginDialog] downloadConfigFromServer");
            }

            @Override
            public void onSuccess(SyncResult syncResult) {
                Logger.debug(TAG, "onSuccess :" + syncResult);

                // An empty result ends login: prospects get the no-scooter dialog, other types the
                // login-fail dialog. Non-empty results go on to handleLoginType.
                if (syncResult instanceof EmptySyncResult) {
                    if (type == LoginType.PROSPECT) {
                        showNoScooterDialog();
                    } else {
                        showLoginFailDialog();
                    }
                } else {
                    handleLoginType(type, syncResult);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Every error, whatever its class, ends in the login-fail dialog.
                String msg = e.getMessage();
                Logger.debug(TAG, "getGlobalConfig on Error : " + msg);
                if (e instanceof SyncAppConfig.DownloadConfigException || e instanceof SyncAppConfig.ConfigMismatch) {
                    showLoginFailDialog();
                } else {
                    showLoginFailDialog();
                }
            }
        });
    }

    /**
     * Stores the type both in the view model, which proceedAfterConfig reads, and in
     * LoginTypeStore, which fetchGlobalConfig and routeAfterEula read, before posting the next
     * step.
     */
    private void applyGlobalConfig(LoginType type) {
        if (this.viewModel != null) {
            this.viewModel.setLoginType(type);
        }

        LoginTypeStore.getInstance().setLoginType(type);
        DialogHelper.dismissLoading();
        this.sendStep(LoginStep.GET_GLOBAL_CONFIG.ordinal());
    }

    /**
     * Runs once the VM/user data download finishes. GGR users also fetch the error map before
     * registration; every other type, null included, goes straight to REG_GCM.
     */
    private void proceedAfterConfig() {
        if (this.viewModel == null) {
            return;
        }
        LoginType type = this.viewModel.loginType.f();
        DialogHelper.dismissLoading();

        if (type == LoginType.GGR) {
            this.sendStep(LoginStep.DOWNLOAD_ERROR_MAP.ordinal());
        } else {
            this.sendStep(LoginStep.REG_GCM.ordinal());
        }
    }

    /**
     * If the EULA is already accepted, shows the login form panel and routes on. If not, shows the
     * EULA page, whose accept actions also lead to routeAfterEula.
     */
    private void onEulaConfirmed() {
        boolean accepted = EulaPrefs.isAccepted();
        Logger.debug(TAG, "POST_ACTION_CONFIRM_EULA:" + accepted);
        if (accepted) {
            setStep(1);
            routeAfterEula();
        } else {
            this.setStep(2);
        }
    }

    /**
     * Records acceptance on every run, then picks the next step. PROSPECT shows the subscription
     * popup when AdConfig supports subscriptions, otherwise downloads VM and user data. Every
     * other type goes to scooter selection.
     */
    private void routeAfterEula() {
        EulaPrefs.setAccepted();
        LoginType type = LoginTypeStore.getInstance().getLoginType();
        if (type == LoginType.PROSPECT) {
            if (AdConfig.getInstance().isSupportSubscription()) {
                this.sendStep(LoginStep.POPUP_NEW_SUBSCRIPTION.ordinal());
            } else {
                this.sendStep(LoginStep.DOWNLOAD_VM_AND_USER_DATA.ordinal());
            }
        } else {
            this.sendStep(LoginStep.SELECT_SCOOTER.ordinal());
        }
    }

    private void checkVmAndDownload() {
        // With scooter data already in the session, selection is skipped. Otherwise the VM list
        // download runs, and ScooterListCallback chooses between a single scooter and the picker.
        if (AppSession.getInstance().hasScooterData()) {
            this.sendStep(LoginStep.DOWNLOAD_VM_AND_USER_DATA.ordinal());
        } else {
            DialogHelper.showLoading(this.getActivity());
            ScooterListCallback callback = this.vmDataCallback;
            callback.setPage(this);
            Context context = AppSession.getInstance().getAppContext();
            String url = NetworkUtils.getApiUrl(context);
            new DownloadVmTask(url, callback).execute();
        }
    }

    /**
     * Shared by both EULA accept buttons and by setupEulaPage when the EULA is already accepted.
     */
    private void acceptEulaAndContinue() {
        unregisterBackPress();
        setStep(1);
        routeAfterEula();
    }

    /**
     * Registers the messaging token and marks the session logged in before LOGIN_SUCCESS navigates
     * away.
     */
    private void registerGcmAndFinishLogin() {
        GoogleFirebaseMessagingService.registerToken();
        AppSession.getInstance().setLoggedIn(true);
        LoginPage.this.sendStep(LoginStep.LOGIN_SUCCESS.ordinal());
    }

    private void redirectForgetPassword() {
        Logger.debug(TAG, "[newLoginDialog] doRedirectForgetPassword");
        // The login progress dialog stays up while LoginDialogHelper performs the redirect.
        DialogHelper.showLoginProgress(this.getActivity());
        LoginDialogHelper.redirectForgetPassword(this.getActivity());
    }

    private void redirectToSignUp() {
        Logger.debug(TAG, "[newLoginDialog] doRedirectUrlForSingUp");
        DialogHelper.showLoginProgress(this.getActivity());
        LoginDialogHelper.redirectSignUp(this.getActivity());
    }

    private void signUpIfOnline() {
        // Sign-up needs the network; offline shows the dialog instead.
        boolean isOnline = NetworkUtils.isNetworkAvailable(this.getActivity());
        if (!isOnline) {
            this.showNoNetworkDialog();
        } else {
            this.redirectToSignUp();
        }
    }

    private void onForgetPasswordOnline() {
        boolean isOnline = NetworkUtils.isNetworkAvailable(this.getActivity());
        if (!isOnline) {
            this.showNoNetworkDialog();
        } else {
            this.redirectForgetPassword();
        }
    }

    /**
     * First step after login. A result that is not a PlateData array is stored as null; either way
     * the chain moves on to CHECK_USER_TYPE.
     */
    private void fetchScooterList() {
        Logger.debug(TAG, "[newLoginDialog] getScooterList");
        LoginDialogHelper.getScooterList(getActivity(), new TaskCallbacks.TaskCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                // Errors are shown only while the page is still attached to its activity.
                if (!LoginPage.this.isAdded()) {
                    Logger.trace(TAG, " LoginTask.GetScooterListTask.onFail- skip (isAdded is false)");
                    return;
                }

                LoginDialogHelper.showError(getActivity(), errorData);
            }

            @Override
            public void onSuccess(Object o) {
                PlateData[] plateDataArray = null;
                if (o instanceof PlateData[]) {
                    plateDataArray = (PlateData[]) o;
                }
                AppSession.getInstance().setPlateList(plateDataArray);
                LoginPage.this.sendStep(LoginStep.CHECK_USER_TYPE.ordinal());
            }
        });
    }

    private void doCheckUserRedirectProfile(FragmentActivity activity, LoginHelper data) {
        Logger.debug(TAG, "[newLoginDialog] doCheckUserRedirectProfile");
        // On success, RedirectProfileCallback posts GET_SCOOTER_LIST, which starts the step chain.
        LoginDialogHelper.checkUserRedirectProfile(data, new RedirectProfileCallback(this, activity));
    }

    /**
     * Final step: starts BtServiceLauncher and navigates to the home fragment with empty
     * arguments.
     */
    private void onLoginSuccess() {

        Logger.info(TAG + ":onLoginSuccess");
        BtServiceLauncher.start(this.getActivity());


        Bundle arguments = new Bundle();
        NavigationHelper.navigate(this.getActivity(), R.id.action_loginPage_to_homeFragment, arguments);
    }

    private void showNewSubscriptionPopup() {

        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // Both dialog calls are skipped if the page has lost its activity.
            DialogHelper.dismissLoading();
            DialogHelper.showNewSubscriptionDialog(getActivity());
        }
    }


    private void onNoScooterDialogClick(View v) {
        Logger.debug(TAG, "NoScooterDialog.onClick");
        DialogHelper.dismissLoading();
        NetworkUtils.logout(LoginPage.this.getActivity());
    }

    /**
     * Clears the current scooter even when the activity is gone, but shows the dialog only while
     * the activity exists; the dialog's button logs out.
     */
    private void showNoScooterDialog() {
        DialogHelper.dismissLoading();
        AppSession.getInstance().clearScooter();
        Logger.debug(TAG, "popupNoScooterDialog");
        Context context = this.getActivity();
        if (context == null) {
            //activity is destroyed
            return;
        }

        DialogHelper.showNoScooterDialog(this.getActivity(), v -> LoginPage.this.onNoScooterDialogClick(v));
    }

    private void showNoNetworkDialog() {
        DialogHelper.showNoNetworkDialog(getActivity());
    }

    private void showLoginFailDialog() {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // The dialog's button runs onRegionNotSupportClick, which logs out.
            DialogHelper.showMessageDialog(getActivity(), R.string.db_login_fail_title, R.string.no_data_dialog, view -> onRegionNotSupportClick(view));
        }
    }

    private void clearSessionAndFinish() {
        // Drops the logged-in flag and both tokens before closing the activity.
        AppSession.getInstance().setLoggedIn(false);
        AppSession.getInstance().setAuthToken(null);
        AppSession.getInstance().setRefreshToken(null);
        requireActivity().finish();
    }

    // confirm log in
    private void doLogIn(final FragmentActivity activity, final LoginHelper data) {
        // Shows login progress and sends the login request; its completion checks the profile
        // redirect with the same activity and data.
        Logger.debug(TAG, "[newLoginDialog] doLogIn");
        DialogHelper.showLoginProgress(activity);
        LoginDialogHelper.logIn(activity, data, () -> doCheckUserRedirectProfile(activity, data));
    }

    /**
     * When attached, returns the activity-scoped LoginFormViewModel, so every call during the
     * page's life gets the same instance. When detached, it falls back to a fragment-scoped one,
     * which is a different instance.
     */
    private LoginFormViewModel x1() {
        if (this.getActivity() != null) {
            return new ViewModelProvider(this.getActivity()).get(LoginFormViewModel.class);
        }
        return new ViewModelProvider(this).get(LoginFormViewModel.class);
    }

    /**
     * Callback of the VM/user data task. It holds the page weakly, so a pending task does not keep
     * it alive; if the page was collected, the result is dropped and the chain stops.
     */
    private static class GoStationCallback implements TaskCallbacks.TaskCallback {
        private WeakReference<LoginPage> pageRef;

        private void notifyDownloadFinished() {
            LoginPage page = null;
            if (pageRef != null) {
                page = pageRef.get();
            }
            if (page == null) {
                return;
            }
            page.sendStep(LoginStep.DOWNLOAD_VM_USER_DATA_FINISH.ordinal());
        }

        /**
         * Replaces the reference only when none is held, the old page was collected, or a
         * different page is passed; the same page keeps its existing reference.
         */
        public void setPage(LoginPage page) {
            LoginPage existingPage = null;
            if (pageRef != null) {
                existingPage = pageRef.get();
            }
            if (existingPage == null || existingPage != page) {
                this.pageRef = new WeakReference(page);
            }
        }

        @Override
        public void onFail(ErrorData errorData) {
            Logger.warn("LoginPage GetGoStationTaskCallback:onFail");

            // A failed download still advances to DOWNLOAD_VM_USER_DATA_FINISH, so login does not
            // wait on it.
            notifyDownloadFinished();
        }

        @Override
        public void onSuccess(Object data) {
            Logger.info("LoginPage GetGoStationTaskCallback:onSuccess");
            notifyDownloadFinished();
        }

    }


    /**
     * Stores the downloaded profile and queues the photo job; failures are ignored and no step is
     * posted. The soft reference is cleared by the collector only under memory pressure.
     */
    private static class UserProfileCallback implements TaskCallbacks.TaskCallback {
        private SoftReference<LoginPage> pageRef;

        public UserProfileCallback() {
        }

        public void setPage(LoginPage page) {
            LoginPage existingPage = null;
            if (this.pageRef != null) {
                existingPage = this.pageRef.get();
            }
            if (existingPage == null || existingPage != page) {
                this.pageRef = new SoftReference(page);
            }
        }

        @Override
        public void onFail(ErrorData errorData) {
        }

        @Override
        public void onSuccess(Object result) {
            GetUserProfileOutData data = (GetUserProfileOutData) result;
            // fetchUserProfile always sets pageRef before the task runs; the cast expects a
            // GetUserProfileOutData result.
            LoginPage page = this.pageRef.get();
            if (page != null && data != null) {
                AppSession.getInstance().setUserProfile(data);
                NetworkUtils.saveUserProfile(data);
                String name = NetworkUtils.getDisplayName(data);
                // The photo URL and display name go into LoginTask's account and password fields,
                // in that order, before the job is submitted to TaskManager.
                page.loginTask.setCredentials(data.PhotoUrl, name);
                TaskManager.getInstance().submit(14, page.loginTask, true);
            }
        }
    }


    /**
     * Handles the VM list download started by checkVmAndDownload and owns the
     * DefaultScooterCallback used when a picker is needed.
     */
    private static class ScooterListCallback implements TaskCallbacks.TaskCallback {
        private WeakReference<LoginPage> pageRef;
        private DefaultScooterCallback scooterPicker;

        public ScooterListCallback() {
            this.scooterPicker = new DefaultScooterCallback();
        }

        public void setPage(LoginPage page) {
            LoginPage existingPage = null;
            if (this.pageRef != null) {
                existingPage = this.pageRef.get();
            }
            if (existingPage == null || existingPage != page) {
                this.pageRef = new WeakReference(page);
            }
        }

        @Override
        public void onFail(ErrorData errorData) {
            // Loading is dismissed even when the page is gone; the failure dialog is shown only if
            // the page is still referenced.
            DialogHelper.dismissLoading();
            LoginPage page = null;
            if (this.pageRef != null) {
                page = this.pageRef.get();
            }
            if (page == null) {
                return;
            }
            DialogHelper.showScooterListFailDialog(page.getActivity());
        }

        @Override
        public void onSuccess(Object data) {
            LoginPage page = null;
            if (this.pageRef != null) {
                page = this.pageRef.get();
            }
            if (page == null) {
                return;
            } else if (!page.isAdded()) {
                return;
            }
            PlateData[] plateDataArray = (PlateData[]) data;
            AppSession.getInstance().setPlateList(plateDataArray);

            HashSet<PlateData> set = AppSession.getInstance().getPlateSet();
            // The brand filter runs on the plate set saved just above, and that set's remaining
            // size decides the path.
            PlateFilter.filterByBrand(ScooterBrand.GGR, set.iterator());

            // With exactly one plate, its scooter data is fetched and becomes the current scooter.
            // Any other count, zero included, opens the picker.
            if (set.size() == 1) {
                Logger.debug(TAG, "GetScooterListTaskCallback one scooter");
                PlateData plateData = set.iterator().next();
                Context context = AppSession.getInstance().getAppContext();
                String url = NetworkUtils.getApiUrl(context);
                GetScooterDataTask task = new GetScooterDataTask(url, plateData.Plate, plateData.ScooterId, new TaskCallbacks.TaskCallback() {
                    // Re-reads the page when the request ends, because it may have been detached
                    // in the meantime.
                    private void navigateNext() {
                        LoginPage page = null;
                        if (ScooterListCallback.this.pageRef != null) {
                            page = (LoginPage) ScooterListCallback.this.pageRef.get();
                        }
                        if (page == null) {
                            return;
                        } else if (!page.isAdded()) {
                            return;
                        }
                        page.sendStep(LoginStep.DOWNLOAD_VM_AND_USER_DATA.ordinal());
                    }

                    @Override
                    public void onFail(ErrorData errorData) {
                        Logger.info(TAG + " GetScooterDataTask:onFail:" + plateData.Plate + "," + Thread.currentThread().getId());
                        DialogHelper.dismissLoading();
                        // On failure, the chain still moves on to DOWNLOAD_VM_AND_USER_DATA, with
                        // no current scooter set by this request.
                        navigateNext();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        Logger.info(TAG + " GetScooterDataTask:onSuccess:" + plateData.Plate + "," + Thread.currentThread().getId());
                        DialogHelper.dismissLoading();
                        ScooterData scooterData = (ScooterData) data;
                        // Copies the plate onto the scooter data and saves the plate list and
                        // default scooter ID before starting a scooter sync.
                        scooterData.setPlate(plateData.Plate);
                        AppSession.getInstance().setCurrentScooter(scooterData);
                        NetworkUtils.savePlateList(plateDataArray);
                        NetworkUtils.saveDefaultScooterId(scooterData.getId());
                        ScooterSyncManager.getInstance().sync();
                        navigateNext();
                    }
                });
                task.execute();
            } else {
                NetworkUtils.savePlateList(plateDataArray);
                DialogHelper.dismissLoading();
                Logger.debug(TAG, "GetScooterListTaskCallback multiple scooters");
                // The picker callback is bound to the current page right before the dialog opens.
                scooterPicker.setPage(page);
                DialogHelper.showScooterPickerDialog(page.getActivity(), scooterPicker);
            }
        }
    }

    /**
     * Receives the user's choice from the scooter picker. It makes the choice current and saves it
     * as default, registers the token, marks the session logged in, then posts DOWNLOAD_ERROR_MAP,
     * which leads through registerGcmAndFinishLogin to LOGIN_SUCCESS.
     */
    private static class DefaultScooterCallback implements ScooterPicker.Listener {
        private WeakReference<LoginPage> pageRef;

        public DefaultScooterCallback() {
        }

        @Override
        public void onDefaultScooterSelected(ScooterData PreScooterData, ScooterData selectedScooterData) {
            Logger.trace("LoginPage", "default scooter set.");
            LoginPage page = null;
            if (pageRef != null) {
                page = pageRef.get();
            }
            if (page == null) {
                return;
            }

            AppSession.getInstance().setCurrentScooter(selectedScooterData);
            NetworkUtils.saveDefaultScooterId(selectedScooterData.getId());
            GoogleFirebaseMessagingService.registerToken();
            AppSession.getInstance().setLoggedIn(true);

            page.sendStep(LoginStep.DOWNLOAD_ERROR_MAP.ordinal());
            // The sync starts right after the step is posted; the step itself runs later on the
            // handler.
            ScooterSyncManager.getInstance().sync();
        }

        public void setPage(LoginPage page) {
            LoginPage existingPage = null;
            if (this.pageRef != null) {
                existingPage = (LoginPage) this.pageRef.get();
            }
            if (existingPage == null || existingPage != page) {
                this.pageRef = new WeakReference(page);
            }
        }
    }

    /**
     * Photo download job run by TaskManager. account and password hold whatever setCredentials
     * received, which UserProfileCallback fills with the photo URL and display name.
     */
    private static class LoginTask implements Callable<Object> {
        private String account;
        private String password;

        public void setCredentials(String token, String account) {
            this.account = token;
            this.password = account;
        }

        @Override
        public Object call() {
            PhotoDownloader downloader = new PhotoDownloader(this.account, this.password);

            // Calls downloadNext until it returns false, then closes the downloader and returns
            // its result.
            while (downloader.downloadNext()) {
            }
            downloader.close();

            return downloader.getResult();
        }
    }

    // the ordinal of each value is sent as Message.arg1 to the handler
    enum LoginStep {
        /**
         * Values are listed roughly in flow order, but the flow is set by which step each method
         * posts, not by this order.
         */
        GET_SCOOTER_LIST,
        CHECK_USER_TYPE,
        GET_GLOBAL_CONFIG,
        CHECK_EULA,
        DOWNLOAD_VM_AND_USER_DATA,
        DOWNLOAD_VM_USER_DATA_FINISH,
        SELECT_SCOOTER,
        DOWNLOAD_ERROR_MAP,
        REG_GCM,
        LOGIN_SUCCESS,
        POPUP_NEW_SUBSCRIPTION
    }

}
