/*
 * Replaces the contract attachments of a decision on each call: the old records are always deleted
 * first. Only on a submit are new ones built from the decision attachment panel, one record per
 * attachment with its name and url, and saved in one call.
 */
package kd.scm.src.common.attach;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 定标提交时把定标附件生成为合同附件（src_contractattach：decision、name、url），撤销提交时删除
 */
public class SrcCreateContractAttachments implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        long decisionId = context.getProjectId();
        QFilter ofDecision = new QFilter("decision", "=", decisionId);
        // The delete comes before the operation check, so a resubmit replaces the records instead
        // of adding copies, and any other operation key leaves none behind.
        DeleteServiceHelper.delete("src_contractattach", ofDecision.toArray());
        if (!"submit".equals(context.getOperationKey())) {
            return;
        }
        List<DynamicObject> contractAttachs = new ArrayList<>();
        // The attachments are read from the panel of the parent view, not from the view the
        // context holds.
        for (Map<String, Object> attach : AttachmentUtils.getAllAttachList(null, context.getView().getParentView(), "src_decision_attach")) {
            DynamicObject contractAttach = BusinessDataServiceHelper.newDynamicObject("src_contractattach");
            contractAttach.set("decision", context.getProjectObj());
            contractAttach.set("name", attach.get("name"));
            contractAttach.set("url", attach.get("url"));
            contractAttachs.add(contractAttach);
        }
        // With no attachments the decision ends up with no contract attachments, because the old
        // ones were already deleted above.
        SaveServiceHelper.save(contractAttachs.toArray(new DynamicObject[0]));
    }
}
