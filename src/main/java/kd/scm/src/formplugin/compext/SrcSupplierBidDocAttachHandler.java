/*
 * Loads supplier bid document rows that have an attachment from src_biddoctplf7 into entryentity
 * through TemplateUtil. When the context carries component keys, the filter is built directly from
 * the project, the open-control flag and those file types. Otherwise getBidDocFilter starts from
 * an extension-supplied or default filter. It then narrows that filter by the calling entity, the
 * scorer's packages and the parallel-opening state of the related bill.
 */
package kd.scm.src.formplugin.compext;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.BidDocTypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidAssessUtils;
import kd.scm.src.common.util.SrcComponentUtil;

/**
 * 供应商文档附件加载
 *
 */
public class SrcSupplierBidDocAttachHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        loadBidDocAttach(context);
    }

    private void loadBidDocAttach(ExtPluginContext context) {
        // Pull mode is chosen when the key list is non-empty, and the keys are matched against
        // packfiletype.
        boolean isPull = (null != context.getCompKeys() && (context.getCompKeys().size() > 0));
        QFilter bidDocFilter = null;
        if (isPull) {
            bidDocFilter = new QFilter("project", "=", context.getProjectId());
            bidDocFilter.and("supplier", ">", 0L);
            if (null != context.getExtFilterObj()) {
                // isopencontrol "1" restricts rows to status C and "0" restricts them to B; any
                // other value adds no status condition.
                String status = context.getExtFilterObj().getString("isopencontrol");
                if ("1".equals(status)) {
                    bidDocFilter.and("entrystatus", "=", "C");
                } else if ("0".equals(status)) {
                    bidDocFilter.and("entrystatus", "=", "B");
                }
            }
            bidDocFilter.and("packfiletype", "in", context.getCompKeys());
        } else {
            bidDocFilter = getBidDocFilter(context);
        }
        bidDocFilter.and("bidattach.fbasedataid", ">", 0L);
        // The sort order comes from the setting named "orderby003".
        String orderBy = PdsOrderByUtils.getOrderByString("orderby003");
        TemplateUtil.loadCompEntryData(context.getView(), "src_biddoctplf7", bidDocFilter, context.getExcludedFields(),
                "entryentity", orderBy, false);
    }

    /**
     * The filter is narrowed in three steps: document type by entity, then package by scorer, then
     * the business or technical split by the related bill.
     */
    private QFilter getBidDocFilter(ExtPluginContext context) {
        QFilter bidDocFilter = getBaseBidDocFilter(context);
        // 评审材料拉取附件，过滤技术标和商务标
        Object baseTypeObj = PdsCommonUtils.getCustomParamValue(context.getView().getParentView(), "basetype");
        // Aptitude audits, or a parent basetype containing "4", see only pre-qualification and
        // enrolment files.
        if ("src_aptitudeaudit".equals(context.getEntityId()) || PdsCommonUtils.isEqualOrContain(baseTypeObj, "4")) {
            /*
             * 1资格预审时，获取预审文件 2报名时，获取报名文件
             */
            QFilter typeFilter = new QFilter("packfiletype", "=", BidDocTypeEnums.APT_DOC.getValue());
            typeFilter.or("packfiletype", "=", BidDocTypeEnums.ENROLL_DOC.getValue());
            bidDocFilter.and(typeFilter);
        } else if (StringUtils.equals(context.getEntityId(), "src_scorertask")) {
            // 管理方式为2时，只取当前用户评分任务中的标包
            String manageType = SrcComponentUtil.getManagetype(context.getView());
            // Management type "2" limits the documents to packages in the current user's scoring
            // tasks.
            if ("2".equals(manageType)) {
                bidDocFilter = bidDocFilter.and("package.id", "in", getPackageSet());
            }
        }

        // The parallel-opening checks use the parent view's bill unless the parent is the scoring
        // assistant. In that case a comparison bill (basetype "2") or a bid assessment bill is
        // loaded, using the view's project parameter as its id.
        DynamicObject billObj = context.getView().getParentView().getModel().getDataEntity();
        if ("src_scoreassist".equals(context.getView().getParentView().getEntityId())) {

            // 评分助手：按基础类型加载评标或比价单据
            String entityName = "src_bidassess";
            if (PdsCommonUtils.isEqualOrContain(baseTypeObj, "2")) {
                entityName = "src_compare";
            }
            // 找出关联的项目Id
            long projectId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(context.getView(), "project"));
            billObj = BusinessDataServiceHelper.loadSingle(entityName, "opentype,projectf7",
                    new QFilter[]{new QFilter("id", "=", projectId)});
        }
        // 并行开技术标
        if (SrcBidAssessUtils.isParallelOpenTec(billObj)) {
            // 商务标不拉
            bidDocFilter.and("packfiletype", "!=", BidDocTypeEnums.BIZ_DOC.getValue());
        } else if (SrcBidAssessUtils.isParallelOpenBiz(billObj)) {
            // 技术标不拉
            bidDocFilter.and("packfiletype", "=", BidDocTypeEnums.BIZ_DOC.getValue());
        } else if (SrcBidAssessUtils.isNeedIndexTypeControl(billObj)) {
            if ("src_bidassess".equals(billObj.getDataEntityType().getName())) {
                // 如果在技术标，商务标不拉
                bidDocFilter.and("packfiletype", "!=", BidDocTypeEnums.BIZ_DOC.getValue());
            } else if ("src_compare".equals(billObj.getDataEntityType().getName())) {
                // 比价环节只拉商务标
                bidDocFilter.and("packfiletype", "=", BidDocTypeEnums.BIZ_DOC.getValue());
            }
        }
        return bidDocFilter;
    }

    /**
     * Returns the packages from scoring tasks where the current user is the scorer or the task
     * creator, leaving out tasks in business status "E".
     */
    private Set<Long> getPackageSet() {
        QFilter qFilter = new QFilter("scorer", "=", RequestContext.get().getCurrUserId())
                .or("billid.creator", "=", RequestContext.get().getCurrUserId());
        qFilter.and("billid.bizstatus", "!=", "E");
        DynamicObjectCollection rows = QueryServiceHelper.query("src_scoretask_scorerf7",
                "package.id", new QFilter[]{qFilter});
        return rows.stream().map(row -> row.getLong("package.id")).collect(Collectors.toSet());
    }

    /**
     * Runs the extension registered under SrcSupplierBidDocFilterHandler's simple name; filters it
     * leaves on the context are used as they are, otherwise the filter is the project plus entry
     * status C.
     */
    private QFilter getBaseBidDocFilter(ExtPluginContext context) {
        // 执行扩展
        ExtPluginFactory.executeExtplugin(SrcSupplierBidDocFilterHandler.class.getSimpleName(), context, true);
        if (null != context.getQfilters()) {
            return context.getQfilters();
        }
        QFilter bidDocFilter = new QFilter("project", "=", context.getProjectId());
        bidDocFilter.and("entrystatus", "=", "C");
        return bidDocFilter;
    }
}
