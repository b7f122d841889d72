/*
 * Change-bill list plugin that shapes which bills appear, limits the template F7 in the filter
 * panel, and checks each selected bill before deletion. setFilter narrows by source type, supplier
 * and business node depending on the entity shown; beforeDoOperation sends "delete" to
 * verifyBeforeDelete, which cancels on the first bill that may not be deleted.
 */
package kd.scm.src.formplugin.list;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 变更单的列表插件定义
 */
public class SrcBidChangeList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        // The source-type numbers come from the view's show parameters.
        Set<String> sourceTypeNumberSet = SrcBidChangeUtil.getSourceTypeNumberSetByShowParams(this.getView(), true);
        // An empty set adds no source-type condition; the "project = 0" branch keeps bills with no
        // project.
        if (sourceTypeNumberSet.size() > 0) {
            e.addCustomQFilter(new QFilter("project.sourcetype.number", "in", sourceTypeNumberSet)
                    .or("project", "=", 0));
        }
        // 变更单列表只显示供应商为空的单据
        BillList list = (BillList) this.getView().getControl("billlistap");
        // The entity name decides which extra conditions apply, since this plugin serves more than
        // one list.
        String entityName = list.getEntityType().getName();
        if (entityName.equals("src_bidchange")) {
            // Both a null supplier and a supplier of 0 count as empty.
            QFilter qfilter = new QFilter("supplier", "is null", 0L).or("supplier", "=", 0L);
            e.getQFilters().add(qfilter);
        }
        if (entityName.equals("src_batchdecision")) {
            // 批量定标列表只显示单据类型业务节点为批量定标的单据
            QFilter qfilter = new QFilter("template.biznode.number", "=", PdsBizNodeEnums.BATCHDECISION.getValue());
            e.getQFilters().add(qfilter);
        } else {
            // 其他列表排除单据类型业务节点为批量定标的单据
            QFilter qfilter = new QFilter("template.biznode.number", "!=", PdsBizNodeEnums.BATCHDECISION.getValue());
            e.getQFilters().add(qfilter);
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent filterEvent) {
        super.filterColumnSetFilter(filterEvent);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent beforeF7SelectEvt) {
        super.filterContainerBeforeF7Select(beforeF7SelectEvt);
        String fieldName = beforeF7SelectEvt.getFieldName();
        // Both the template ID and template name filter columns get the same business-node
        // condition.
        if ("template.id".equals(fieldName) || "template.name".equals(fieldName)) {
            // 获取业务节点为27的单据类型
            beforeF7SelectEvt.addCustomQFilter(new QFilter("biznode.number", "=", "27"));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        AbstractOperate operate = (AbstractOperate) evt.getSource();
        String operateKey = operate.getOperateKey();
        // Only "delete" gets extra checks; every other operation passes through.
        switch (operateKey) {
            case "delete":
                verifyBeforeDelete(evt);
                break;
            default:
                break;
        }
    }

    private void verifyBeforeDelete(BeforeDoOperationEventArgs evt) {
        BillList list = (BillList) this.getView().getControl("billlistap");
        // Primary keys of all selected rows; each one is checked in turn.
        Object[] objects = list.getSelectedRows().getPrimaryKeyValues();
        for (Object id : objects) {
            // One query per selected bill, reading just the two flags and the bill number for the
            // message.
            DynamicObject srcProject = QueryServiceHelper.queryOne("src_bidchange", "id,billno,isdemandpush,issuabnormal", new QFilter[] { new QFilter("id", "=", id) });
            Boolean isDemandpush = srcProject.getBoolean("isdemandpush");
            Boolean isSuabnormal = srcProject.getBoolean("issuabnormal");
            // The first bill pushed down from a sourcing demand cancels the whole delete and stops
            // the loop, so later bills are not checked.
            if (isDemandpush) {
                this.getView().showMessage(String.format(ResManager.loadKDString("寻源需求下推的变更单“%1$s”不允许删除,请重新选择。",
                        "SrcBidChangeList_0", "scm-src-formplugin", new Object[0]), srcProject.get("billno")));
                evt.setCancel(true);
                return;
            }
            // Checked after the demand-push flag, so a bill with both flags set shows the
            // demand-push message.
            if (isSuabnormal) {
                this.getView().showMessage(String.format(ResManager.loadKDString("供应商数量异常系统生成的变更单“%1$s”不允许删除，请重新选择。",
                        "SrcBidChangeList_1", "scm-src-formplugin", new Object[0]), srcProject.get("billno")));
                evt.setCancel(true);
                return;
            }
        }
    }

}
