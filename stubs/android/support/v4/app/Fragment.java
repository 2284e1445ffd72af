/*
 * Stand-in for the name of the support library's Fragment (Google's Maven only), which
 * arouter-compiler 1.5.2 looks up when it reads @Route and arouter-api tests a route's target
 * against; this build's fragments are androidx ones.
 */
package android.support.v4.app;

public class Fragment {
}
