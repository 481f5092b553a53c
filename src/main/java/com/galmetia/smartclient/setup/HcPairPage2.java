/*
 * Drives a Wi-Fi pairing screen with three views: an animated circle overlay (pairLayout), a
 * step-two panel with a blinking LED image, and a step-three panel shown after a WebView page
 * loads. Clicks and web callbacks post messages to a PairHandler on the UI thread, which runs the
 * circle animations, toggles the LED frame every 300 ms while step two is visible, and switches
 * which container is visible. The LED bitmaps come from ledBlinker, sized in onCreateView, and are
 * shown through a Matrix built from the geometry fields computed there. Web loading is guarded by
 * a 5-second timeout and by the per-load flags on PairWebViewClient.
 */
package com.galmetia.smartclient.setup;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.LoadingDialog;
import com.galmetia.smartclient.helper.BitmapPreloader;
import com.galmetia.smartclient.helper.BitmapSaver;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.webapi.CacheManager;
import com.galmetia.smartclient.webapi.model.GetHomeChargerListOutData;

import logging.Logger;

public class HcPairPage2 extends BaseFragment {

	////////////////////////////////////
	// Class
	////////////////////////////////////
	protected class PairHandler extends Handler
	{
		/**
		 * Grows the circle overlay's added radius from 50 to 2500 over 300 ms with an accelerating
		 * curve, redrawing pairLayout on each frame; returns false without animating when
		 * pairLayout or step2Container is null, so callers must handle that path themselves.
		 */
		private boolean animateCircleExpand( AnimatorListener animatorListener)
		{
			if ( pairLayout != null && step2Container != null)
			{
				ValueAnimator radiusAnimator = ValueAnimator.ofInt(50, 2500);
				radiusAnimator.setDuration(300);
				
				radiusAnimator.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						if ( pairLayout != null )
						{
							Integer radius = (Integer) animation.getAnimatedValue();
							pairLayout.setCircleAddRadius(radius);
							pairLayout.invalidate();
						}
					}
				});
				
				// The caller's listener is attached to the inner ValueAnimator, so its
				// onAnimationEnd fires when the radius reaches 2500.
				radiusAnimator.addListener(animatorListener);

				AnimatorSet radiusSet = new AnimatorSet();
				radiusSet.setInterpolator(new AccelerateInterpolator());
				radiusSet.play(radiusAnimator);
			    radiusSet.start();
			    
			    //ledImage
			    applyFitMatrix();
			    
			    return true;
			}
			
			return false;
		}
		
		/**
		 * Animates the added radius from 0 up to 50 over 200 ms, the value the expand step then
		 * starts from; returns false only when pairLayout is null.
		 */
		private boolean animateCircleShrink( AnimatorListener animatorListener)
		{
			if ( pairLayout == null )
			{
				return false;
			}
			
			ValueAnimator radiusAnimator = ValueAnimator.ofInt(0, 50);
			radiusAnimator.setDuration(200);
			
			radiusAnimator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if ( pairLayout != null )
					{
						Integer radius = (Integer) animation.getAnimatedValue();
						pairLayout.setCircleAddRadius(radius);
						pairLayout.invalidate();
					}
				}
			});
			
			radiusAnimator.addListener(animatorListener);
			
			radiusAnimator.start();

			return true;
		}
		
        /**
         * Runs on the thread that created the handler (the UI thread, from onCreateView), so every
         * visibility and image change below happens there; the chain is MSG_PAIR_START → shrink →
         * MSG_PAIR_DONE → expand → step two plus MSG_BLINK.
         */
        @Override
        public void handleMessage(Message msg) {
        	try
        	{
        		switch (msg.what) {
        		  case MSG_BLINK:
        			  
        			  ////////////////////////////////////////
        		    // blink
        			////////////////////////////////////////
        			if ( 0 != step2Container.getVisibility() )
        			{
        				// Leaving without reposting ends the blink loop whenever step two is
        				// hidden (0 is View.VISIBLE); whoever shows step two again must post
        				// MSG_BLINK to restart it.
        				break;
        			}
        			
        			// No frame has been chosen yet, so showLedBitmap is called with 0 and ledResId
        			// stays 0.
        			if ( 0 == ledResId )
        			{
        				showLedBitmap(ledResId);
        			}
        			else
        			{
        				// Alternates between the two preloaded frames, e.g. gray → blue → gray,
        				// one switch per 300 ms tick.
        				if ( R.drawable.hc_led_gray_connect_blink_out == ledResId )
        					ledResId = R.drawable.hc_led_blue_connect_blink_out;
        				else
        					ledResId = R.drawable.hc_led_gray_connect_blink_out;
        				
        				showLedBitmap(ledResId);
        			}
        			
        			// send out
        			this.removeMessages( MSG_BLINK );
        			// Removing first keeps a single pending blink, so repeated posts from resume,
        			// back or done never stack into faster blinking.
        			this.sendEmptyMessageDelayed(MSG_BLINK, 300);
        			break;
        			
        		  // Posted 5 s after a page starts; ignored if onPageFinished already set
        		  // pageLoaded.
        		  case MSG_TIMEOUT:
        			  
           			// skip if loading completed
          			if ( webClient.isPageLoaded() )
            		{
          				break;
            		}
           			
        			// -1 is passed as the error code for this timeout path.
        			handleWebClientFailed(webClient, -1, "timeout");
        			break;
        			
        		  // Stops the blink, then shrinks the circle; MSG_PAIR_DONE follows either from
        		  // the animation end or at once below.
        		  case MSG_PAIR_START:
        			  
        			////////////////////////////////////////
          		    // pair start
          			////////////////////////////////////////
        			removeMessages( MSG_BLINK );

            		AnimatorListener animatorListener = new AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {}
						@Override
						public void onAnimationRepeat(Animator animation) {}
						@Override
						public void onAnimationEnd(Animator animation) {
							sendEmptyMessageDelayed(MSG_PAIR_DONE, 0);
						}
						@Override
						public void onAnimationCancel(Animator animation) {}
					};
					
					// Without pairLayout no animation runs, so the next step is posted immediately
					// to keep the sequence moving.
					if ( ! animateCircleShrink(animatorListener) )
					{
						sendEmptyMessageDelayed(MSG_PAIR_DONE, 0);
					}
					
            		break;
            		
        		  // Expands the circle and, once finished, hides the overlay, shows step two and
        		  // restarts blinking after 300 ms.
        		  case MSG_PAIR_DONE:
					
        			AnimatorListener doneListener = new AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {}
						@Override
						public void onAnimationRepeat(Animator animation) {}
						@Override
						public void onAnimationEnd(Animator animation) {
							// Set the visibility of the views involved back to GONE.
							pairLayout.setVisibility(View.GONE);

							step2Container.setVisibility(View.VISIBLE);
							step3Container.setVisibility(View.GONE);
							
							// send message
							sendEmptyMessageDelayed(MSG_BLINK, 300);
						}
						@Override
						public void onAnimationCancel(Animator animation) {}
					};
					
					// When the expand cannot run, the same end state is applied at once, but no
					// MSG_BLINK is posted here.
					if ( ! animateCircleExpand(doneListener) )
					{
						pairLayout.resetCircle();
						// Set the visibility of the views involved back to GONE.
						pairLayout.setVisibility(View.GONE);

						step2Container.setVisibility(View.VISIBLE);
						step3Container.setVisibility(View.GONE);
					}
        			break;
        		  
        		  // Failure path: stops and clears the WebView, returns to step two and restarts
        		  // blinking.
        		  case MSG_BACK_TO_STEP2:
        			  
        			Logger.debug("HcLog:", "HcPairPage2:MSG_HC_BACK_TO_STEP2... ");
        			  
        			// Stopping the load here means later callbacks for that page are already
        			// ignored by the client's ignoringEvents flag.
        			webView.stopLoading();
					webView.clearCache(true);
					
					pairLayout.setVisibility( View.GONE );
					step2Container.setVisibility( View.VISIBLE );
					step3Container.setVisibility( View.GONE );
					
					// enable page2 blinker
					handler.sendEmptyMessageDelayed(HcPairPage2.this.MSG_BLINK, 300);
        			  break;
        			
        		  // Shows the gray frame only if no frame is set yet; ledResId is already set in
        		  // onCreateView, so this acts only when it is still 0.
        		  case 3000:
        			  
        			// show the first LED frame if none is shown yet
        			if ( 0 == ledResId )
        			{
        				ledResId = R.drawable.hc_led_gray_connect_blink_out;
        				showLedBitmap(ledResId);
        			}
        			break;
        			
        		  default:
        		    super.handleMessage(msg);
        		    break;
        			}		
        	}
        	catch (Exception e)
        	{
        		// Swallowing here keeps an exception in one message from propagating out of
        		// handleMessage into the main Looper.
        		e.printStackTrace();
        	}
        }
    };
	
    /**
     * Builds a fresh Matrix for the LED ImageView from the fragment's fitScale, zoomScale and
     * translate fields; each apply resets it first, so calls never accumulate.
     */
    private class LedMatrixHelper
	{
		private ImageView imageView = null;
	
		private Matrix matrix;
		
		private float animScale = zoomScale;
		private float animTranslateX = translateX;
		private float animTranslateY = translateY;
		
		public LedMatrixHelper(ImageView imageView)
		{
			matrix = new Matrix();
			matrix.reset();
			
			this.imageView = imageView;
		}
		
		public void setAnimScale(float scale)
		{
			animScale = scale;
			applyAnimMatrix();
		}
		
		public void setAnimTranslateX(float x)
		{
			animTranslateX = x;
			applyAnimMatrix();
		}
		
		public void setAnimTranslateY(float y)
		{
			animTranslateY = y;
			applyAnimMatrix();
		}
		
		private void applyAnimMatrix()
		{
			matrix.reset();
			
			matrix.postScale(animScale, animScale);
			matrix.postTranslate(animTranslateX, animTranslateY);
			
			imageView.setScaleType(ScaleType.MATRIX);   //required
			imageView.setImageMatrix(matrix);
		}
		
		/**
		 * Plain fit: scale only, with no offset, so the bitmap's top-left sits at the view's
		 * origin.
		 */
		public void applyFitScale()
		{
			matrix.reset();
			
			matrix.postScale(fitScale, fitScale);
			
			// setImageMatrix only takes effect when the scale type is MATRIX.
			imageView.setScaleType(ScaleType.MATRIX);   //required
			imageView.setImageMatrix(matrix);
		}
		
		/**
		 * Scale is applied before translate, so the offsets are in screen pixels and are not
		 * multiplied by zoomScale.
		 */
		public void applyOffsetScale()
		{
			matrix.reset();
			
			matrix.postScale(zoomScale, zoomScale);
			matrix.postTranslate(translateX, translateY);
			
			imageView.setScaleType(ScaleType.MATRIX);   //required
			imageView.setImageMatrix(matrix);
		}
		
	}


	protected FlatButton nextButton1 = null;
	protected FlatButton backButton = null;
	protected FlatButton nextButton2 = null;
	/**
	 * Full-screen circle overlay; VISIBLE at start and hidden once the pair animation or a web
	 * result moves the flow on.
	 */
	protected HCPairLayout pairLayout = null;
	protected ImageView ledImage = null;
	protected ViewGroup step2Container = null;
	protected ViewGroup step3Container = null;
	protected WebView webView = null;
	protected FlatButton closeButton = null;
	
	/**
	 * Holds the gray frame put in onCreateView and the blue frame preloaded by resource id; the
	 * blink step reads frames from it.
	 */
	private BitmapPreloader ledBlinker = new BitmapPreloader<Integer>(false);
	
	/**
	 * Geometry from onCreateView; e.g. screenWidth 1080 gives imageHeight (int)(1080*1.13) = 1220.
	 */
	private int screenWidth = 0;
	private int imageHeight = 0;
	private int bitmapWidth = 0;
	private int bitmapHeight= 0;
	private float fitScale = 0.0f;
	private float zoomScale = 0.0f;
	private float translateX = 0.0f;
	private float translateY = 0.0f;
	
	/**
	 * Resource id of the frame now on screen; the blink toggle reads and writes it.
	 */
	private int ledResId = 0;
	
	private Toast toast = null;
	
	/**
	 * Replaced by a new instance on every nextButton2 click, which resets pageLoaded and
	 * ignoringEvents for that load.
	 */
	private PairWebViewClient webClient = null;
	
	private LoadingDialog pairDialog = null;

	/**
	 * Created in onCreateView, so onResume and onPause depend on onCreateView having run first.
	 */
	protected PairHandler handler = null;
	
	/**
	 * Handler message codes, all distinct from the literal 3000 case.
	 */
	protected final int MSG_BLINK = 2002;
	protected final int MSG_PAIR_START = 2003;
	protected final int MSG_PAIR_DONE = 2004;
	protected final int MSG_BACK_TO_STEP2 = 2005;
	protected final int MSG_TIMEOUT = 2006;
	
	/****************************************************************
	 * Check whether the phone is connected to the GoCharger Wi-Fi
	 ****************************************************************/
	public static boolean isConnectedToGoCharger(Context context)
	{
		boolean isConnected = false;
		
		// Returns true only when the SSID, case-insensitively, equals the quoted network name;
		// WifiInfo.getSSID() wraps UTF-8 SSIDs in double quotes, hence the quotes in the literal.
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiConnectionInfo = wifiManager.getConnectionInfo();
		
		if ( wifiConnectionInfo != null )
    	{
			Logger.debug("HcLog:", "HcPairPage2:IsConnectedToGoCharger: " + wifiConnectionInfo.getSSID());
			
    		if ( "\"GoCharger WIFI\"".equalsIgnoreCase(wifiConnectionInfo.getSSID()))
    			isConnected = true;
    	}
		
		return isConnected;
	}
	
	/**
	 * Tracks one page load: pageLoaded is set on the first finish, and ignoringEvents is set by
	 * handleWebClientFailed so later callbacks for a failed load do nothing.
	 */
	public class PairWebViewClient extends WebViewClient {

		boolean ignoringEvents = false;
		boolean pageLoaded = false;
		
		public boolean isIgnoringEvents() {
			return ignoringEvents;
		}

		public boolean isPageLoaded() {
			return pageLoaded;
		}

		public void setIgnoringEvents(boolean ignoringEvents) {
			this.ignoringEvents = ignoringEvents;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Only the first start of a fresh load shows the dialog and arms the 5 s timeout.
			if ( !pageLoaded && !ignoringEvents )
			{
				// show progress dialog
				if ( pairDialog == null )
					setPairDialogVisible(true);
				
				handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 1000*5);
			}
		}//end-onPageStarted()

		@Override
		public void onPageFinished(WebView view, String url) {
			if ( ignoringEvents )
				return;
			
			handleWebClientSuccess(url);
			// Set after handleWebClientSuccess, so the success handling runs while pageLoaded is
			// still false.
			pageLoaded = true;
		}// end-onPageFinished()
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
			// Errors after a successful load, or after failure was already handled, are only
			// logged.
			if ( pageLoaded || ignoringEvents )
			{
				Logger.debug("HcLog:", "HcPairPage2:onReceivedError:id: " + errorCode + ":" + description);
				return;
			}
			
			handleWebClientFailed(this, errorCode, description);
		}

	}
	
	/**
	 * Treats JavaScript console output as a load signal: before the page has loaded, any ERROR or
	 * WARNING message fails the pairing.
	 */
	public class PairWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) 
		{
			// Once the load is finished or abandoned, console output is logged but triggers
			// nothing.
			if ( webClient.isPageLoaded() || webClient.isIgnoringEvents() )
			{
				Logger.debug("HcLog:", "HcPairPage2:onConsoleMessage:posMessage " +  cm.messageLevel() + ":" + cm.message());
				return true;
			}

			Logger.debug("HcLog:", "HcPairPage2:onConsoleMessage: " + cm.messageLevel() + ":" + cm.message());
			if ( ConsoleMessage.MessageLevel.ERROR == cm.messageLevel() || ConsoleMessage.MessageLevel.WARNING == cm.messageLevel() )
			{
				// The error code passed is the enum ordinal of the message level.
				handleWebClientFailed(webClient, cm.messageLevel().ordinal(), cm.message());
			}
			
			// Returning true marks the message as handled by this client.
			return true;
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Logger.debug("HcLog:", "HcPairPage2:onJsAlert: " + message);
			// Confirming at once lets the page's script continue without showing an alert dialog.
			result.confirm();
			return true;
		}
	}// end-PairWebChromeClient{}
	
	private void applyFitMatrix()
	{
		LedMatrixHelper ledMatrix = new LedMatrixHelper((ImageView) ledImage);
		ledMatrix.applyFitScale();
	}
	
	private void applyOffsetMatrix()
	{
		LedMatrixHelper ledMatrix = new LedMatrixHelper((ImageView) ledImage);
		ledMatrix.applyOffsetScale();
	}
	
	/**
	 * Puts the LED at the offset matrix, then starts three 300 ms animators from the zoom and
	 * offset values toward fitScale and zero, targeting properties named animScale, animTranslateX
	 * and animTranslateY on the helper.
	 */
	private void animateLedIntoPlace()
	{
		// offset led
		LedMatrixHelper ledMatrix = new LedMatrixHelper((ImageView) ledImage);
	    ledMatrix.applyOffsetScale();
	    
	    AnimatorSet ledAnimatorSet = new AnimatorSet();
	    ObjectAnimator ledScaleAnimator = ObjectAnimator.ofFloat(ledMatrix, "animScale", zoomScale, fitScale);
	    ObjectAnimator ledTranslateXAnimator = ObjectAnimator.ofFloat(ledMatrix, "animTranslateX", translateX, 0.0f);
	    ObjectAnimator ledTranslateYAnimator = ObjectAnimator.ofFloat(ledMatrix, "animTranslateY", translateY, 0.0f);
	    
	    ledAnimatorSet.playTogether(ledScaleAnimator, ledTranslateXAnimator, ledTranslateYAnimator);
	    ledAnimatorSet.setDuration( 300 );

	    ledAnimatorSet.addListener(new AnimatorListenerAdapter() {
	        @Override public void onAnimationEnd(Animator animation) {
	        }
	    });
	 
	    ledAnimatorSet.start();
	}
	
	/**
	 * Common failure path for timeout, load errors and console errors: cancels the timeout, hides
	 * the dialog, marks the client as ignoring, then on the UI thread posts MSG_BACK_TO_STEP2 and
	 * shows the failure toast.
	 */
	private void handleWebClientFailed(PairWebViewClient client, int errorCode, String description)
	{
		Logger.debug("HcLog:", "HcPairPage2:onHandleWebClientFailed:id: " + errorCode + ":" + description);
		
		// cancel message
		handler.removeMessages(MSG_TIMEOUT);
		
		//hide progress dialog
		setPairDialogVisible(false);
		
		// Set before the UI work so callbacks arriving meanwhile cannot report this failure a
		// second time.
		if ( client != null )
			client.setIgnoringEvents(true);

		// If the fragment is detached, getActivity() returns null; the resulting exception is
		// caught below and only logged.
		final Activity activity = getActivity();
     	try
     	{
     		activity.runOnUiThread(new Runnable() {
     			@Override
     			public void run() {
     				if ( handler != null )
     					handler.sendEmptyMessage(MSG_BACK_TO_STEP2);//MSG_HC_BACK_TO_STEP2
     				
     				toast.setText(activity.getString(R.string.home_charger_dialog_pair_fail_message));
     				toast.setDuration(Toast.LENGTH_LONG);
     				toast.show();
     			}
     		});
     	}
     	catch ( Exception e )
     	{
     		Logger.debug("HcLog:", "HcPairPage2:onHandleWebClientFailed: " + e.getMessage());
     	}
	}

	/**
	 * Runs on the first onPageFinished: cancels the timeout, hides the dialog, shows only step
	 * three, and writes the JSON of a new GetHomeChargerListOutData into CacheManager.
	 */
	private void handleWebClientSuccess(String url)
	{
		Logger.debug("HcLog:", "HcPairPage2:onHandleWebClientSuccess: " + url);
		// cancel message process
		handler.removeMessages(MSG_TIMEOUT);
		
		setPairDialogVisible(false);
		
		pairLayout.setVisibility( View.GONE );
		step2Container.setVisibility( View.GONE );
		step3Container.setVisibility( View.VISIBLE );
		
		CacheManager.getInstance().update(new GetHomeChargerListOutData().toJson(), null, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Sets up the views, the LED geometry and bitmaps, the handler, and the click handlers for
		// the whole flow; the web client is attached later, per click.
		NavigationHelper.setupHeader(this);
		
		View rootView = inflater.inflate(R.layout.hcpair_page2, container, false);
		
		pairLayout = (HCPairLayout) rootView.findViewById(R.id.page_hc_pair1);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
		pairLayout.setScreenSize(metrics.widthPixels, metrics.heightPixels);
		
		ViewGroup	page_hc_pair2 = (ViewGroup) rootView.findViewById(R.id.page_hc_pair2);
		step2Container = page_hc_pair2;
		step3Container = (ViewGroup) rootView.findViewById(R.id.hc_step3);
		
		// 2. step1 mobile phone connect to go charger
		nextButton1 = (FlatButton) rootView.findViewById(R.id.btn_step1_next);
		
		backButton = (FlatButton) rootView.findViewById(R.id.btn_step2_back);
		
		// 4. 下一步，進入第三頁
		nextButton2 = (FlatButton) rootView.findViewById(R.id.btn_step2_next);
		
		// 5. 設定 Led
		ledImage = (ImageView) rootView.findViewById(R.id.hc_step2_imageView);
		
		////////////////////////////////
		// led 
		////////////////////////////////
		handler = new PairHandler();
		// One Toast is reused for every message, so a new text replaces the one shown instead of
		// queuing.
		toast = Toast.makeText(getActivity().getApplicationContext(), "", Toast.LENGTH_LONG);
		
		Context context = getActivity().getApplicationContext();
		screenWidth = metrics.widthPixels;
		imageHeight = (int)(screenWidth*1.13f);
		
		int resId = R.drawable.hc_led_gray_connect_blink_out;
		Bitmap bitmap = BitmapSaver.loadScaledBitmap(
				context, 
				resId, 
				screenWidth, 
				imageHeight, 
				0 );
		// The first frame is loaded right here so its size is known for the matrix math below;
		// only the blue frame is loaded through preload.
		ledBlinker.put(resId, bitmap);
		ledBlinker.preload(context, new Integer[]{ R.drawable.hc_led_blue_connect_blink_out }, this.handler, screenWidth, imageHeight);
		ledBlinker.start();
		
		// keep bitmap size
		bitmapWidth = bitmap.getWidth();
		bitmapHeight= bitmap.getHeight();
		// fitScale
		fitScale = Math.max( (float)screenWidth/bitmapWidth, (float)imageHeight/bitmapHeight);
		zoomScale = fitScale * 1.5f;
		// Offsets scale with the overlay's circle offset; e.g. an offset of 20 gives translateX
		// -60 and translateY -100.
		translateX = (-pairLayout.getCircleOffset()) * 3L;
		translateY = (-pairLayout.getCircleOffset()) * 5L;
		Logger.debug("HcLog:", "HcPairPage2:onCreateView: " + screenWidth + ":" + imageHeight + " - " + bitmapWidth + ":" + bitmapHeight + " - " + fitScale + ":" + zoomScale);
		// The LED starts zoomed and offset; the pair animation later snaps it to fit scale.
		applyOffsetMatrix();
		
		ledResId = resId;
		ledImage.setImageBitmap( bitmap );
		
		// 6. webview
		webView = (WebView) rootView.findViewById(R.id.hc_step3_webview);
		
		closeButton = (FlatButton)rootView.findViewById(R.id.hc_close);
		
		///////////////////////////////////////////////////////////////////
		// 0. show page 2
		///////////////////////////////////////////////////////////////////
		pairLayout.setVisibility( View.VISIBLE );
		page_hc_pair2.setVisibility( View.VISIBLE );
		step3Container.setVisibility( View.GONE );
		
		///////////////////////////////////////////////////////////////////
		// next button clicked
		///////////////////////////////////////////////////////////////////
		nextButton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the shrink/expand chain and, alongside it, the LED animation toward its
				// fitted place.
				handler.sendEmptyMessage(HcPairPage2.this.MSG_PAIR_START);
				
				animateLedIntoPlace();
			}
		});
		
		///////////////////////////////////////////////////////////////////
		// back button clicked and return to page 2
		///////////////////////////////////////////////////////////////////
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				////////////////////////////////////////
   		    	// pause blink
   		    	////////////////////////////////////////
   		    	handler.removeMessages(HcPairPage2.this.MSG_BLINK);
				
				// Back restores the start state: zoomed LED, a reset circle overlay, step two
				// visible and blinking again after 300 ms.
				applyOffsetMatrix();
				
				pairLayout.setVisibility( View.VISIBLE );
				pairLayout.resetCircle();
				page_hc_pair2.setVisibility( View.VISIBLE );
				step3Container.setVisibility( View.GONE );
				
				// enable page2 blinker
				handler.sendEmptyMessageDelayed(HcPairPage2.this.MSG_BLINK, 300);
			}
		});
				
		///////////////////////////////////////////////////////////////////
		// goto the 3rd page after page 2
		///////////////////////////////////////////////////////////////////
		nextButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Context context = getActivity();
				// Without a match on the expected Wi-Fi network, the page is never loaded and only
				// the failure toast appears.
				if ( ! HcPairPage2.isConnectedToGoCharger(context) )
				{
					toast.setText(context.getString(R.string.home_charger_dialog_pair_fail_message));
     				toast.setDuration(Toast.LENGTH_LONG);
     				toast.show();
					return;
				}
					
				////////////////////////////////////////
	    		// pause blink
	    		////////////////////////////////////////
	    		handler.removeMessages(HcPairPage2.this.MSG_BLINK);
				
				String site = getString(R.string.home_charger_pair_location);
				// A new client per attempt clears the pageLoaded and ignoringEvents flags left by
				// a previous failed or finished load.
				webClient = new PairWebViewClient();
				webView.setWebViewClient(webClient);
				webView.setWebChromeClient(new PairWebChromeClient());
				
				webView.loadUrl(site);
			}
		});
		
		//return to main content
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Ignores clicks arriving after the fragment has left its activity; handleClose
				// returning true means nothing more is done here.
				if ( ! isAdded() )
					return;
				
				if ( NavigationHelper.handleClose(HcPairPage2.this) )
				{
					return;
				}
				// return to main content
				NavigationHelper.backToMainContent(getActivity());
			}
		});
		
		// webView settings
		webView.getSettings().setJavaScriptEnabled(true);
		
		return rootView;
	}
	
	////////////////////////////////////
	// onDestroy(): onDestroy of the fragment
	////////////////////////////////////
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		// Clearing the image first keeps the ImageView from drawing a bitmap after recycleAll
		// releases it.
		ledImage.setImageBitmap(null);
		ledBlinker.stopLoading();
		ledBlinker.recycleAll();
		super.onDestroyView();
	}
	
	///////////////////////////////////
	// onPause(): call when 1. detach fragment, stacked; 2. Press home
	///////////////////////////////////
	@Override
	public void onPause() {
		// Stopping the blink here and reposting it in onResume keeps the loop from running while
		// the fragment is paused.
		handler.removeMessages( MSG_BLINK );
		super.onPause();
	}
	
	///////////////////////////////////
	// onResume(): call when 1. popup fragment, stacked;
	///////////////////////////////////
	@Override
	public void onResume()
	{
		// If step two is hidden, the first tick simply ends the loop.
		handler.sendEmptyMessageDelayed(MSG_BLINK, 500);
		super.onResume();
	}

	private void setPairDialogVisible(boolean visible)
	{
		// Showing stores the new dialog; hiding dismisses it and clears the reference, so repeated
		// hide calls do nothing.
		if ( true == visible )
			pairDialog = DialogHelper.showLoadingDialog(getActivity());
		else
		{
			if ( pairDialog != null )
			{
				pairDialog.dismiss();
				pairDialog = null;
			}
		}
	}
	
	private void showLedBitmap(int resId)
	{
		// A frame not yet in ledBlinker leaves the current image unchanged, which also covers an
		// id of 0.
		Bitmap bitmap = this.ledBlinker.get(resId);
		if ( bitmap != null )
		{
			ledImage.setImageBitmap( bitmap );
		}
	}
}
