// Stand-in for the host platform's attachment field service: files become bd_attachment objects.
package kd.bos.servicehelper.attachment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class AttachmentFieldServiceHelper {

    /** Stores a bd_attachment object for each file (uid, name, url, size) and returns them. */
    public static List<DynamicObject> saveAttachments(String formId, String pageId, List<Map<String, Object>> attachments) {
        List<DynamicObject> saved = new ArrayList<>();
        for (Map<String, Object> attachment : attachments) {
            DynamicObject obj = new DynamicObject(Store.type("bd_attachment"));
            for (String field : new String[] {"uid", "name", "url", "size"}) {
                obj.set(field, attachment.get(field));
            }
            Store.save(obj);
            saved.add(obj);
        }
        return saved;
    }
}
