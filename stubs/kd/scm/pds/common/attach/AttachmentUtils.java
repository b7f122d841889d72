// Replacement of the sourcing platform module's attachment helpers. The attachments of a bill
// stand in the store as an entry of the bill named after the attachment panel (a row per file).
package kd.scm.pds.common.attach;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AttachmentUtils {

    /**
     * The attachments of the quote bills that meet the filter (from their panel of that key) are
     * shown in the panel of the view.
     */
    public static void setQuoteBillAttachment(IFormView view, QFilter filter, String panelKey, String sourcePanelKey) {
        AttachmentPanel panel = view.getControl(panelKey);
        if (panel == null) {
            return;
        }
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject quoteBillObj : BusinessDataServiceHelper.load("tnd_quotebill", sourcePanelKey, filter.toArray())) {
            for (DynamicObject file : quoteBillObj.getDynamicObjectCollection(sourcePanelKey)) {
                attachments.add(toMap(file));
            }
        }
        panel.bindData(attachments);
    }

    /** The names of the attachments a multi-reference field holds, joined by commas. */
    public static String getAttachFileName(DynamicObjectCollection attachRows) {
        StringJoiner names = new StringJoiner(",");
        for (DynamicObject row : attachRows) {
            DynamicObject file = row.getDynamicObject("fbasedataid");
            if (file != null) {
                names.add(file.getString("name"));
            }
        }
        return names.toString();
    }

    /** The file name (packfilename) of the entry row becomes the names of its attachments (bidattach). */
    public static void setAttachFileName(IFormView view, int row) {
        setAttachFileName(view, "packfilename", "bidattach", row);
    }

    /** The name field of the entry row becomes the names of the attachments in its attachment field. */
    public static void setAttachFileName(IFormView view, String nameField, String attachField, int row) {
        Object attachRows = view.getModel().getValue(attachField, row);
        view.getModel().setValue(nameField,
                attachRows instanceof DynamicObjectCollection ? getAttachFileName((DynamicObjectCollection) attachRows) : null, row);
    }

    /** The attachments of the view's bill in the panel of that key, one map of the file's fields each. */
    public static List<Map<String, Object>> getAllAttachList(String pageId, IFormView view, String panelKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject file : view.getModel().getDataEntity().getDynamicObjectCollection(panelKey)) {
            attachments.add(toMap(file));
        }
        return attachments;
    }

    /** A file row of an attachment panel as a map of its fields. */
    private static Map<String, Object> toMap(DynamicObject file) {
        Map<String, Object> attachment = new LinkedHashMap<>();
        file.getDataEntityType().getProperties().keySet().forEach(name -> attachment.put(name, file.get(name)));
        return attachment;
    }

    /** Each attachment gets the address it is previewed at (previewurl), from its own address (url). */
    public static void setAttachPreviewUrl(List<Map<String, Object>> attachments) {
        attachments.forEach(attachment -> attachment.put("previewurl", "preview?file=" + attachment.get("url")));
    }

    /**
     * The path in the file service of the file at the URL: a temporary file (of the temp file
     * cache) is uploaded there first under its name; any other URL is itself the path.
     */
    public static String uploadTempFile(String url, String name, Integer timeout) {
        byte[] content = kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache().get(url);
        if (content == null) {
            return url;
        }
        String path = "/tempfile/" + name;
        kd.bos.fileservice.FileServiceFactory.getAttachmentFileService().upload(path, content);
        return path;
    }

    /** Attachments of the rows still only uploaded (no id yet) are stored as attachments, so that each has its id. */
    public static void convertTempAttachments(DynamicObjectCollection attachRows) {
        for (DynamicObject row : attachRows) {
            DynamicObject attachment = row.getDynamicObject("fbasedataid");
            if (attachment != null && attachment.getLong("id") == 0L) {
                kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {attachment});
            }
        }
    }

    /**
     * The attachments of the bill kept by an attachment entity: the files of the panel
     * "attachmentpanel" of that entity's object of the bill's id.
     */
    public static List<Map<String, Object>> getAttachments(IFormView view, long billId, String attachEntity) {
        return kd.bos.servicehelper.AttachmentServiceHelper.getAttachments(attachEntity, new Object[] {billId}, "attachmentpanel", false)
                .getOrDefault(String.valueOf(billId), new ArrayList<>());
    }

    /** The attachments the archives (src_placeonfile, archived) of the bill's project gathered in their panel. */
    public static List<Map<String, Object>> getAttachmentsByArchiveScheme(IFormView view, DynamicObject billObj) {
        long projectId = billObj.getDynamicObject("project") != null ? billObj.getLong("project.id") : billObj.getLong("id");
        List<Map<String, Object>> attachments = new ArrayList<>();
        QFilter filter = new QFilter("project", "=", projectId).and("isarchived", "=", Boolean.TRUE);
        for (DynamicObject archive : BusinessDataServiceHelper.load("src_placeonfile", "attachmentpanel", filter.toArray())) {
            attachments.addAll(getAttachments(view, archive.getLong("id"), "src_placeonfile"));
        }
        return attachments;
    }

    /**
     * The target bill gets a copy of each attachment (each file row of the panel, "attachmentpanel"
     * when none is named) of the source bills of those ids.
     */
    public static void cloneAttachments(String srcEntity, java.util.Collection<String> srcBillIds, String tgtEntity,
            DynamicObject tgtObj, String panelKey) {
        String panel = panelKey == null ? "attachmentpanel" : panelKey;
        DynamicObjectCollection targetFiles = tgtObj.getDynamicObjectCollection(panel);
        for (DynamicObject source : BusinessDataServiceHelper.load(srcEntity, panel, new QFilter("id", "in", srcBillIds).toArray())) {
            for (DynamicObject file : source.getDynamicObjectCollection(panel)) {
                DynamicObject copy = targetFiles.addNew();
                file.getDataEntityType().getProperties().keySet().stream().filter(name -> !"id".equals(name))
                        .forEach(name -> copy.set(name, file.get(name)));
            }
        }
    }

    /** Each attachment still at a temporary address is put into the file service, and takes its path there. */
    public static void convertTempAttachments(List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            attachment.put("url", uploadTempFile(String.valueOf(attachment.get("url")), String.valueOf(attachment.get("name")), null));
        }
    }

    /** The multi-reference attachment field of the row takes the attachments of the rows given. */
    public static void setMultiBasedataForModel(kd.bos.entity.datamodel.AbstractFormDataModel model, DynamicObjectCollection attachRows,
            String key, int row) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject attachRow : attachRows) {
            DynamicObject attachment = attachRow.getDynamicObject("fbasedataid");
            if (attachment != null) {
                ids.add(attachment.getPkValue());
            }
        }
        model.setValue(key, ids, row);
    }
}
