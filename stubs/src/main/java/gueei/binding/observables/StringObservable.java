/*
 * Stand-in for the android-binding library (gueei.binding), which no registry serves: only what
 * SetActivity and SetModel use. A model's text value; Binder keeps it and its view in step.
 */
package gueei.binding.observables;

import java.util.ArrayList;
import java.util.List;

public class StringObservable {

    /** Told of each new value. */
    public interface Observer {
        void onChanged(String value);
    }

    private final List<Observer> observers = new ArrayList<Observer>();
    private String value;

    public StringObservable(String value) {
        this.value = value;
    }

    public String get() {
        return value;
    }

    public void set(String newValue) {
        if (newValue == null ? value == null : newValue.equals(value)) return;
        value = newValue;
        for (Observer o : new ArrayList<Observer>(observers)) {
            o.onChanged(newValue);
        }
    }

    public void subscribe(Observer o) {
        observers.add(o);
    }
}
