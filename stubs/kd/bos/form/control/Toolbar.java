// Stand-in for the host platform's toolbar: it keeps its item click listeners for the host to call.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class Toolbar extends Control {

    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public Toolbar(String key) {
        super(key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        if (!itemClickListeners.contains(listener)) {
            itemClickListeners.add(listener);
        }
    }

    /**
     * The host's part: the user clicks an item; a cancelled beforeItemClick stops the click. The
     * listeners in heard (those of another toolbar that fired it) are passed over.
     */
    public boolean fireItemClick(String itemKey, Set<Object> heard) {
        List<ItemClickListener> listeners = itemClickListeners.stream().filter(heard::add).collect(Collectors.toList());
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
        listeners.forEach(listener -> listener.beforeItemClick(before));
        if (before.isCancel()) {
            return false;
        }
        ItemClickEvent click = new ItemClickEvent(this, itemKey);
        listeners.forEach(listener -> listener.itemClick(click));
        return true;
    }

    public void addUploadListener(UploadListener listener) {
        // a listener added twice is called once
        if (!uploadListeners.contains(listener)) {
            uploadListeners.add(listener);
        }
    }

    /** The host's part: the user uploads files through the toolbar (as fireItemClick); a cancelled beforeUpload stops it. */
    public void fireUpload(Object[] urls, Set<Object> heard) {
        List<UploadListener> listeners = uploadListeners.stream().filter(heard::add).collect(Collectors.toList());
        BeforeUploadEvent before = new BeforeUploadEvent(this);
        listeners.forEach(listener -> listener.beforeUpload(before));
        if (!before.isCancel()) {
            UploadEvent evt = new UploadEvent(this, urls);
            listeners.forEach(listener -> listener.upload(evt));
        }
    }
}
