// Stand-in for the host platform's event before a toolbar item's click is handled; cancel stops it.
package kd.bos.form.control.events;

import kd.bos.form.events.CancelEventArgs;

public class BeforeItemClickEvent extends CancelEventArgs {

    private static final long serialVersionUID = 1L;

    private final String itemKey;

    public BeforeItemClickEvent(Object source, String itemKey) {
        super(source);
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }
}
