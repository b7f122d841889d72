/*
 * Drives the second aptitude audit bill's edit form. Before binding, a bill still in the SAVE
 * status gets a template for the APTITUDEAUDIT2 node, SAVE and processing statuses, and
 * suppliertype "3" with the field locked when opening is by supplier or score tasks are manual.
 * The "notify" toolbar item asks for confirmation, and confirmCallBack, keyed by the same "notify"
 * id, then notifies project members. Successful aptitudehelper or aptitudeanalyse operations open
 * score assist or score analyse pages with basetype "7". The opening and recalculation operations,
 * and closing score assist, refresh the form.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcClarifyUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcAptitudeUtils;
import kd.scm.src.common.util.SrcBidAssessUtils;

/**
 * 资质审查单2编辑界面插件
 */
public class SrcAptitudeAuditEdit2 extends AbstractBillPlugIn {

    //不再提示配置key
    private static String NOT_SHOW_MESSAGE = "notShowMessage";

    @Override
    public void beforeBindData(EventObject eventobject) {
        super.beforeBindData(eventobject);
        // Defaults are written before binding so the form shows them on first display.
        setDefaultValue();
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();
        long billId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
        switch (key) {
            case "notify":
                this.getView().showConfirm(ResManager.loadKDString("将通知相关人员进行利益关系澄清，是否继续？", "SrcAptitudeAuditEdit2_0", "scm-src-formplugin"),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener("notify"));
                // Cancelling stops the item's own action; the notification itself runs in
                // confirmCallBack once the user answers.
                evt.setCancel(true);
                break;
            case "todotask":
                QFilter qFilter = new QFilter("project", "=", billId);
                // Opens the src_memberclarify list in a new main tab, filtered to rows whose
                // project is this bill.
                OpenFormUtils.openListPage(this.getView(), "src_memberclarify", ShowType.MainNewTabPage, null, qFilter, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "suppliertype":
                // Runs for each suppliertype change reported to this plugin, handing the view to
                // the score-task helper.
                SrcAptitudeUtils.deleteScoreTask(this.getView());
                break;
            default:
                break;
        }
    }

    /**
     * 设置默认值
     */
    private void setDefaultValue() {
        // A null billstatus is treated as SAVE, so a new bill gets defaults; any other status
        // leaves the form untouched.
        String billStatus = PdsCommonUtils.object2String(getModel().getValue("billstatus"), BillStatusEnum.SAVE.getVal());
        if (!BillStatusEnum.SAVE.getVal().equals(billStatus)) {
            //非暂存
            return;
        }

        // Tracks whether any default was written, so the bill is marked dirty only when needed.
        boolean isChanged = false;
        if (this.getModel().getValue("template") == null) {
            // Only an empty template is filled, from the APTITUDEAUDIT2 business node's default.
            TemplateUtil.setDefaultTemplate(getModel(), PdsBizNodeEnums.APTITUDEAUDIT2.getValue());
            isChanged = true;
        }

        // A null billstatus passed the earlier check as SAVE, so it is written as SAVE here.
        if (StringUtils.isBlank(getModel().getValue("billstatus"))) {
            getModel().setValue("billstatus", BillStatusEnum.SAVE.getVal());
            isChanged = true;
        }

        if (StringUtils.isBlank(getModel().getValue("bizstatus"))) {
            getModel().setValue("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
            isChanged = true;
        }

        // Reads the ismanualscoretask flag from the pds_flowconfig extension parameters of the
        // bill's srctype, defaulting to false.
        long sourceFlowId = SrmCommonUtil.getPkValue(getModel().getDataEntity().getDynamicObject("srctype"));
        boolean isManualScoreTask = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                sourceFlowId, "ismanualscoretask", false, SrmCommonUtil.getPkValue(getModel().getDataEntity())));
        // Either condition forces suppliertype "3" and locks it; when neither holds, suppliertype
        // keeps its value and stays editable.
        if (PdsCommonUtils.isOpenBySupplier(getModel().getDataEntity()) || isManualScoreTask) {
            //按供应商开标 人工建任务
            getModel().setValue("suppliertype", "3");
            this.getView().setEnable(false, new String[]{"suppliertype"});
            isChanged = true;
        }
        if (isChanged) {
            // Marks the model dirty so the written defaults count as unsaved changes.
            getModel().setDataChanged(true);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (opKey) {
            case "bidresult":
                //查看开标结果
                SrcBidAssessUtils.openBidAssessResult(this.getView());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
        Map<String, Object> paramMap = new HashMap<>(4);
        // basetype "7" is put for every operation, but only the two page-opening branches pass the
        // map on.
        paramMap.put("basetype", "7");
        switch (opKey) {
            case "aptitudehelper":
                if (result.isSuccess()) {
                    // A pk of 0 means an unsaved bill, so score assist opens without a project
                    // parameter.
                    if (projectId > 0) {
                        paramMap.put("project", projectId);
                    }
                    // The "aptitudehelper" close callback makes closedCallBack refresh this form
                    // when the page closes.
                    OpenFormUtils.openDynamicPage(this.getView(), "src_scoreassist", ShowType.MainNewTabPage, paramMap, new CloseCallBack(this, "aptitudehelper"));
                }
                break;
            case "aptitudeanalyse":
                if (result.isSuccess()) {
                    if (projectId > 0) {
                        // With a saved bill, the list receives a one-element set of project ids;
                        // otherwise it opens with only basetype.
                        paramMap.put("projectids", PdsCommonUtils.buildSet(new Long[]{projectId}));
                        OpenFormUtils.openListPage(this.getView(), "src_scoreanalyse", ShowType.MainNewTabPage, paramMap, null, null);

                    } else {
                        OpenFormUtils.openListPage(this.getView(), "src_scoreanalyse", ShowType.MainNewTabPage, paramMap, null, null);
                    }
                }
                break;
            case "allopen":
            case "tecopen":
            case "bizopen":
            case "recalculate":
                // Each of these four operations refreshes the form whether or not it succeeded,
                // since no result is checked.
                this.getView().invokeOperation("refresh");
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
            case "aptitudehelper":
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String key = evt.getCallBackId();
        switch (key) {
            case "notify":
                // Any answer other than Yes ends without notifying.
                if (evt.getResult() != MessageBoxResult.Yes) {
                    return;
                }
                long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
                // An unsaved bill has pk 0, so there is no project to notify.
                if (projectId == 0) {
                    return;
                }
                Map<String, Object> notifyMap = SrcClarifyUtils.notifyAllMember(getView(), projectId, "src_project_man");
                // The helper's map carries a "succed" flag and a "message" text. Success shows the
                // message and refreshes the form, while failure shows it only as a tip.
                if ((Boolean) notifyMap.get("succed")) {
                    this.getView().showSuccessNotification(notifyMap.get("message").toString());
                    this.getView().invokeOperation("refresh");
                } else {
                    this.getView().showTipNotification(notifyMap.get("message").toString());
                }

                break;
            default:
                break;
        }
    }
}
