/*
 * Navigates the sourcing flow recorded on a bill. getFlowNodes flattens entrymainflow so each main
 * row is followed by its entrysubflow rows, and the lookups walk that list: by current node, by
 * entity key, the row before the bill's own, or the first processing row. A row whose entity type
 * is a SubEntryType is a sub row and is read through the sub-prefixed field names. Configuration
 * lookups instead search the srctype flow, falling back to the project's stored flow.
 */
package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.SubEntryType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.src.common.enums.SrcBizStatusEnum;

/**
 * 单据向导（寻源流程）公共方法：流程节点为主流程分录（entrymainflow）的行，每行之后是其子流程分录（entrysubflow）的行
 */
public class SrcBidCompTplUtil {

    /**
     * 当前节点：单据当前节点（currentnode）对应的流程行；没有当前节点时为null（流程已全部完成）
     *
     * @param reload 是否先从数据库重新读取单据
     */
    public static DynamicObject getCurrNode(DynamicObject billObj, boolean reload) {
        // With reload true the bill is read again from storage before its current node is taken.
        DynamicObject bill = billObj == null ? null : load(billObj, reload);
        DynamicObject currentNode = bill == null ? null : bill.getDynamicObject("currentnode");
        if (currentNode == null) {
            return null;
        }
        for (DynamicObject node : getFlowNodes(bill)) {
            // Matches by the business node's primary key, not by entity key.
            DynamicObject bizNode = node.getDynamicObject(node.getDataEntityType() instanceof SubEntryType ? "subbiznode" : "biznode");
            if (bizNode != null && bizNode.getPkValue().equals(currentNode.getPkValue())) {
                return node;
            }
        }
        return null;
    }

    /** 单据标识为entityKey的流程节点，没有时为null */
    public static DynamicObject getCurrNode(DynamicObject billObj, String entityKey, boolean reload) {
        List<DynamicObject> nodes = getFlowNodes(load(billObj, reload));
        int index = indexOf(nodes, entityKey);
        return index < 0 ? null : nodes.get(index);
    }

    /** 上一个节点：单据所在节点之前的流程行，没有时为null */
    public static DynamicObject getParentNode(DynamicObject billObj, boolean reload) {
        List<DynamicObject> nodes = getFlowNodes(load(billObj, reload));
        int index = indexOf(nodes, billObj.getDataEntityType().getName());
        // Example: for nodes [M1, S1, S2, M2] the parent of S1 is M1 and of M2 is S2; the first
        // node, or a bill not found in the flow, gives null.
        return index > 0 ? nodes.get(index - 1) : null;
    }

    /** 进行中的节点：第一个业务状态为进行中的流程行，没有时为null */
    public static DynamicObject getProcessingNode(DynamicObject billObj) {
        // Reads the bill as passed, without reloading.
        for (DynamicObject node : getFlowNodes(billObj)) {
            String status = node.getString(node.getDataEntityType() instanceof SubEntryType ? "subflowbizstatus" : "flowbizstatus");
            if (SrcBizStatusEnum.PROCESSING.getVal().equals(status)) {
                return node;
            }
        }
        return null;
    }

    /** 单据的寻源流程（srctype，组件单据取其项目的）中是否有单据标识为entityKey的节点 */
    public static boolean hasNode(DynamicObject billObj, String entityKey) {
        return getFlowConfigNode(billObj, entityKey) != null;
    }

    /** 单据自身的节点在寻源流程中是否需要审批（isaudit，子节点subisaudit） */
    public static boolean isNeedAudit(DynamicObject billObj) {
        DynamicObject node = getFlowConfigNode(billObj, billObj.getDataEntityType().getName());
        // A sub node reads subisaudit; a bill with no node in the flow needs no audit.
        return node != null && node.getBoolean(node.getDataEntityType() instanceof SubEntryType ? "subisaudit" : "isaudit");
    }

    /**
     * 节点单据列表的过滤：只列寻源流程（srctype）中有单据标识为entityKey的节点（主节点或子节点）的单据
     */
    public static QFilter getBillListFilter(String entityKey) {
        // The or lets a bill match whether its entity is a main node or a sub node of the flow.
        return new QFilter("srctype.entrynode.bizobject", "=", entityKey)
                .or("srctype.entrynode.subentrynode.subbizobject", "=", entityKey);
    }

    private static DynamicObject getFlowConfigNode(DynamicObject billObj, String entityKey) {
        DynamicObject flow = billObj.getDynamicObject("srctype");
        DynamicObject project = billObj.getDynamicObject("project");
        // The project is read from storage only when the bill has no flow of its own and does have
        // a project.
        DynamicObject storedProject = flow == null && project != null ? BusinessDataServiceHelper.loadSingle(project.getPkValue(), "src_project") : null;
        if (storedProject != null) {
            flow = storedProject.getDynamicObject("srctype");
        }
        if (flow == null) {
            return null;
        }
        // Each main node is checked before its own sub nodes, and the first match in that order is
        // returned.
        for (DynamicObject row : flow.getDynamicObjectCollection("entrynode")) {
            if (entityKey.equals(row.getString("bizobject"))) {
                return row;
            }
            for (DynamicObject sub : row.getDynamicObjectCollection("subentrynode")) {
                if (entityKey.equals(sub.getString("subbizobject"))) {
                    return sub;
                }
            }
        }
        return null;
    }

    private static DynamicObject load(DynamicObject billObj, boolean reload) {
        if (!reload) {
            return billObj;
        }
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(billObj.getPkValue(), billObj.getDataEntityType().getName());
        // A bill missing from storage falls back to the copy passed in.
        return stored == null ? billObj : stored;
    }

    private static List<DynamicObject> getFlowNodes(DynamicObject bill) {
        List<DynamicObject> nodes = new ArrayList<>();
        for (DynamicObject row : bill.getDynamicObjectCollection("entrymainflow")) {
            nodes.add(row);
            nodes.addAll(row.getDynamicObjectCollection("entrysubflow"));
        }
        return nodes;
    }

    private static int indexOf(List<DynamicObject> nodes, String entityKey) {
        for (int i = 0; i < nodes.size(); i++) {
            DynamicObject node = nodes.get(i);
            // The entity key sits in subbizobject on sub rows and in bizobject on main rows; the
            // first matching position wins.
            if (entityKey.equals(node.getString(node.getDataEntityType() instanceof SubEntryType ? "subbizobject" : "bizobject"))) {
                return i;
            }
        }
        return -1;
    }
}
