package android.support.v4.app;

/**
 * Stand-in for the old support library's FragmentActivity, which Glide 3 names in its signatures
 * (Glide.with(FragmentActivity)). The app's activities are androidx ones, so Glide never takes this
 * branch; the class only has to exist, as an Activity, for javac and for the JVM's verifier.
 */
public class FragmentActivity extends android.app.Activity {
}
