/*
 * Activity subclass declaring no members, so it behaves as a plain Activity.
 */
package telvavan.dumb;

import android.app.Activity;

public class DumbActivity extends Activity {
}
