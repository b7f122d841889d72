/*
 * After binding, fills an empty entry grid with bid document rows for the project of the parent
 * change bill. The rows come from src_biddoctplf7, filtered to entrystatus "A" and billtype "1",
 * and are copied without their id and seq fields.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 招标变更的招标资料清单
 */
public class SrcBiddocChangeEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 加载招标资料清单
        loadCompEntryData();
    }

    private void loadCompEntryData() {
        IFormView parentView = SrcBidChangeUtil.getParentView(this.getView());
        // The parent view is resolved through SrcBidChangeUtil rather than directly from this
        // view.
        if (parentView == null) {
            return;
        }
        // Rows that are already present are kept, so a later bind does not overwrite them.
        if(this.getModel().getEntryRowCount("entryentity") > 0){
            return;
        }

        // id and seq are passed as excluded fields, so those two values are not copied from the
        // source rows.
        Set<String> excFields = new HashSet<>();
        excFields.add("id");
        excFields.add("seq");
        long projectId = SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity().getDynamicObject("project"));
        // A project key of 0 leaves the grid empty.
        if(projectId == 0){
            return;
        }
        QFilter bidDocFilter = new QFilter("project", "=", projectId);
        bidDocFilter.and("entrystatus", "=", "A");
        bidDocFilter.and("billtype", "=", "1");
        TemplateUtil.loadCompEntryData(this.getView(), "src_biddoctplf7", bidDocFilter, excFields,"");
    }
}
