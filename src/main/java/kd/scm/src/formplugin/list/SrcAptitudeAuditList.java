/*
 * Qualification-audit list that combines the configured extension filter with a creator-or-member
 * restriction when "isbidderauth" is not switched off. The result is added to the list's custom
 * filters during setFilter.
 */
package kd.scm.src.formplugin.list;

import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.src.common.util.SrcProjectMemberUtil;

public class SrcAptitudeAuditList extends SrcBidbillCompTplList {
    @Override
    public void setFilter(SetFilterEvent e) {
        BillList billList = (BillList)e.getSource();
        String entityKey = billList.getBillFormId();
        // May return null when no extension filter is configured; the null checks below rely on
        // that.
        QFilter qfilter = ExtFilterUtils.getExtQFilters("pds_extfilter", entityKey, this.getView(), null);
        Object isbidderAuth = ParamUtil.getParamObj("0DUM2+6E41IA", "isbidderauth");
        // A missing parameter counts as enabled, so only an explicit false skips the member
        // restriction.
        if (null == isbidderAuth || (Boolean) isbidderAuth) {
            QFilter authFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId())
                    .or("id", "in", SrcProjectMemberUtil.getProjMemberIDListByBizObj(entityKey));
            // With no extension filter the auth filter is used alone; otherwise both must hold.
            qfilter = qfilter == null ? authFilter : qfilter.and(authFilter);
        }
        // Nothing is added when the parameter is off and no extension filter exists.
        if (qfilter != null) {
            e.getCustomQFilters().add(qfilter);
        }
    }
}
