/*
 * Plugin for the project-termination change entry embedded in a change form. Before binding, it
 * resolves the parent view, caches it under src_projectend with this page's id, and copies the
 * parent's project id into the project field. After an operation, it opens either the original
 * project read-only or the new project for editing in a new main tab.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 项目终止变更form
 */
public class SrcBidProjectEndEntryEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // When no parent is resolved, nothing is cached and the project field is not filled.
        IFormView parentView = SrcBidChangeUtil.getParentView(SrcBidProjectEndEntryEdit.this.getView());
        if (parentView == null) {
            return;
        }
        SrcAppCache.put("src_projectend", SrcBidProjectEndEntryEdit.this.getView().getPageId(), parentView);
        DynamicObject dataEntity = parentView.getModel().getDataEntity();
        getModel().setValue("project", dataEntity.getLong("project.id"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Without a direct parent view, the method returns before calling the base handler, so no
        // follow-up runs at all.
        IFormView parentView = SrcBidProjectEndEntryEdit.this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        DynamicObject dataEntity = parentView.getModel().getDataEntity();
        switch (opKey) {
            case "queryproject":
                // The original project id is read from the parent's data and opened in view mode.
                long projectId = dataEntity.getLong("project.id");
                OpenFormUtils.openBillPage(SrcBidProjectEndEntryEdit.this.getView(), "src_project", projectId, BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);
                break;
            case "querynewproject":
                // The new project id is read from this bill's own newproject field, not the
                // parent, and is opened in edit mode.
                long newProjectId = SrcBidProjectEndEntryEdit.this.getModel().getDataEntity().getLong("newproject.id");
                OpenFormUtils.openBillPage(SrcBidProjectEndEntryEdit.this.getView(), "src_project", newProjectId, BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
                break;
            default:

        }

    }
}
