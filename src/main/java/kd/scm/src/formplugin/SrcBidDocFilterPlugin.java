/*
 * Limits the package F7 list of a bid document form to the packages of one project, found through
 * the parent view. Under a tnd_uploadbill parent, the project comes from that bill's project
 * field; under any other parent, the parent record's own id is used.
 */
package kd.scm.src.formplugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;

/**
 *  @description :  投标文件过滤插件
 */
public class SrcBidDocFilterPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * Entity id of the parent view that stores the project in a "project" field rather than as its
     * own id.
     */
    private static final String TND_UPLOADBILL = "tnd_uploadbill";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit basedataEdit = this.getView().getControl("package");
        // The package control may not exist on this form, so the listener is only added when it
        // does.
        if (null != basedataEdit) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IFormView parentView = this.getView().getParentView();
        // Without a parent view, the package list is shown unfiltered.
        if (parentView == null) {
            return;
        }
        String objectName = this.getView().getParentView().getEntityId();
        long parentId = 0L;
        if (objectName.equals(TND_UPLOADBILL)) {
            parentId = SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity().getDynamicObject("project"));
        } else {
            // Any parent other than tnd_uploadbill has its own primary key compared with
            // project.id.
            parentId = parentView.getModel().getDataEntity().getLong("id");
        }
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // The package list is filtered by project.id, which replaces any earlier list filter set
        // through setFilter.
        QFilter qFilter = new QFilter("project.id", "=", parentId);
        showParameter.getListFilterParameter().setFilter(qFilter);
    }

}
