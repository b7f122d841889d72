// Stand-in for the host platform's count-down control: its listeners hear when the time is up.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.control.Control;
import kd.bos.standin.HostRunner;

public class CountDown extends Control {

    private final List<CountDownListener> listeners = new ArrayList<>();

    public CountDown(String key) {
        super(key);
    }

    public void addCountDownListener(CountDownListener listener) {
        listeners.add(listener);
    }

    /** The count-down starts again with that many seconds. */
    public void setDuration(int seconds) {
        HostRunner.print("countdown: " + getKey() + " " + seconds + "s");
    }

    /** The time of the count-down is up. */
    public void fireCountDownEnd() {
        listeners.forEach(l -> l.onCountDownEnd(new CountDownEvent(this)));
    }
}
