// Replacement of the sourcing platform module's report helpers. Rendering a PDF is the host's
// report engine and is not rebuilt: the attachment made stands for the file by its name.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class PdsReportUtils {

    /** Opens the form that makes a PDF of the bill (of the entry's rows when byEntry). */
    public static void openCreatePdf(IFormView view, boolean byEntry, String entryKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("entityname", view.getEntityId());
        params.put("billid", view.getModel().getDataEntity().getPkValue());
        params.put("byentry", byEntry);
        if (entryKey != null) {
            params.put("entrykey", entryKey);
        }
        OpenFormUtils.openDynamicPage(view, "pds_createpdf", ShowType.Modal, params, null);
    }

    /** Runs the handlers of the number, which make the bill's PDF into the attachment panel. */
    public static void createCompPdfAttach(IFormView view, String panelKey, String number) {
        ExtPluginContext context = ExtPluginFactory.createContext(view, "createpdf", false);
        context.getParamMap().put("attachpanel", panelKey);
        ExtPluginFactory.executeExtplugin(number, context, true);
    }

    /** Adds the PDF of the context's bill to the attachments of the panel named in the context. */
    public static void createCompPdfAttach(ExtPluginContext context) {
        DynamicObject bill = context.getBillObj();
        AttachmentPanel panel = context.getView().getControl((String) context.getParamMap().get("attachpanel"));
        if (bill == null || panel == null) {
            return;
        }
        List<Map<String, Object>> attachments = new ArrayList<>(panel.getAttachmentData());
        Map<String, Object> attachment = new LinkedHashMap<>();
        attachment.put("name", bill.getString("billno") + ".pdf");
        attachment.put("billid", bill.getPkValue());
        attachments.add(attachment);
        panel.bindData(attachments);
    }
}
