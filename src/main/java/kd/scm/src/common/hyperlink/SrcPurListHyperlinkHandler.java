/*
 * Opens the record referenced by the clicked hyperlink field of an entry row, as a modal,
 * view-only page. The entry key comes from the clicked control, the row and field come from the
 * event, and the value is read from the form model.
 */
package kd.scm.src.common.hyperlink;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;

/**
 * 采购清单超链接：点击分录行上的链接字段，查看该字段引用的单据或资料
 */
public class SrcPurListHyperlinkHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        HyperLinkClickEvent evt = context.getHyperLinkClickEvent();
        IFormView view = context.getView();
        String entryKey = ((Control) evt.getSource()).getKey();
        // The control's key is used as the entry key, so the grid key must equal the entry's key.
        // The event's row index picks the model row.
        Object value = view.getModel().getEntryEntity(entryKey).get(evt.getRowIndex()).get(evt.getFieldName());
        // 非引用字段没有可查看的单据
        if (!(value instanceof DynamicObject)) {
            return;
        }
        DynamicObject refObj = (DynamicObject) value;
        // The page opened belongs to the reference's own entity, so one handler covers links to
        // any entity.
        OpenFormUtils.openBillPage(view, refObj.getDataEntityType().getName(), refObj.getPkValue(), BillOperationStatus.VIEW,
                ShowType.Modal, null, null);
    }
}
