/*
 * Stand-in for the android-binding library (gueei.binding), which no registry serves: only what
 * SetActivity and SetModel use. An activity whose content view is bound to a model by Binder.
 */
package gueei.binding.app;

import android.app.Activity;

public class BindingActivity extends Activity {
}
