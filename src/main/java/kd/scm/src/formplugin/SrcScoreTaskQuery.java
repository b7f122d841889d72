/*
 * Filter dialog that gathers scoring-task query conditions and returns them to the parent form as
 * a SrcScoreContext. On creation it clears the start date and sets the end date 30 days ahead. It
 * pre-selects a project passed in custom parameters, either as a Long id or as a bill number
 * looked up in src_projectf7. When that project resolves, it confirms at once without user input.
 * The "confirm" operation validates the date range before calling confirm. The F7 lookups for
 * project, package and org are filtered using scorer data from the parent view.
 */
package kd.scm.src.formplugin;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsProjectIdUtils;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreFacade;

/**
 * 评分任务查询
 *
 */
public class SrcScoreTaskQuery extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().setValue("datefrom", null);
        // The end date defaults to 30 days after the current server time. The start date is left
        // open.
        getModel().setValue("dateto", SrcDateUtils.getDateByOffsetDay(TimeServiceHelper.now(), 30));
        FormShowParameter showParameter = getView().getFormShowParameter();
        Map<String, Object> customParams = showParameter.getCustomParams();
        if (null == customParams) {
            return;
        }
        // 为空判断
        if (!customParams.containsKey("project")) {
            return;
        }
        Object projectId = customParams.get("project");
        // A Long is taken as the project id. Anything else is treated as a bill number, and if no
        // project matches, the field stays empty.
        if (projectId instanceof Long) {
            getModel().setValue("project", projectId);
        } else {
            // 根据编号搜索
            QFilter[] filters = new QFilter[] { new QFilter("billno", "=", projectId.toString()) };
            DynamicObject project = BusinessDataServiceHelper.loadSingle("src_projectf7", "id", filters);
            if (null != project) {
                getModel().setValue("project", project.getLong("id"));
            }
        }
        // With a project set, the dialog returns its context and closes immediately.
        if (null != getModel().getDataEntity().getDynamicObject("project")) {
            confirm();
        }
    }

    /**
     * The end date is required, and the start date must not be after it. Both messages can
     * accumulate. For example, from the 10th to the 5th fails only the second check, shows the tip
     * and cancels.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            case "confirm":
                // 评估日期校验
                boolean isSucced = true;
                StringBuilder sb = new StringBuilder();
                Date dateFrom = getModel().getDataEntity().getDate("datefrom");
                Date dateTo = getModel().getDataEntity().getDate("dateto");
                if (dateTo == null) {
                    isSucced = false;
                    sb = sb.append(ResManager.loadKDString("“评估日期至”不能为空。", "SrcScoreTaskQuery_0", "scm-src-formplugin", new Object[0]));
                }
                if (dateFrom != null && dateTo != null && dateFrom.after(dateTo)) {
                    isSucced = false;
                    sb = sb.append(ResManager.loadKDString("“评估日期从”不能晚于“评估日期至”。", "SrcScoreTaskQuery_1", "scm-src-formplugin", new Object[0]));
                }

                if (!isSucced) {
                    getView().showTipNotification(sb.toString());
                    args.setCancel(true);
                    return;
                }
                confirm();
                break;
            default:
                break;
        }
    }

    /**
     * 点击确定按钮
     */
    private void confirm() {
        // 返回值
        SrcScoreContext context = SrcScoreFacade.createScoreContext(getView().getParentView());

        // 获取model层
        // 所有属性集合
        DataEntityPropertyCollection propertiesentity = this.getModel().getDataEntity().getDataEntityType()
                .getProperties();
        // Copies every field of the form into the context by property name. Base-data fields
        // become their primary key, or 0L when empty. monthnum must hold a value, because its text
        // is parsed directly.
        for (IDataEntityProperty iDataEntityProperty : propertiesentity) {
            String nameKey = iDataEntityProperty.getName();
            Object object = getModel().getValue(nameKey);
            switch (nameKey) {
                case "datefrom":
                    context.setDateFrom(object == null ? null : (Date) object);
                    break;
                case "dateto":
                    context.setDateTo(object == null ? null : (Date) object);
                    break;
                case "project":
                    context.setProjectId(object == null ? 0L : SrmCommonUtil.getPkValue((DynamicObject) object));
                    break;
                case "package":
                    context.setPackageId(object == null ? 0L : SrmCommonUtil.getPkValue((DynamicObject) object));
                    break;
                case "supplier":
                    context.setSupplierId(object == null ? 0L : SrmCommonUtil.getPkValue((DynamicObject) object));
                    break;
                case "org":
                    context.setPurOrgId(object == null ? 0L : SrmCommonUtil.getPkValue((DynamicObject) object));
                    break;
                case "scorestatus":
                    context.setScoreStatus(object == null ? null : object.toString());
                    break;
                case "billno":
                    context.setBillNo(object == null ? null : object.toString());
                    break;
                case "monthnum":
                    context.setMonthnum(Integer.parseInt(object.toString()));
                    break;
                default:
            }
        }
        // Returns the context before closing, so the parent receives it as this dialog closes.
        getView().returnDataToParent(context);
        getView().close();
    }

    /**
     * Attaches this plugin as the pre-selection listener for each of the three lookups present on
     * the form.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit projectControl = this.getControl("project");
        if (null != projectControl) {
            projectControl.addBeforeF7SelectListener(this);
        }
        BasedataEdit packageControl = this.getControl("package");
        if (null != packageControl) {
            packageControl.addBeforeF7SelectListener(this);
        }
        BasedataEdit orgControl = this.getControl("org");
        if (null != orgControl) {
            orgControl.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Without a parent view no filter is applied, because every filter is derived from it. Package
     * choices are limited to the currently selected project, and org choices to the scorer's
     * purchasing organizations.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String proName = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        IFormView parentView = this.getView().getParentView();
        if (Objects.isNull(parentView)) {
            return;
        }

        switch (proName) {
            case "project":
                // 项目
                QFilter projectFilter = this.getProjectFilter();
                showParameter.getListFilterParameter().setFilter(projectFilter);
                break;
            case "package":
                // 分包
                QFilter pacakgeFilter = new QFilter("project", "=",
                        this.getModel().getDataEntity().getLong("project.id"));
                showParameter.getListFilterParameter().setFilter(pacakgeFilter);
                break;
            case "org":
                // 采购组织
                QFilter purOrgFilter = new QFilter("id", "in", SrcScoreFacade.getScorerPurOrgIds(parentView));
                showParameter.getListFilterParameter().setFilter(purOrgFilter);
                break;
            default:
                break;
        }
    }

    /**
     * 根据权限主项目ID和评分状态查询项目列表
     * 
     * @return 项目F7的filter
     */
    public QFilter getProjectFilter() {
        // Starts from the scorer's project ids and narrows them by score status. Empty status
        // counts as "0". For "0" or "1" the set is intersected with the projects of that status;
        // for example, {1,2,3} with status-0 projects {2,5} leaves {2}. Any other status keeps the
        // full set.
        Set<Long> projectIds = SrcScoreFacade.getScorerProjectIds(this.getView().getParentView());
        String scoreStatus = PdsCommonUtils.object2String(this.getModel().getValue("scorestatus"), "0");
        if ("0".equals(scoreStatus)) {
            // 待评分
            Set<Long> unScoreProjectIds = PdsProjectIdUtils.getAllMyScoreProjectIds("0");
            projectIds.retainAll(unScoreProjectIds);
        } else if ("1".equals(scoreStatus)) {
            // 已评分
            Set<Long> unScoreProjectIds = PdsProjectIdUtils.getAllMyScoreProjectIds("1");
            projectIds.retainAll(unScoreProjectIds);
        }
        return new QFilter("id", "in", projectIds);
    }

}
