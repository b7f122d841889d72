package kd.scm.src.formplugin.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCostDetailUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * Supplier bid-section list where hyperlinks open a cost detail query and the purlistend operation
 * starts a failed-bid change for the selected sections. Selected keys are first narrowed to rows
 * in entry status A, B, C or D. The first remaining row's project and org then decide which
 * src_bidchange bill opens in edit mode. Either the project's existing change bill opens, or
 * parameters are filled with supplier/section pairs for a bill that does not exist yet.
 */
public class SrcSupplierPurlistList extends AbstractListPlugin {


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        //查看取价明细
        PdsCostDetailUtils.costDetailQuery(this.getView(), args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        switch (opKey) {
            case "purlistend":
                purlistEnd();
                break;
            default:
        }
    }

    /**
     * 选择的标的流标操作
     */
    public void purlistEnd(){
        //选择的标的
        Set<Long> selectIds = ListSelectUtils.getListSelectPrimaryKeys(getView());
        // An empty selection returns quietly, with no message.
        if(selectIds.size()==0){
            return;
        }
        //流标
        DynamicObjectCollection rows = getPurlistRows(selectIds);
        // Every selected row fell outside the allowed statuses, so the user gets a tip instead of
        // the change page.
        if(rows.size()==0){
            getView().showTipNotification(ResManager.loadKDString("请选择有效的标的进行流标(状态为：已报价/已开标/已关闭)。",
                    "SrcSupplierPurlistList_0", "scm-src-formplugin", new Object[0]));
            return;
        }
        // 跳转变更

        long projectId = rows.get(0).getLong("project.id");
        // Only the first row supplies project and org, yet rows from other projects are still
        // added to the pair list below.
        long orgId = rows.get(0).getLong("org.id");
        String fieldName="project";
        String chgEntityName="src_bidchange";
        Object bidChangeId = SrcBidChangeUtil.getBidChangeObjId(chgEntityName, fieldName, projectId);
        Map<String, Object> paraMap = new HashMap<>(8);
        // The parameters are only filled when no change bill exists for the project; otherwise
        // paraMap stays empty and the existing bill is opened by its id.
        if (null == bidChangeId) {
            paraMap.put("entityname", getView().getEntityId());
            paraMap.put("project", projectId);
            paraMap.put("template", 1407278320701285376L);
            paraMap.put("org", orgId);
            List<String> supplier_purlist = new ArrayList<String>(rows.size());
            for (DynamicObject row : rows) {
                // Each pair joins supplier id and row id with an underscore; for example, supplier
                // 101 and row 55 give "101_55".
                supplier_purlist.add(row.getString("supplier.id") + '_' + row.getLong("id"));
            }
            paraMap.put("supplierpurlist", supplier_purlist);
        }
        OpenFormUtils.openBillPage(getView(), chgEntityName, bidChangeId, BillOperationStatus.EDIT, ShowType.MainNewTabPage, paraMap, null);
    }

    /**
     * 获取标的段
     */
    public static DynamicObjectCollection getPurlistRows(Set<Long> selectIds){
        // Returns rows whose id is in selectIds and whose entry status is A, B, C or D; purlistEnd
        // treats an empty result as no valid selection.
        QFilter qfilter = new QFilter("id", "in", selectIds);
        qfilter.and("entrystatus", "in", PdsCommonUtils.buildSet(new String[]{"A", "B", "C", "D"}));//已报价、已开标、已关闭
        String selectFields="id,supplier.id,project.id,org.id";
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", selectFields, qfilter.toArray());
        return rows;
    }

}
