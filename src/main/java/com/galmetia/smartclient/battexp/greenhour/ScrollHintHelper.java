/*
 * Drives the green hour chart panel inside a given root view. It loads today's data on
 * construction, draws the result as a bitmap into an image view, and pauses and hides the loading
 * animation once a chart is shown. A weekday button opens a sheet, and picking a different day
 * reloads the chart for that day's start of week and relabels the button. Views are held through
 * weak references, so each view access checks for null.
 */
package com.galmetia.smartclient.battexp.greenhour;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.galmetia.common.ui.weekday.Weekday;
import com.galmetia.common.ui.weekday.WeekdaySheet;
import com.galmetia.network.maputil.greenhour.GreenHourViewGenerator;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.util.FontManager;

import java.lang.ref.WeakReference;

import app.log.AppLog;

import org.joda.time.DateTime;

public class ScrollHintHelper {

  private final String TAG = ScrollHintHelper.class.getSimpleName();


  /**
   * Weak references let these views be released while the helper is still alive, and the getters
   * below then return null.
   */
  WeakReference<View> constraintRef;
  WeakReference<View> rootRef;
  GreenHourViewGenerator generator;
  GreenHourRepository repository;
  String vmId;
  WeekdaySheet weekdaySheet;
  Disposable loadDisposable;

  public ScrollHintHelper(View root, String vmId){
    rootRef = new WeakReference<>(root);

    View constraintView = root.findViewById(R.id.green_hour_constraint);
    constraintView.setVisibility(View.VISIBLE);

    constraintRef = new WeakReference<>(constraintView);

    generator = new GreenHourViewGenerator(constraintView.getContext(), 120);
    repository = new GreenHourRepository();
    this.vmId = vmId;

    TextView title = constraintView.findViewById(R.id.green_hour_text);
    title.setTypeface(FontManager.getInstance().getTypeface(constraintView.getContext(), 4));

    // The first fetch starts here, before the weekday sheet and button are set up. The result is
    // only delivered later on the main thread.
    loadToday();

    weekdaySheet = new WeekdaySheet(root);
    rootRef.get().findViewById(R.id.btn_green_select_weekday).setOnClickListener(this::onWeekdayButtonClick);

    Weekday today = Weekday.getToday();
    TextView todayButton = constraintView.findViewById(R.id.btn_green_select_weekday);
    todayButton.setText(today.getDisplayName());
    // The button's tag holds the currently shown Weekday, and openWeekdaySheet reads it back as
    // the old day when the sheet opens.
    todayButton.setTag(today);
    com.galmetia.common.ui.util.ViewExtensionsKt.increaseHitArea(todayButton, 30f);
  }

  private Bitmap createBitmap(GreenHourViewGenerator.Companion.ChartData chartData){
    return generator.createImage(chartData, chartSize());
  }

  private LottieAnimationView getLottieView(){
    LottieAnimationView lottieView = null;
    View parent = getConstraintView();
    if(parent != null) {
      lottieView = parent.findViewById(R.id.green_hour_lottie_view);
    }
    return lottieView;
  }

  private View getConstraintView(){
    return constraintRef.get();
  }

  private ImageView getImageView(){
    ImageView image = null;
    View view = getConstraintView();
    if(view != null){
      image = view.findViewById(R.id.green_hour_image);
    }
    return image;
  }

  private int screenWidth() {
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  /**
   * The chart uses the full screen width and a third of it as height. For example, a screen 1080
   * px wide gives a 1080 by 360 chart.
   */
  private GreenHourViewGenerator.Companion.ChartSize chartSize() {
    return new GreenHourViewGenerator.Companion.ChartSize(screenWidth(), screenWidth() / 3);
  }

  private void loadToday(){
    loadGreenHour(new DateTime());
  }

  private void loadGreenHour(DateTime day){
    // Disposing the previous subscription keeps a slower earlier load from replacing the chart for
    // the newly requested day. The image is cleared until new data arrives.
    if(loadDisposable != null) {
      loadDisposable.dispose();
    }
    setChartImage(null);
    loadDisposable = repository.fetchGreenHour(vmId, day)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            this::onGreenHourLoaded,
            this::onLoadError
        );
  }

  private void onGreenHourLoaded(GreenHourResult result){
    // On a failure or an empty detail list, the image stays cleared and the animation stays
    // visible.
    if(result.isSuccess() && result.getVmGreenHourInfo().getGreenhourDetails().size() > 0) {
      GreenHourViewGenerator.Companion.ChartData chartData = repository.buildChartData(result.getVmGreenHourInfo());
      Bitmap chartBitmap = createBitmap(chartData);
      setChartImage(chartBitmap);
      showChart();
    }else{
      AppLog.debugTagged(TAG, "GreenHour Data not correct do nothing!");
    }
  }

  private void setChartImage(Bitmap chartBitmap){
    ImageView imageView = getImageView();
    if(imageView != null) {
      imageView.setImageBitmap(chartBitmap);
    }
  }

  private void onWeekdayButtonClick(View v){
    openWeekdaySheet(v);
  }

  private void onWeekdayChanged(Weekday oldDay, Weekday newDay){
    updateWeekday(oldDay, newDay);
  }

  private void updateWeekday(Weekday oldDay, Weekday newDay){
    // Reselecting the day already shown skips the reload.
    if(oldDay == newDay){
      AppLog.debugTagged(TAG, "Week day isn't changed.");
      return;
    }
    loadGreenHour(newDay.getStartOfWeek());
    TextView constraintView = null;
    View root = rootRef.get();
    if(root != null) {
      constraintView = root.findViewById(R.id.btn_green_select_weekday);
      constraintView.setText(newDay.getDisplayName());
      constraintView.setTag(newDay);
    }
  }

  private void onLoadError(Throwable e){
    AppLog.errorWithStackTrace(TAG, e);
  }

  private void showChart(){
    // The animation is paused before it is hidden so that it does not keep running while out of
    // view.
    stopLottie();
    LottieAnimationView lottieView = getLottieView();
    if(lottieView != null) {
      lottieView.setVisibility(View.GONE);
    }
  }

  private void stopLottie(){
    LottieAnimationView lottieAnimationView = getLottieView();
    if(lottieAnimationView != null) {
      if(lottieAnimationView.isAnimating()) {
        lottieAnimationView.pauseAnimation();
      }
    }
  }

  /**
   * Moving the sheet ends the scroll hint animation.
   */
  public void onSheetSlide(){
    stopLottie();
  }

  public void hideSheet(){
    weekdaySheet.hide();
  }

  public void openWeekdaySheet(View v ){
    // If no sheet exists, the click is ignored.
    if(weekdaySheet == null){
      return;
    }
    Weekday oldDay = (Weekday) v.getTag();
    // oldDay is captured when the sheet opens, and the picked day is compared against it in
    // updateWeekday.
    weekdaySheet.open(oldDay, newDay -> {
      onWeekdayChanged(oldDay, newDay);
    });
  }
}
