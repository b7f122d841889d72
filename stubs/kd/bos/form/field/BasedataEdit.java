// Stand-in for the host platform's reference (F7) field control: it keeps its listeners for the
// host to call.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private final List<Consumer<BeforeF7ViewDetailEvent>> viewDetailListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterF7Listeners = new ArrayList<>();

    public BasedataEdit(String key) {
        super(key);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterF7Listeners.add(listener);
    }

    /** The host's part: the user has picked a value in the F7 list. */
    public void fireAfterF7Select() {
        AfterF7SelectEvent evt = new AfterF7SelectEvent(this);
        afterF7Listeners.forEach(listener -> listener.afterF7Select(evt));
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
