/*
 * Shared helpers for source projects: collecting the templates of a sourcing type's flow nodes,
 * deciding whether the main flow is finished, creating and saving new project bills, and reading
 * flow parameters and open status. The remaining helpers adjust a form from the chosen sourcing
 * type, flow and business type: visibility, managetype combo items and default values. No state is
 * kept between calls except two fixed sets of sourcing type numbers, which drive the open-info
 * visibility and the default open status.
 */
package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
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
            // The list lookup drops repeats while keeping first-seen order, and rows without a
            // template are skipped; for example, nodes with templates A, B, A, none give [A, B].
            if (template != null && !templateIds.contains(template.getPkValue())) {
                templateIds.add(template.getPkValue());
            }
        }
        return templateIds;
    }

    /** 项目是否已完成：主流程各节点都已处理 */
    public static boolean isEnded(DynamicObject projectObj) {
        DynamicObjectCollection nodes = projectObj.getDynamicObjectCollection("entrymainflow");
        // An empty main flow counts as not ended: allMatch alone would return true on an empty
        // stream, so the isEmpty check is what prevents that.
        return !nodes.isEmpty() && nodes.stream().allMatch(node -> SrcBizStatusEnum.HANDLED.getVal().equals(node.getString("flowbizstatus")));
    }

    /**
     * 新建寻源项目（或预立项）单据并保存，返回其ID：寻源方式取编码为sourceType的寻源方式，创建人为当前用户，
     * sourceBillId大于0时记为来源需求（source）。找不到寻源方式时不新建，返回0
     */
    public static long createNewBillId(String entityName, String sourceType, long sourceBillId, boolean isPreProject) {
        DynamicObject sourceTypeObj = QueryServiceHelper.queryOne("pds_sourcetype", "id",
                new QFilter("number", "=", sourceType).toArray());
        // An unknown sourcing type number creates nothing, so callers must read 0 as "no bill".
        if (sourceTypeObj == null) {
            return 0L;
        }
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entityName);
        // queryOne returned only the id column, so the full sourcing type object is loaded here
        // before it is set on the bill.
        bill.set("sourcetype", BusinessDataServiceHelper.loadSingle(sourceTypeObj.getLong("id"), "pds_sourcetype"));
        bill.set("creator", BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user"));
        bill.set("billstatus", "A");
        bill.set("ispreproject", isPreProject);
        // Only a positive id links a demand; 0 or a negative id leaves source empty.
        if (sourceBillId > 0) {
            bill.set("source", BusinessDataServiceHelper.loadSingle(sourceBillId, "src_demand"));
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        // The id is read only after the save.
        return bill.getLong("id");
    }

    /** 供应商范围的选择（按标的供应商isitemsupplier、按寻源供应商issourcesupplier）在选了寻源方式后才显示 */
    public static void setSupplierVisible(DynamicObject sourceType, IFormView view) {
        view.setVisible(sourceType != null, "isitemsupplier", "issourcesupplier");
    }

    /** 单一来源类寻源方式：只有一家供应商 */
    private static final java.util.Set<String> SOLE_SOURCE_TYPES = kd.scm.pds.common.util.PdsCommonUtils.buildSet(
            kd.scm.pds.common.enums.SourceTypeEnums.NEGOTIATE_SOLE.getValue(), kd.scm.pds.common.enums.SourceTypeEnums.NEGOTIATE_SOLE2.getValue(),
            kd.scm.pds.common.enums.SourceTypeEnums.DIRECT_PUR.getValue());

    /** 不经开标的寻源方式：确认价格、录入价格、网上采购 */
    private static final java.util.Set<String> NO_BID_SOURCE_TYPES = kd.scm.pds.common.util.PdsCommonUtils.buildSet(
            kd.scm.pds.common.enums.SourceTypeEnums.CONFIRM_PRICE.getValue(), kd.scm.pds.common.enums.SourceTypeEnums.INPUT_PRICE.getValue(),
            kd.scm.pds.common.enums.SourceTypeEnums.NET_PUR.getValue());

    /**
     * 管理方式下拉项按寻源流程过滤：流程规定了管理方式（managetype）时只能选它，否则可选全部
     */
    public static void getManageTypeComboByTenderType(DynamicObject billObj, IFormView view) {
        java.util.Map<String, String> items = kd.bos.standin.Store.comboItems(view.getEntityId(), "managetype");
        DynamicObject srcType = billObj.getDynamicObject("srctype");
        String fixed = srcType == null ? null : srcType.getString("managetype");
        List<kd.bos.form.field.ComboItem> comboItems = new ArrayList<>();
        items.forEach((value, caption) -> {
            // A flow with a null or empty managetype places no limit; a flow that fixes a value
            // keeps only the item with that value, so a value matching no item leaves the list
            // empty.
            if (fixed == null || fixed.isEmpty() || fixed.equals(value)) {
                comboItems.add(new kd.bos.form.field.ComboItem(new kd.bos.dataentity.entity.LocaleString(caption), value));
            }
        });
        kd.bos.form.field.ComboEdit combo = view.getControl("managetype");
        // The combo is left unchanged when the control is absent or the entity has no managetype
        // items at all.
        if (combo != null && !items.isEmpty()) {
            combo.setComboItems(comboItems);
        }
    }

    /** 不经开标的寻源方式隐藏开标信息 */
    public static void setBaseInfoVisible(DynamicObject sourceType, IFormView view) {
        // A null sourcing type is treated as one that opens bids, so the open fields stay visible.
        boolean noBid = sourceType != null && NO_BID_SOURCE_TYPES.contains(sourceType.getString("number"));
        view.setVisible(!noBid, "opentype", "opendate", "openscheme");
    }

    /** 业务类型为空时取默认业务类型（isdefault） */
    public static void setBizTypeDefaultValue(kd.bos.entity.datamodel.IDataModel model) {
        // A business type that is already set is never overwritten.
        if (model.getValue("biztype") != null) {
            return;
        }
        // If biztype references no entity, or no default row exists, the field stays empty.
        String entity = kd.bos.standin.Store.refEntity(model.getDataEntityType().getName(), "biztype");
        DynamicObject bizType = entity == null ? null
                : QueryServiceHelper.queryOne(entity, "id", new QFilter("isdefault", "=", Boolean.TRUE).toArray());
        if (bizType != null) {
            model.setValue("biztype", bizType.getLong("id"));
        }
    }

    /** 开标状态默认值：单一来源类寻源方式直接进入议价，其余未开标 */
    public static void setDefaultOpenStatus(kd.bos.entity.datamodel.IDataModel model, String sourceTypeNumber) {
        // For example, a sole-source number gives NEGOTIATE; any other number, including one not
        // listed, gives NOOPEN.
        model.setValue("openstatus", SOLE_SOURCE_TYPES.contains(sourceTypeNumber)
                ? kd.scm.pds.common.enums.BidOpenStatusEnums.NEGOTIATE.getValue() : kd.scm.pds.common.enums.BidOpenStatusEnums.NOOPEN.getValue());
    }

    /** 业务类型变化：寻源流程不适用新业务类型（流程的 biztype 非空且不同）时清空 */
    public static void resetSoureFlow(IFormView view, kd.bos.entity.datamodel.events.PropertyChangedArgs evt) {
        // Only the first change in the event is read.
        DynamicObject bizType = (DynamicObject) evt.getChangeSet()[0].getNewValue();
        DynamicObject srcType = view.getModel().getDataEntity().getDynamicObject("srctype");
        if (srcType == null) {
            return;
        }
        DynamicObject flowBizType = srcType.getDynamicObject("biztype");
        // A flow without its own biztype fits any business type. Clearing the business type to
        // null clears a flow that is bound to one.
        if (flowBizType != null && (bizType == null || !flowBizType.getPkValue().equals(bizType.getPkValue()))) {
            view.getModel().setValue("srctype", null);
        }
    }

    /** 项目寻源流程（srctype，pds_flowconfig）配置的参数值；项目、流程或参数没有时为默认值 */
    public static Object getFlowConfigParam(long projectId, String name, Object defaultValue) {
        DynamicObject projectObj = QueryServiceHelper.queryOne("src_project", "srctype.id", new QFilter("id", "=", projectId).toArray());
        // A missing project or flow passes id 0 to the parameter lookup.
        long srcTypeId = projectObj == null ? 0L : projectObj.getLong("srctype.id");
        return kd.scm.pds.common.util.ExtParameterUtils.getExtParameterValueById("pds_flowconfig", srcTypeId, name, defaultValue,
                projectId);
    }

    /** 项目是否已开标：开标状态（openstatus）不是未开标 */
    public static boolean hasBizOpen(Object projectId) {
        DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
        // A project that cannot be loaded counts as not opened.
        return project != null && !kd.scm.pds.common.enums.BidOpenStatusEnums.NOOPEN.getValue().equals(project.getString("openstatus"));
    }
}
