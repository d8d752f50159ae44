/*
 * Stand-in for the android-binding library (gueei.binding), which no registry serves: only what
 * SetActivity and SetModel use. A model's action, run by Binder when its view is clicked.
 */
package gueei.binding;

import android.view.View;

public abstract class Command {

    public abstract void Invoke(View view, Object... args);
}
