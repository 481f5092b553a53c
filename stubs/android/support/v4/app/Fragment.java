package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which Glide 3 names in its signatures. The app uses
 * androidx, so no instance of it is ever made; the class only has to exist for javac and for the
 * JVM's verifier.
 */
public class Fragment {
}
