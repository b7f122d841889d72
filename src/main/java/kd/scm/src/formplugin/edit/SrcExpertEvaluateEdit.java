/*
 * Form plugin for an evaluation bill. On bind it fills a default template and a save status, and
 * on save or submit it assigns a bill number before the operation runs. After an operation it
 * refreshes the view, opens the helper page or the analysis list, deletes evaluation tasks, or
 * sends result messages. It also keeps datefrom and dateto consistent with the month count of the
 * chosen period, using the isChanging field to ignore the change events its own writes raise.
 */
package kd.scm.src.formplugin.edit;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcEvaluateUtils;

public class SrcExpertEvaluateEdit extends AbstractBillPlugIn {

    /**
     * Re-entry guard for calculateDate, which writes dateto or datefrom through setValue and so
     * triggers propertyChanged again; while the flag is true, the nested call returns at once
     * instead of recomputing the field it started from.
     */
    private boolean isChanging = false;

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before binding so the filled-in template and status are already in the model when
        // the form first renders.
        setDefaultValue();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        SrcEvaluateUtils.setPushButtonVisible(this.getView());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
                PdsCommonUtils.setBillNo(getView().getEntityId(), this.getModel().getDataEntity());
                break;
            default:break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String key = evt.getProperty().getName();
        switch (key) {
            case "period":
            case "datefrom":
            case "dateto":
                calculateDate(evt);
                break;
            default:
                break;
        }
    }

    private void setDefaultValue() {
        // Records whether any default was written, so the model is flagged as modified only when
        // something actually changed.
        boolean isChanged = false;

        if (this.getModel().getValue("template") == null) {
            TemplateUtil.setDefaultTemplate(this.getModel(), PdsBizNodeEnums.EVALUATE.getValue());
            isChanged = true;
        }

        if (StringUtils.isBlank(this.getModel().getValue("billstatus"))) {
            this.getModel().setValue("billstatus",BillStatusEnum.SAVE.getVal());
            isChanged = true;
        }

        if (isChanged) {
            // Flags the model as modified so the filled defaults count as unsaved changes rather
            // than loaded data.
            this.getModel().setDataChanged(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // Primary key of the bill being edited, as a long; it is added as the project parameter or
        // filter below only when it is positive.
        long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
        Map<String, Object> paramMap = new HashMap<>(4);
        // The same map goes to both the helper page and the analysis list, and the project entry
        // is added only in the helper branch.
        paramMap.put("basetype", "8");
        switch (opKey) {
            case "save":
                SrcEvaluateUtils.setPushButtonVisible(getView());
                break;
            case "pushevaluate":
                if (null != result && result.isSuccess()) {
                    // Pushes tasks with an empty list, then refreshes so the form shows the state
                    // written by the push.
                    SrcEvaluateUtils.pushEvaluateTask(getView(), Collections.emptyList());
                    this.getView().invokeOperation("refresh");
                }
                break;
            case "unpushevaluate":
                if (null != result && result.isSuccess()) {
                    SrcEvaluateUtils.unPushEvaluateTask(getView());
                    this.getView().invokeOperation("refresh");
                }
                break;
            case "evaluatehelper":
                if (result.isSuccess()) {
                    if (projectId > 0) {
                        paramMap.put("project", projectId);
                    }
                    // The close callback id "scorehelper" is matched in closedCallBack, which
                    // refreshes this form when the helper tab closes.
                    OpenFormUtils.openDynamicPage(getView(), "src_evaluateassist", ShowType.MainNewTabPage, paramMap, new CloseCallBack(this, "scorehelper"));
                }
                break;
            case "evaluateanalyse":
                if (result.isSuccess()) {
                    if (projectId > 0) {
                        // With a positive key the list is limited to rows whose project equals it;
                        // otherwise the list opens unfiltered.
                        QFilter qFilter = new QFilter("project", "=", projectId);
                        OpenFormUtils.openListPage(getView(), "src_evaluateanalyse", ShowType.MainNewTabPage, paramMap, qFilter, null);
                    } else {
                        OpenFormUtils.openListPage(getView(), "src_evaluateanalyse", ShowType.MainNewTabPage, paramMap, null, null);
                    }
                }
                break;
            case "delete":
                SrcEvaluateUtils.deleteEvaluateTask(getView());
                break;
            case "audit":
                if (null == result || !result.isSuccess()) {
                    break;
                }
                // 审核后发送评标结果消息
                long billId = getView().getModel().getDataEntity().getLong("id");
                // Loads only the id and scoretask fields of every src_evaluateresultf7 record
                // whose billid is this bill's id; if none match, the operation gets an empty
                // array.
                DynamicObject[] cols = BusinessDataServiceHelper.load("src_evaluateresultf7", "id,scoretask", new QFilter("billid", "=", Long.valueOf(billId)).toArray());
                // Options are passed as strings: isStrict is "false" and ishasright is "true" for
                // the evaluateresultsendmsg operation.
                OperateOption option = OperateOption.create();
                option.setVariableValue("isStrict", String.valueOf(false));
                option.setVariableValue("ishasright", String.valueOf(true));
                OperationServiceHelper.executeOperate("evaluateresultsendmsg", "src_evaluateresultf7", cols, option);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "scorehelper":
                // Reloads the bill after the helper tab closes so changes made there become
                // visible.
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    /**
     * Derives one end of the range from the other and the month count. dateto is
     * addMonth(datefrom, months) minus one day, and datefrom is addMonth(dateto, -months) plus one
     * day. For example, with 6 months and a start on the 1st, the end is the day before the 1st
     * six months later.
     */
    public void calculateDate(PropertyChangedArgs evt) {
        if (isChanging) {
            return;
        }
        // A blank period value, or a period of zero months, leaves both dates untouched. A
        // non-numeric value makes parseInt throw before the flag is set, so the flag is not left
        // stuck.
        Object valueObj = this.getModel().getDataEntity().get("period.paramvalue");
        if(StringUtils.isBlank(valueObj)) {
            return;
        }
        int months = Integer.parseInt(valueObj.toString());
        if (months == 0) {
            return;
        }
        isChanging = true;
        switch (evt.getProperty().getName()) {
            case "datefrom":
                if (null != this.getModel().getDataEntity().getDate("datefrom")) {
                    Date dateTo = DateUtil.addMonth(this.getModel().getDataEntity().getDate("datefrom"), months);
                    this.getModel().setValue("dateto", DateUtil.addDays(dateTo, -1));
                }
                break;
            case "dateto":
                if (null != this.getModel().getDataEntity().getDate("dateto")) {
                    Date dateFrom = DateUtil.addMonth(this.getModel().getDataEntity().getDate("dateto"), -months);
                    this.getModel().setValue("datefrom", DateUtil.addDays(dateFrom, 1));
                }
                break;
            // A period change anchors on datefrom when it is filled and falls back to dateto only
            // when the start is empty.
            case "period":
                if (null != this.getModel().getDataEntity().getDate("datefrom")) {
                    Date dateTo = DateUtil.addMonth(this.getModel().getDataEntity().getDate("datefrom"), months);
                    this.getModel().setValue("dateto", DateUtil.addDays(dateTo, -1));
                } else if (null != this.getModel().getDataEntity().getDate("dateto")) {
                    Date dateFrom = DateUtil.addMonth(this.getModel().getDataEntity().getDate("dateto"), -months);
                    this.getModel().setValue("datefrom", DateUtil.addDays(dateFrom, 1));
                }
                break;
            default:break;
        }

        // Cleared so that later edits by the user recompute the range again.
        isChanging = false;
    }
}
