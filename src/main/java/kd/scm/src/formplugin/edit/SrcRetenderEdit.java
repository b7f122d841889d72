/*
 * Edit-page plug-in for a retender bill. The tender lookup only offers audited records of the
 * project held in projectf7. When the bill is opened from a parent whose billstatus equals the
 * STAGING code, the parent project's stopbiddate is copied in after binding.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.src.common.enums.SrcProjectEnum;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * <p>重招标编辑，招标单按项目过滤已审核记录</p>
 *
 */
public class SrcRetenderEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit tenderid = (BasedataEdit) this.getView().getControl("tenderid");
        tenderid.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The parent is found through SrcBidChangeUtil. With no parent, the date is left as bound.
        final IFormView parentView = SrcBidChangeUtil.getParentView(getView());
        if (Objects.isNull(parentView)) {
            // 没有父页面返回
            return;
        }
        DynamicObject obj = parentView.getModel().getDataEntity();
        // Only a parent in the STAGING state supplies its project's stopbiddate; in any other
        // state the field keeps its own value.
        if (Objects.equals(obj.getString("billstatus"), SrcProjectEnum.STAGING.getCode())) {
            this.getModel().setValue("stopbiddate", obj.getDate("project.stopbiddate"));
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        switch (key) {
            case "tenderid":
                // The project id is read from this bill's projectf7 field, not from the parent
                // page.
                long projectId = this.getModel().getDataEntity().getLong("projectf7.id");
                QFilter qfilter = new QFilter("project", "=", projectId);
                // Besides matching the project, only tenders whose billstatus equals the AUDIT
                // value are listed.
                qfilter.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
                final ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                showParameter.getListFilterParameter().setFilter(qfilter);
                break;
            default:
                break;
        }
    }


}
