// Stand-in for the host platform's reference (F7) field control: it keeps its listeners for the
// host to call.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private final List<Consumer<BeforeF7ViewDetailEvent>> viewDetailListeners = new ArrayList<>();

    public BasedataEdit(String key) {
        super(key);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public void addBeforeF7ViewDetailListener(Consumer<BeforeF7ViewDetailEvent> listener) {
        viewDetailListeners.add(listener);
    }

    /** The host's part: an F7 opens, each listener sees it. */
    public void fireBeforeF7Select(BeforeF7SelectEvent evt) {
        f7Listeners.forEach(listener -> listener.beforeF7Select(evt));
    }

    /** The host's part: the user asks to view the referenced object. */
    public void fireBeforeF7ViewDetail(BeforeF7ViewDetailEvent evt) {
        viewDetailListeners.forEach(listener -> listener.accept(evt));
    }
}
