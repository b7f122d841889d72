/*
 * Fills the change form's negotiatebill field with the parent project's latest non-supplementary
 * negotiation bill, leaving a value already set unchanged.
 */
package kd.scm.src.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 议价变更公共方法
 */
public class SrcNegotiateChangeUtils {

    /**
     * 设置议价单：变更单项目的最新议价单（非补充要求）带入字段negotiatebill，已有值时不变
     */
    public static void setNegotiateBill(IFormView view) {
        IFormView parentView = SrcBidChangeUtil.getParentView(view);
        // Without a parent view, or with a value already set, nothing changes.
        if (parentView == null || view.getModel().getValue("negotiatebill") != null) {
            return;
        }
        long projectId = SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity().getDynamicObject("project"));
        QFilter qfilter = new QFilter("project.id", "=", projectId).and("isreplenish", "=", "0");
        long negotiateBillId = 0L;
        for (DynamicObject row : QueryServiceHelper.query("src_negotiatebill", "id", qfilter.toArray())) {
            // Latest means the highest id; with no bills it stays 0 and the field is not set.
            negotiateBillId = Math.max(negotiateBillId, row.getLong("id"));
        }
        if (negotiateBillId > 0) {
            view.getModel().setValue("negotiatebill", negotiateBillId);
        }
    }
}
