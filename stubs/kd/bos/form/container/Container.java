// Stand-in for the host platform's container control (a panel): the keys of the fields it holds, as
// the data file declares them for the layout ("$containers").
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.standin.Store;

public class Container extends Control {

    public Container(String key) {
        super(key);
    }

    private final List<kd.bos.form.control.Control> items = new ArrayList<>();

    /** The controls added to the container at run time. */
    public List<kd.bos.form.control.Control> getItems() {
        return items;
    }

    /** The keys of the fields in the container. */
    public List<String> getItemKeys() {
        String items = Store.containerItems(getKey());
        return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items.split(",")));
    }
}
