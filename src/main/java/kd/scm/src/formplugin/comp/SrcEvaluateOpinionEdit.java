/*
 * Shows supplier evaluation opinions for a parent project page. After binding it loads entry rows
 * from src_evaluateopinionf7 filtered by the parent project, binds any stored attachments to the
 * attachment panel and clears the changed flag so loading does not mark the page modified.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.score.SrcScoreFacade;

/**
 * 供应商评价意见插件
 */
public class SrcEvaluateOpinionEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        IFormView view = this.getView();
        IFormView parentView = view.getParentView();
        if (null == parentView) {
            return;
        }

        this.loadEntryData(getQFilter(parentView));
        this.setBillAttachment();
        this.getModel().setDataChanged(false);
    }

    private QFilter getQFilter(IFormView parentView) {
        // The match is on the project of each opinion row's bill, taken from the parent's primary
        // key.
        QFilter qfilters = new QFilter("billid.project", "=",
                SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity()));
        return qfilters;
    }

    private void loadEntryData(QFilter qfilters) {
        // The field-name set passed to loadCompEntryData, together with the order string for key
        // orderby012.
        Set<String> excFields = new HashSet<>();
        excFields.add("id");
        excFields.add("seq");
        excFields.add("project");
        excFields.add("package");
        excFields.add("supplier");
        excFields.add("basetype");
        excFields.add("minvalue");

        String orderBy = PdsOrderByUtils.getOrderByString("orderby012");

        TemplateUtil.loadCompEntryData(this.getView(), "src_evaluateopinionf7", qfilters, excFields,
                "entryentity", orderBy, false);
    }

    private void setBillAttachment() {
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(this.getView().getEntityId(),
                this.getBillId(), "attachmentpanel", false);
        // The panel is bound only when the lookup returns at least one attachment.
        if (null != attachments && attachments.size() != 0) {
            AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
            attachmentPanel.bindData(attachments);
        }
    }

    private String getBillId() {
        long billId = PdsCommonUtils.object2Long(getModel().getDataEntity().getPkValue());
        // For evaluate-score entities the parent's primary key replaces this bill's own key.
        if (SrcScoreFacade.isEvaluateScore(this.getView().getEntityId())) {
            billId = PdsCommonUtils.object2Long(getView().getParentView().getModel().getDataEntity().getPkValue());
        }

        String basetype = "8";
        // The attachment key joins the id and basetype "8", e.g. id 1001 gives "1001_8".
        return String.valueOf(billId) + '_' + basetype;
    }

}
