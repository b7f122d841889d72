// Stand-in for the host platform's attachment panel: it holds the attachments bound to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.standin.HostRunner;

public class AttachmentPanel extends Control {

    private List<Map<String, Object>> attachmentData = new ArrayList<>();

    public AttachmentPanel(String key) {
        super(key);
    }

    public void bindData(List<Map<String, Object>> attachments) {
        attachmentData = attachments;
        HostRunner.print("attachments: " + getKey() + " " + attachments);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }

    private final List<kd.bos.form.control.events.UploadListener> uploadListeners = new ArrayList<>();

    public void addUploadListener(kd.bos.form.control.events.UploadListener listener) {
        uploadListeners.add(listener);
    }

    /** The host's part: the user adds a file to the panel (name and address) or removes the file of that name. */
    public void fireFile(String name, String url) {
        Map<String, Object> file = new java.util.LinkedHashMap<>();
        file.put("name", name);
        file.put("url", url);
        if (url != null) {
            attachmentData.add(file);
            HostRunner.print("attachments: " + getKey() + " " + attachmentData);
            return;
        }
        attachmentData.removeIf(attachment -> name.equals(attachment.get("name")));
        kd.bos.form.control.events.UploadEvent evt = new kd.bos.form.control.events.UploadEvent(this, new Object[] {file});
        uploadListeners.forEach(listener -> listener.afterRemove(evt));
        HostRunner.print("attachments: " + getKey() + " " + attachmentData);
    }
}
