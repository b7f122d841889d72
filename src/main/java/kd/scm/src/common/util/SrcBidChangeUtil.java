/*
 * Helpers for change bills: finding the bill page a change node is opened under, reading the
 * source-type filter from show parameters, finding a project's unprocessed change bill, and
 * loading the bill a change is made against.
 */
package kd.scm.src.common.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 变更单公共方法
 */
public class SrcBidChangeUtil {

    /**
     * 获取变更单：变更节点页面的父页面为单据时返回父页面，否则返回null
     */
    public static IFormView getParentView(IFormView view) {
        IFormView parentView = view.getParentView();
        return PdsCommonUtils.isValidBillType(parentView) ? parentView : null;
    }

    /**
     * 获取显示参数中的寻源方式编码集合（参数sourcetype，逗号分隔或集合）。
     * 单据页面自身没有该参数时，取打开它的列表页面的参数；为空表示不限寻源方式。
     */
    public static Set<String> getSourceTypeNumberSetByShowParams(IFormView view, boolean isList) {
        Object sourceTypes = view.getFormShowParameter().getCustomParam("sourcetype");
        // Only a bill page (isList false) looks to its parent when it lacks the parameter.
        if (sourceTypes == null && !isList && view.getParentView() != null) {
            sourceTypes = view.getParentView().getFormShowParameter().getCustomParam("sourcetype");
        }
        Set<String> numbers = new HashSet<>();
        if (sourceTypes == null) {
            return numbers;
        }
        // Example: the string " A, ,B,A" splits into " A", " ", "B", "A"; trimming drops the blank
        // and the set keeps A and B once each.
        Collection<?> items = sourceTypes instanceof Collection ? (Collection<?>) sourceTypes
                : Arrays.asList(sourceTypes.toString().split(","));
        for (Object item : items) {
            if (!item.toString().trim().isEmpty()) {
                numbers.add(item.toString().trim());
            }
        }
        return numbers;
    }

    /**
     * 项目未处理（未审核）的变更单ID，没有时返回null：一个项目同时只能有一张未处理的变更单
     */
    public static Object getBidChangeObjId(String entityName, String projectField, long projectId) {
        // Any status other than C counts as unprocessed; only one id is returned.
        QFilter filter = new QFilter(projectField, "=", projectId).and("billstatus", "!=", "C");
        DynamicObject row = QueryServiceHelper.queryOne(entityName, "id", filter.toArray());
        return row == null ? null : row.get("id");
    }

    /**
     * 变更单的源单：变更来源为1时为寻源申请（apply），为2时为寻源需求（demand），否则为采购项目（project）；未选时为null
     */
    public static kd.bos.dataentity.entity.DynamicObject getBidChangeObject(kd.bos.entity.datamodel.IDataModel model) {
        String changeSource = PdsCommonUtils.object2String(model.getValue("changesource"), "3");
        // Example: changesource "2" reads the demand field; "3" or any other value reads project.
        String field = "1".equals(changeSource) ? "apply" : "2".equals(changeSource) ? "demand" : "project";
        Object source = model.getValue(field);
        // A missing source, or a value that is not an entity, gives null.
        if (!(source instanceof kd.bos.dataentity.entity.DynamicObject)) {
            return null;
        }
        kd.bos.dataentity.entity.DynamicObject sourceObj = (kd.bos.dataentity.entity.DynamicObject) source;
        // Reloads the source bill from storage by its id and entity type name.
        return kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(sourceObj.getPkValue(), sourceObj.getDataEntityType().getName());
    }
}
