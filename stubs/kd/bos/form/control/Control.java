// Stand-in for the host platform's control of a form, known by its key.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;
import kd.bos.standin.HostRunner;

public class Control {

    private String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    /** A control the plug-in makes at run time; it takes its key and view after. */
    protected Control() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The view the control is shown in (the stand-in does not keep it). */
    public void setView(kd.bos.form.IFormView view) {
    }

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** Shows or hides the control on the client of the type given. */
    public void setVisible(String clientType, boolean visible) {
        HostRunner.print("visible: " + key + "=" + visible);
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The host's part: the user clicks the control. */
    public void fireClick() {
        EventObject evt = new EventObject(this);
        new ArrayList<>(clickListeners).forEach(listener -> listener.click(evt));
    }
}
