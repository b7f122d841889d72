/*
 * One plugin serves two list entities and picks its status filter from the entity name of the
 * billlistap control. The audit list src_expertchgaudit shows submitted and audited changes, while
 * the query list src_expertchgquery shows only audited ones.
 */
package kd.scm.src.formplugin.list;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 专家调整单审核列表插件
 *
 */
public class SrcExpertChgAuditList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);

        BillList list = ((BillList)this.getView().getControl("billlistap"));
        EntityType entityType = list.getEntityType();
        String entityName = entityType.getName();
        // Any other entity name adds no status condition, so the list keeps only the superclass
        // filters.
        if ("src_expertchgaudit".equals(entityName)) {
            final List<QFilter> qFilters = evt.getQFilters();
            final QFilter statusFilter =
                new QFilter("status", "in", PdsCommonUtils.buildSet(BillStatusEnum.SUBMIT.getVal(), BillStatusEnum.AUDIT.getVal()));
            qFilters.add(statusFilter);
        } else if ("src_expertchgquery".equals(entityName)) {
            final List<QFilter> qFilters = evt.getQFilters();
            final QFilter statusFilter = new QFilter("status", "in", PdsCommonUtils.buildSet(BillStatusEnum.AUDIT.getVal()));
            qFilters.add(statusFilter);
        }
    }

}
