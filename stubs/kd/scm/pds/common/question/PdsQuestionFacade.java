// Replacement of the sourcing platform module's question-and-answer facade.
package kd.scm.pds.common.question;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.list.ListShowParameter;
import org.apache.commons.lang3.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.OpenFormUtils;

public class PdsQuestionFacade {

    /**
     * Opens the list of questions (entity given); from a bill (model given), those of its project.
     * isPurchaser says the list is opened on the purchaser's side.
     */
    public static void openQuestionList(IFormView view, IDataModel model, String entityName, boolean isPurchaser) {
        Map<String, Object> params = new HashMap<>();
        params.put("ispurchaser", isPurchaser);
        QFilter filter = model == null ? null : new QFilter("project", "=", model.getDataEntity().getPkValue());
        OpenFormUtils.openListPage(view, entityName, ShowType.MainNewTabPage, params, filter, null);
    }

    /**
     * Whether the questions selected (paramMap "billid") may be replied to: exactly one, still
     * unreplied (isreply), of the entity given.
     */
    public static PdsQuestionContext replySelectVerify(String entityName, Map<String, Object> paramMap) {
        PdsQuestionContext context = new PdsQuestionContext();
        List<?> billIds = (List<?>) paramMap.get("billid");
        if (billIds == null || billIds.size() != 1) {
            context.fail(ResManager.loadKDString("请选择一条疑问进行回复。", "PdsQuestionFacade_0", "scm-pds-common"));
            return context;
        }
        DynamicObject question = QueryServiceHelper.queryOne(entityName, "billno,isreply",
                new QFilter("id", "=", billIds.get(0)).toArray());
        if (question == null) {
            context.fail(ResManager.loadKDString("疑问不存在或已删除。", "PdsQuestionFacade_1", "scm-pds-common"));
        } else if (question.getBoolean("isreply")) {
            context.fail(String.format(ResManager.loadKDString("疑问%1$s已回复，不能重复回复。", "PdsQuestionFacade_2",
                    "scm-pds-common"), question.getString("billno")));
        }
        return context;
    }

    /** Buttons by the question's status: submit while saved, unsubmit and audit once submitted, unaudit or unreply once audited. */
    public static void setQuestionButtonVisible(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        String status = bill.getString("billstatus");
        boolean replied = bill.getBoolean("isreply");
        view.setVisible("A".equals(status) || status == null, "submit");
        view.setVisible("B".equals(status), "unsubmit", "audit");
        view.setVisible("C".equals(status) && !replied, "unaudit");
        view.setVisible("C".equals(status) && replied, "unreply");
    }

    /** A new query takes the project it is raised on (custom parameter "project"); the package shows for a project by package. */
    public static void queryPageInit(IFormView view) {
        Object projectId = view.getFormShowParameter().getCustomParam("project");
        if (view.getModel().getValue("project") == null && projectId != null) {
            view.getModel().setValue("project", projectId);
        }
        setPackageVisible(view);
    }

    /** Projects: audited ones; packages and suppliers: those of the project chosen (which comes first). */
    public static void queryFilter(IFormView view, BeforeF7SelectEvent evt) {
        if ("project".equals(evt.getProperty().getName())) {
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().setFilter(new QFilter("billstatus", "=", "C"));
        } else {
            replyFilter(view, evt);
        }
    }

    /** Another project clears the package and the suppliers chosen for the former one. */
    public static void queryPrgChg(IFormView view, PropertyChangedArgs evt) {
        if ("project".equals(evt.getProperty().getName())) {
            view.getModel().setValue("package", null);
            view.getModel().setValue("supplierscope", null);
            setPackageVisible(view);
        }
    }

    /** A query is saved only with its project, and with its package where the project is by package. */
    public static void queryHandle(IFormView view, BeforeDoOperationEventArgs evt) {
        DynamicObject bill = view.getModel().getDataEntity();
        DynamicObject project = bill.getDynamicObject("project");
        String error = null;
        if (project == null) {
            error = ResManager.loadKDString("请先选择项目。", "PdsQuestionFacade_3", "scm-pds-common");
        } else if (project.getBoolean("ismultipackage") && bill.getDynamicObject("package") == null) {
            error = ResManager.loadKDString("多标段项目请选择标段。", "PdsQuestionFacade_4", "scm-pds-common");
        }
        if (error != null) {
            evt.setCancel(true);
            view.showErrorNotification(error);
        }
    }

    /** A clarification the purchaser raises opens, filters, changes and saves as a query does. */
    public static void clarifyPageInit(IFormView view) {
        queryPageInit(view);
    }

    public static void clarifyFilter(IFormView view, BeforeF7SelectEvent evt) {
        queryFilter(view, evt);
    }

    public static void clarifyPrgChg(IFormView view, PropertyChangedArgs evt) {
        queryPrgChg(view, evt);
    }

    public static void clarifyHandle(IFormView view, BeforeDoOperationEventArgs evt) {
        queryHandle(view, evt);
    }

    /** A bill saved is audited at once: no approval is needed for it. */
    public static void auditAfterSave(IFormView view, AfterDoOperationEventArgs args) {
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            view.invokeOperation("audit");
        }
    }

    /** The question replied to stays as raised: only the reply may be edited. */
    public static void replyPageInit(IFormView view) {
        view.setEnable(Boolean.FALSE, "project", "package", "supplierscope");
        setPackageVisible(view);
    }

    /** A reply needs its text; it marks the question replied, with the time. */
    public static void replyBeforeSave(IFormView view, BeforeDoOperationEventArgs evt) {
        if (StringUtils.isBlank(view.getModel().getDataEntity().getString("replycontent"))) {
            evt.setCancel(true);
            view.showErrorNotification(ResManager.loadKDString("请填写回复内容。", "PdsQuestionFacade_5", "scm-pds-common"));
            return;
        }
        view.getModel().setValue("isreply", Boolean.TRUE);
        view.getModel().setValue("replytime", kd.bos.servicehelper.TimeServiceHelper.now());
    }

    /** Once the reply is saved the question list behind it shows it. */
    public static void replyAfterSave(IFormView view, AfterDoOperationEventArgs args) {
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            kd.scm.pds.common.util.PdsCommonUtils.refreshParentView(view);
        }
    }

    /** Packages and suppliers are those of the bill's project (suppliers: invited to it, to the package chosen if any). */
    public static void replyFilter(IFormView view, BeforeF7SelectEvent evt) {
        DynamicObject bill = view.getModel().getDataEntity();
        long projectId = bill.getLong("project.id");
        if (projectId == 0) {
            view.showTipNotification(ResManager.loadKDString("请先选择项目。", "PdsQuestionFacade_3", "scm-pds-common"));
            evt.setCancel(true);
            return;
        }
        QFilter filter;
        if ("package".equals(evt.getProperty().getName())) {
            filter = new QFilter("project", "=", projectId);
        } else {
            QFilter invited = new QFilter("billid", "=", projectId);
            if (bill.getLong("package.id") > 0) {
                invited.and("package", "=", bill.getLong("package.id"));
            }
            java.util.Set<Long> supplierIds = new java.util.HashSet<>();
            QueryServiceHelper.query("src_supplierinvite", "supplier.id", invited.toArray())
                    .forEach(row -> supplierIds.add(row.getLong("supplier.id")));
            filter = new QFilter("id", "in", supplierIds);
        }
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().setFilter(filter);
    }

    private static void setPackageVisible(IFormView view) {
        DynamicObject project = view.getModel().getDataEntity().getDynamicObject("project");
        view.setVisible(project != null && project.getBoolean("ismultipackage"), "package");
    }
}
