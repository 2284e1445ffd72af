/*
 * Stand-in for the old Android support library's Fragment, which no registry this build reaches
 * serves: ARouter's route compiler looks the type up to tell fragment routes apart. Nothing uses it.
 */
package android.support.v4.app;

public class Fragment {
}
