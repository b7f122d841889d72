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
}
