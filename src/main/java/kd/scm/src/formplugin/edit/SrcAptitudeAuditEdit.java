/*
 * Drives the aptitude audit bill's edit form. Before binding, a bill still in the SAVE status gets
 * defaults for template, status, business status and the review object (suppliertype), with some
 * fields locked, and the supplier reply items are shown or hidden. The "notify" toolbar item asks
 * for confirmation, and confirmCallBack, keyed by the same "notify" id, then notifies project
 * members. After the aptitudehelper or aptitudeanalyse operations succeed, score assist or score
 * analyse pages open with basetype "4". Closing the score assist page, matched by the
 * "aptitudehelper" action id, refreshes this form.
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
import kd.bos.servicehelper.QueryServiceHelper;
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
 * 资质审查单编辑界面插件
 */
public class SrcAptitudeAuditEdit extends AbstractBillPlugIn {

    //不再提示配置key
    private static String NOT_SHOW_MESSAGE = "notShowMessage";

    @Override
    public void beforeBindData(EventObject eventobject) {
        super.beforeBindData(eventobject);
        // Defaults are written before binding so the form shows them on first display; the
        // supplier reply items are then shown or hidden from the resulting data entity.
        setDefaultValue();
        //单据界面设置供应商项
        SrcAptitudeUtils.showOrHideSupplierReply(this.getView(), this.getModel().getDataEntity());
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
        // A null billstatus is treated as SAVE, so a brand-new bill still gets its defaults; any
        // other status returns with nothing written or locked.
        String billStatus = PdsCommonUtils.object2String(getModel().getValue("billstatus"), BillStatusEnum.SAVE.getVal());
        if (!BillStatusEnum.SAVE.getVal().equals(billStatus)) {
            //非暂存
            return;
        }

        // Tracks whether any default was written, so the bill is marked dirty only when something
        // actually changed.
        boolean isChanged = false;
        if (this.getModel().getValue("template") == null) {
            // Only an empty template is filled, using the default template for the APTITUDEAUDIT
            // business node.
            TemplateUtil.setDefaultTemplate(getModel(), PdsBizNodeEnums.APTITUDEAUDIT.getValue());
            isChanged = true;
        }

        // A null billstatus passed the check above as SAVE, so here it is written as SAVE for
        // real.
        if (StringUtils.isBlank(getModel().getValue("billstatus"))) {
            getModel().setValue("billstatus", BillStatusEnum.SAVE.getVal());
            isChanged = true;
        }

        if (StringUtils.isBlank(getModel().getValue("bizstatus"))) {
            getModel().setValue("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
            isChanged = true;
        }

        //供应商应答资质时：已有资质审查任务则锁定相关字段，否则资质审查对象按供应商设置
        if (SrcAptitudeUtils.isSupplierReplyAptitude(getModel().getDataEntity())) {
            // Looks for any src_aptitudetask row whose project equals this bill's pk.
            QFilter qfilter = new QFilter("project", "=",
                    SrmCommonUtil.getPkValue(getModel().getDataEntity()));
            // With tasks present, the three review fields are locked and nothing is written.
            // Without tasks they are unlocked and suppliertype is set to "2", which counts as a
            // change.
            if (QueryServiceHelper.exists("src_aptitudetask", qfilter.toArray())) {
                this.getView().setEnable(false, new String[]{"suppliertype", "aptitudetype", "aptitudedate"});
            } else {
                this.getView().setEnable(true, new String[]{"suppliertype", "aptitudetype", "aptitudedate"});
                getModel().setValue("suppliertype", "2");
                isChanged = true;
            }
        } else {
            // Reads the ismanualscoretask flag from the pds_flowconfig extension parameters of the
            // bill's srctype, defaulting to false, with this bill's pk as the last argument.
            long sourceFlowId = SrmCommonUtil.getPkValue(getModel().getDataEntity().getDynamicObject("srctype"));
            boolean isManualScoreTask = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                    sourceFlowId, "ismanualscoretask", false, SrmCommonUtil.getPkValue(getModel().getDataEntity())));
            // Either opening by supplier or a manual score task forces suppliertype "3" and locks
            // it; when neither holds, suppliertype is left untouched.
            if (PdsCommonUtils.isOpenBySupplier(getModel().getDataEntity()) || isManualScoreTask) {
                //按供应商开标 人工建任务
                getModel().setValue("suppliertype", "3");
                this.getView().setEnable(false, new String[]{"suppliertype"});
                isChanged = true;
            }
        }
        if (isChanged) {
            // Marks the model dirty so the written defaults count as unsaved changes.
            getModel().setDataChanged(true);
        }

    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();
        long billId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
        switch (key) {
            case "notify":
                this.getView().showConfirm(ResManager.loadKDString("将通知相关人员进行利益关系澄清，是否继续？", "SrcAptitudeAuditEdit_0", "scm-src-formplugin"),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener("notify"));
                // Cancelling stops the item's own action; the real notification waits for the
                // user's answer in confirmCallBack.
                evt.setCancel(true);
                break;
            case "todotask":
                // Opens the src_memberclarify list in a new main tab, filtered to rows whose
                // project is this bill.
                QFilter qFilter = new QFilter("project", "=", billId);
                OpenFormUtils.openListPage(this.getView(), "src_memberclarify", ShowType.MainNewTabPage, null, qFilter, null);
                break;
            default:
                break;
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
        // basetype "4" is put for every operation, but only the two page-opening branches pass the
        // map on.
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("basetype", "4");
        switch (opKey) {
            case "aptitudehelper":
                if (result.isSuccess()) {
                    // A pk of 0 means an unsaved bill, so the score assist page opens without a
                    // project parameter.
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
            case "recalculate":
                // Refreshes whether or not the recalculate operation succeeded, since the result
                // is not checked here.
                this.getView().invokeOperation("refresh");
                break;
            case "exit":
                // The parent view is refreshed before this view closes, so the parent shows any
                // changes made here.
                PdsCommonUtils.refreshParentView(this.getView());
                this.getView().close();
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
                // Cancel, or any answer other than Yes, ends without notifying.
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
