package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.src.common.enums.SrcBizStatusEnum;

/**
 * 寻源项目公共方法
 */
public class SrcProjectUtil {

    /** 采购类型流程节点（entrynode）上的组件模板，依次、不重复 */
    public static List<Object> getTemplateIDBySrcType(DynamicObject srcTypeObj) {
        List<Object> templateIds = new ArrayList<>();
        for (DynamicObject row : srcTypeObj.getDynamicObjectCollection("entrynode")) {
            DynamicObject template = row.getDynamicObject("template");
            if (template != null && !templateIds.contains(template.getPkValue())) {
                templateIds.add(template.getPkValue());
            }
        }
        return templateIds;
    }

    /** 项目是否已完成：主流程各节点都已处理 */
    public static boolean isEnded(DynamicObject projectObj) {
        DynamicObjectCollection nodes = projectObj.getDynamicObjectCollection("entrymainflow");
        return !nodes.isEmpty() && nodes.stream().allMatch(node -> SrcBizStatusEnum.HANDLED.getVal().equals(node.getString("flowbizstatus")));
    }
}
