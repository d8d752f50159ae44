/*
 * Stand-in for the android-binding library (gueei.binding), which no registry serves: only what
 * SetActivity and SetModel use. setAndBindContentView inflates the layout into the activity and
 * binds each view whose android:tag names a public field of the model: a StringObservable to the
 * view's text, both ways for an EditText; a Command to the view's clicks.
 */
package gueei.binding;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gueei.binding.observables.StringObservable;

public class Binder {

    public static View setAndBindContentView(Activity activity, int layoutId, Object model) {
        View root = activity.getLayoutInflater().inflate(layoutId, null);
        bind(root, model);
        activity.setContentView(root);
        return root;
    }

    private static void bind(View view, Object model) {
        if (view.getTag() instanceof String) {
            Object field;
            try {
                field = model.getClass().getField((String) view.getTag()).get(model);
            } catch (Exception e) {
                throw new IllegalArgumentException("no model field " + view.getTag(), e);
            }
            if (field instanceof StringObservable && view instanceof TextView) {
                bindText((TextView) view, (StringObservable) field);
            } else if (field instanceof Command) {
                final Command command = (Command) field;
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        command.Invoke(v);
                    }
                });
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i), model);
            }
        }
    }

    private static void bindText(final TextView view, final StringObservable value) {
        view.setText(value.get());
        value.subscribe(new StringObservable.Observer() {
            public void onChanged(String text) {
                if (!view.getText().toString().equals(text)) view.setText(text);
            }
        });
        if (view instanceof EditText) {
            view.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                public void afterTextChanged(Editable s) {
                    value.set(s.toString());
                }
            });
        }
    }
}
