/*
 * Form plugin for the award decision bill. It sets which toolbar items are visible when data
 * binds, sends toolbar clicks and operations to related pages, and checks the decision result
 * before suppliers are notified. beforeBindData decides visibility from the payment configuration,
 * the bill status and the flow configuration. beforeDoOperation handles steps that must run or be
 * cancelled before an operation executes. afterDoOperation reacts to finished operations and
 * prompts win or pre-win notices. Each handler reads fresh values from the model's data entity,
 * and the class keeps no state apart from one constant.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.src.common.calc.analy.SrcAnalyFacade;
import kd.scm.src.common.util.SrcBidAssessUtils;
import kd.scm.src.common.util.SrcNegotiateUtil;
import kd.scm.src.common.util.SrcNoticeSupUtil;

/**
 * 询报价通知供应商
 */
public class SrcDecisionEdit extends PdsBillCompTplEdit {

	/**
	 * Key shared by the operation and the toolbar control whose visibility beforeBindData sets.
	 */
	private static final String OPPARAM_RETURNBOND = "returnbond";
	
	@Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject obj = this.getModel().getDataEntity();
        String billstatus = obj.getString("billstatus");
        long bizId = obj.getLong("id");
        // The payment configuration is looked up by this bill's own id, so a configuration row and
        // its decision bill share a primary key.
        QFilter filter = new QFilter("id", "=", bizId);
        // C020701	不生成付款单
        filter.and("feeway.number", "!=", "C020701");
        // True only if a configuration row exists for this id with a fee way other than C020701.
        boolean isExists = QueryServiceHelper.exists("src_paymanage_cfg", filter.toArray());
        // Both conditions must hold: a bill with status "B" hides the item even when a
        // configuration exists.
        if(isExists && StringUtils.equals("C", billstatus)){
        	this.getView().setVisible(Boolean.TRUE, new String[]{OPPARAM_RETURNBOND});
        }else{
        	this.getView().setVisible(Boolean.FALSE, new String[]{OPPARAM_RETURNBOND});
        }
        
		// The flow configuration extension parameter is keyed by the source type id and defaults
		// to false; a false result hides costdetail, and a true result leaves its visibility to
		// the form.
		long sourceFlowId = this.getModel().getDataEntity().getLong("srctype.id");
        Object isEnableObj = ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
                "isEnableCostDetail", false, this.getModel().getDataEntity().getLong("id"));
        boolean isEnableCostDetail = ExtParameterUtils.convertToBoolen(isEnableObj);
        if (!isEnableCostDetail) {
        	this.getView().setVisible(Boolean.FALSE, new String[]{"costdetail"});
        }
    }
    
    @Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		super.beforeItemClick(evt);
		String key = evt.getItemKey();
		switch (key) {
		case "bar_submit":
			break;
		case "viewnegbill":
			// With no negotiation bill found, the click is cancelled after the message, so its
			// default action never runs.
			DynamicObject negbill = SrcNegotiateUtil.getNegBillObj(this.getModel().getDataEntity(),false);
			if (null != negbill) {
				OpenFormUtil.openBillPage(getView(), "src_negotiatebill", negbill.getPkValue(), BillOperationStatus.EDIT,
						ShowType.MainNewTabPage, null, null);
			} else {
				this.getView().showMessage(ResManager.loadKDString("请先添加议价单。", "SrcDecisionEdit_10", "scm-src-formplugin", new Object[0]));
				evt.setCancel(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		// The event source is cast to AbstractOperate, so every operation routed here must come
		// from an operate object.
		String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		switch (opKey) {
		case "addsupplier":
			addsupplier();
			break;
		case "bidresult":
			SrcBidAssessUtils.openBidAssessResult(getView());
			break;
		case "op_negotiatesum":
			// The bill's primary key serves as the project id, and nothing opens unless it
			// converts to a positive number.
			long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
			if (projectId > 0) {
				QFilter filter = new QFilter("project", "=", projectId);
				OpenFormUtils.openListPage(getView(), "src_negotiatebill", ShowType.MainNewTabPage, null, filter, null);
			}
			break;
			
		case "gather":
			OpenFormUtils.openBillPage(getView(), "src_placeonfile", this.getModel().getDataEntity().getPkValue(),
					BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
            break;
            
		case "noticesup":
			// A failed check cancels the whole operation, so the notice dialog does not open.
			if(!verifyIsDecisionResult()){
				evt.setCancel(true);
				return;
			}
			SrcNoticeSupUtil.showNoticeSup(this.getModel().getDataEntity(), getView(), PdsLettersTypeEnum.WIN);
			break;
			
		case "prenoticesup":
			if(!verifyIsDecisionResult()){
				evt.setCancel(true);
				return;
			}
			SrcNoticeSupUtil.showNoticeSup(this.getModel().getDataEntity(), getView(), PdsLettersTypeEnum.PREWIN);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Opens the add-supplier page as a modal and passes the bill's primary key as both project and
	 * billid with turns fixed at "1"; its close callback comes back to this plugin under the id
	 * "addsupplier".
	 */
	private void addsupplier() {
		Map<String, Object> paramMap = new HashMap<>(4);
		paramMap.put("entityname", this.getView().getEntityId());
		paramMap.put("project", SrmCommonUtil.getPkValue(this.getModel().getDataEntity()));
		paramMap.put("billid", SrmCommonUtil.getPkValue(this.getModel().getDataEntity()));
		paramMap.put("turns", "1");
		OpenFormUtils.openDynamicPage(getView(), "src_addsupplier", ShowType.Modal, paramMap,
				new CloseCallBack(this, "addsupplier"));
	}

	/**
	 * Returns true at once when the decision result is not enabled. Otherwise it reads the
	 * src_decision_result row that has this bill's id and shows a tip on each rejection.
	 */
	private boolean verifyIsDecisionResult() {
		// 仅在启用决议结果时, 通知供应商校验;
		boolean isdecisionresult = this.getModel().getDataEntity().getBoolean("isdecisionresult");
		if(!isdecisionresult){
			return true;
		}
		
		QFilter qfilters = new QFilter("id", "=", this.getModel().getDataEntity().getPkValue());
		DynamicObject resultObj = QueryServiceHelper.queryOne("src_decision_result",
				"resultstatus,istemppush,tempreason", qfilters.toArray());
		// A missing result row gets the same pending-review message as a pending status.
		if (resultObj == null) {
			getView().showTipNotification(ResManager.loadKDString("该项目的决议状态为待评审,须设置为临时下推并填写临时下推原因, 否则不允许通知供应商。",
					"SrcDecisionEdit_13", "scm-src-formplugin", new Object[0]));
			return false;
		}

		// Statuses B and D pass. Any other status passes only if it is marked as a temporary push
		// and has a non-empty reason. For example, "C" with istemppush true and a reason returns
		// true, while "C" without a reason gets the not-passed message and "A" gets the
		// pending-review message.
		if(!"B".equals(resultObj.getString("resultstatus")) && !"D".equals(resultObj.getString("resultstatus"))) {
			if(resultObj.getBoolean("istemppush") && !StringUtils.isEmpty(resultObj.getString("tempreason"))) {
				return true;
			}
			
			if("C".equals(resultObj.getString("resultstatus"))) {
				getView().showTipNotification(ResManager.loadKDString("该项目的决议状态为不通过, 不允许通知供应商。",
						"SrcDecisionEdit_12", "scm-src-formplugin", new Object[0]));
				return false;
			}
			getView().showTipNotification(ResManager.loadKDString("该项目的决议状态为待评审,须设置为临时下推并填写临时下推原因, 否则不允许通知供应商。",
					"SrcDecisionEdit_13", "scm-src-formplugin", new Object[0]));
			return false;
		}

		return true;
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String opKey = args.getOperateKey();
		OperationResult result = args.getOperationResult();
		// Computed once from the primary key and shared by the cases that filter by project.
		long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
		switch (opKey) {
		case "calculate":
		case "recalculate":
		case "ratiocalculate":
			// The check runs after the calculation operation has already executed, so it only
			// chooses which message is shown. The refresh below runs in both branches.
			if (!isAllowRatioCalculate(this.getModel().getDataEntity())) {
				this.getView().showTipNotification(ResManager.loadKDString("请先开标或填写份额后，再进行综合计算。",
						"SrcDecisionEdit_14", "scm-src-formplugin", new Object[0]));
			} else {
				result = args.getOperationResult();
				if (result.isSuccess()) {
					this.getView().showSuccessNotification(ResManager.loadKDString("综合计算成功。",
							"SrcDecisionEdit_15", "scm-src-formplugin", new Object[0]));
				}
			}
			this.getView().invokeOperation("refresh");
			break;
		case "returnbond":
			DynamicObject obj = getModel().getDataEntity();
			// Opens the payment bill with the same id as this decision bill, which matches the
			// configuration lookup in beforeBindData.
			OpenFormUtils.openBillPage(getView(), "src_paymanage", obj.getLong("id"), BillOperationStatus.EDIT,
					ShowType.MainNewTabPage, null, null);
			break;
		case "compare":
			QFilter proFilterCompare = new QFilter("project", "=", projectId);
			OpenFormUtils.openListPage(getView(), "src_analysetool", ShowType.MainNewTabPage, SrcAnalyFacade.getFormShowPara(projectId), proFilterCompare, null);
			break;
		case "aptitude":
			OpenFormUtils.openBillPage(getView(), "src_aptitudeaudit", this.getModel().getDataEntity().getPkValue(),
					BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
			break;
		case "querynotice":
			QFilter projectFilter = new QFilter("srcbillid", "=", projectId);
			OpenFormUtils.openListPage(getView(), "sou_notice", ShowType.MainNewTabPage, null, projectFilter, null);
			break;
		case "answer":
			PdsQuestionFacade.openQuestionList(getView(), this.getModel(), "src_question", true);
			break;
		case "costdetail":
			QFilter proFilter = new QFilter("project", "=", projectId);
			OpenFormUtils.openListPage(getView(), "src_costdetailentryanaly", ShowType.MainNewTabPage,
					SrcAnalyFacade.getFormShowPara(projectId), proFilter, null);
			break;
		case "submit":
			// Submit decides on isneedinvite2, while audit below decides on isneedinvite. Only the
			// value "2" suppresses the prompt, so any other value, including empty, sends the user
			// to the pre-win notice.
			if (null != result && result.isSuccess()) {
				// 是否需要通知供应商
				if (!"2".equals(this.getModel().getDataEntity().getString("isneedinvite2"))) {
					String message = ResManager.loadKDString("定标提交成功，请及时发送预中标通知给供应商。", "SrcDecisionEdit_16",
							"scm-src-formplugin", new Object[0]);
					SrcNoticeSupUtil.notifySupplier(getView(), this.getModel().getDataEntity(), opKey,
							PdsLettersTypeEnum.PREWIN, message);
				}
			}
			break;
		case "audit":
			result = args.getOperationResult();
			if (null != result && result.isSuccess()) {
				// 是否需要通知供应商
				if (!"2".equals(this.getModel().getDataEntity().getString("isneedinvite"))) {
					String message = ResManager.loadKDString("定标审核成功，请及时发送中标通知给供应商。",
							"SrcDecisionEdit_17", "scm-src-formplugin", new Object[0]);
					SrcNoticeSupUtil.notifySupplier(getView(), this.getModel().getDataEntity(), opKey,
							PdsLettersTypeEnum.WIN, message);
				}
			}
			break;
		default:
			break;
		}
	}
	
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Submit runs again only when the message box with callback id "callbackid" is closed with
        // Yes; any other box or answer is ignored.
        if (StringUtils.equals("callbackid", messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.getView().invokeOperation("submit");
        }
    }

	/**
	 * isAllowRatioCalculate:是否允许计算综合份额<br>
	 * 
	 * @param billObj
	 * @return 
	 */
	private boolean isAllowRatioCalculate(DynamicObject billObj) {
		// 如果是方案比选,直接返回true
		if (isSchemeAward(billObj)) {
			// Scheme comparison bills skip the quote check and are always allowed to calculate.
			return true;
		}
		// One purchase list row for this project that is in the opened status and has a share
		// greater than 0 is enough to allow the calculation.
		QFilter qfilters = new QFilter("project", "=", SrmCommonUtil.getPkValue(billObj));
		qfilters.and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
		qfilters.and("orderratio", ">", 0);
		if (QueryServiceHelper.exists("src_purlistf7", qfilters.toArray())) {
			return true;
		}
		return false;

	}

	/**
	 * isSchemeAward:是否为方案比选<br>
	 * 
	 * @param billObj
	 * @return boolean
	 */
	private boolean isSchemeAward(DynamicObject billObj) {
		// The source type number is compared with the two scheme-award values, so a null or
		// unknown number returns false.
		String sourceType = billObj.getString("sourcetype.number");
		// 方案比选、方案比选导入
		Set<String> sourceTypeSet = PdsCommonUtils.buildSet(SourceTypeEnums.SCHEME_AWARD.getValue(),
				SourceTypeEnums.SCHEME_AWARD2.getValue());
		if (sourceTypeSet.contains(sourceType)) {
			return true;
		}
		return false;
	}

}
