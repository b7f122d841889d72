/*
 * Drives a dialog that records how a fee payment was handled, such as confirming it, rejecting it,
 * waiving it, refunding it, moving it to balance or carrying it over to performance. The caller
 * opens the dialog with a custom-parameter map. When the dialog is created, that map fills the
 * fields and decides which toolbar item and amount field are visible. When one of the handling
 * operations runs, the amount is checked against the received amount plus the surplus used, and
 * the payment status of the src_payment record named by entryid is checked. The form's values are
 * then written back into that same map, and the map is passed to
 * FeeManageUtils.updatePaymentStatus. After a successful update the parent view is refreshed and
 * the dialog closes itself.
 */
package kd.scm.src.formplugin;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.feemanage.FeeManageUtils;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 款项处理 插件
 */
public class SrcPayMenthandlePlugin extends AbstractFormPlugin {

	/**
	 * Without custom parameters nothing is filled and setControlByOpKey never runs, so every
	 * toolbar item and amount field keeps its designed visibility.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Map<String, Object> dataMap = parameter.getCustomParams();
		if (null == dataMap) {
			return;
		}
		// The operation key passed by the caller picks the single mode the dialog runs in; it is
		// also stored in the model by setDefaultValue.
		String opKey = (String) dataMap.get("opkey");
		
		this.setDefaultValue(dataMap);
		this.setControlByOpKey(opKey);
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// This is the key of the operation being run, which can differ from the opkey parameter;
		// verifyPayStatus checks the parameter's key, not this one.
		String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
		
		// The amount check runs first, so the payment record is loaded only when the amounts pass.
		if (!this.dataVerify(opKey)) {
			args.setCancel(true);
			return;
		}
		
		if (!this.verifyPayStatus()) {
			args.setCancel(true);
			return;
		}
		
		// The six handling keys share one path; any other operation passes through once both
		// checks succeed.
		switch (opKey) {
		case "confirm":
		case "reject":
		case "exempt":
		case "return"://退还
		case "transfer":
		case "carryover":
			FormShowParameter parameter = this.getView().getFormShowParameter();
			Map<String, Object> dataMap = parameter.getCustomParams();
			// Here the operation is not cancelled, but no update is made.
			if (null == dataMap) {
				return;
			}

			String cfmOpinion = this.getModel().getDataEntity().getString("cfmopinion");
			// The tip uses the operation's title from getOpTitle, so the wording names the action
			// being taken.
			if(StringUtils.isEmpty(cfmOpinion)) {
				this.getView().showTipNotification(String.format(ResManager
						.loadKDString("%1$s意见不能为空。", "SrcPayMenthandlePlugin_0", "scm-src-formplugin", new Object[0]), this.getOpTitle(opKey)));
				args.setCancel(true);
				return;
			}
			// The values are added to the map the dialog was opened with, so updatePaymentStatus
			// receives both the caller's keys (such as entryid and opkey) and the handler's input;
			// surplustype is set to "2" for every handling key.
			dataMap.put("cfmopinion", cfmOpinion);
			dataMap.put("cfm", this.getModel().getDataEntity().getLong("cfm.id"));
			dataMap.put("cfmdate", this.getModel().getValue("cfmdate"));
			dataMap.put("returnamount", this.getModel().getValue("returnamount"));
			dataMap.put("transferamount", this.getModel().getValue("transferamount"));
			dataMap.put("carryoveramount", this.getModel().getValue("carryoveramount"));
			dataMap.put("surplustype", "2");
			
			// 页面字段 凭证数据组装
			DynamicObjectCollection attachRows = this.getModel().getDataEntity().getDynamicObjectCollection("voucher2");
			// Temporary uploads are converted first so that the rows carry attachment ids; rows
			// whose id is 0 or less are then dropped, and the set removes repeats, so ids 101, 0
			// and 101 give {101}.
			AttachmentUtils.convertTempAttachments(attachRows);
			String fieldName = "fbasedataid" + ".id";
			Set<Long> bdSet = attachRows.stream().filter(e1 -> e1.getLong(fieldName) > 0)
					.map(e1 -> e1.getLong(fieldName)).collect(Collectors.toSet());
			// This replaces the caller's voucher2 list with a set of ids from the form.
			dataMap.put("voucher2", bdSet);
			
			// The update runs in its own new transaction. On failure the message is shown and only
			// that transaction is rolled back. The operation is then cancelled and this form stays
			// open.
			TXHandle tx = TX.requiresNew();
			try{
				// 调用接口处理单据
				FeeManageUtils.updatePaymentStatus(dataMap);
			} catch(Exception e) {
				// The return still runs the finally block, so the transaction is closed before
				// leaving.
				this.getView().showMessage(e.getMessage());
				tx.markRollback();
				args.setCancel(true);
				return;
			} finally {
				tx.close();
			}
			
			// 刷新父页面
			PdsCommonUtils.refreshParentView(this.getView());
			
			// 关闭页面
			this.getView().invokeOperation("close");
			
			// Refresh and close are reached only when the update did not throw.
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * 验证款项单据的付款状态
	 * @return
	 */
	private boolean verifyPayStatus() {
		// When there are no parameters this returns false without a message, so the operation is
		// cancelled silently. Otherwise the decision, and any message shown, come from
		// FeeManageUtils.verifyPayStatus for the loaded payment record.
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Map<String, Object> dataMap = parameter.getCustomParams();
		if (null == dataMap) {
			return false;
		}
		String opKey = (String) dataMap.get("opkey");
		
		DynamicObject paymentObj = BusinessDataServiceHelper.loadSingle(PdsCommonUtils.object2Long(dataMap.get("entryid")), "src_payment");
		
		if (!FeeManageUtils.verifyPayStatus(opKey, paymentObj, this.getView())) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 检验金额
	 * @param opKey
	 * @return
	 */
	private boolean dataVerify(String opKey) {
		// The upper limit for every amount operation is payamount + usesurplus. With 1000 received
		// and 200 surplus, a refund of 1200 passes, while 1200.01 or 0 is rejected. The confirm,
		// reject and exempt keys skip every check.
		BigDecimal usesurplus = this.getModel().getDataEntity().getBigDecimal("usesurplus");
		BigDecimal payamount = this.getModel().getDataEntity().getBigDecimal("payamount");
		
		// Each amount operation reads its own field and must fall in (0, payamount + usesurplus].
		switch (opKey) {
		case "return":
			BigDecimal returnamount = this.getModel().getDataEntity().getBigDecimal("returnamount");
			if (returnamount.compareTo(BigDecimal.ZERO) <= 0) {
				this.getView().showErrorNotification(ResManager.loadKDString("请输入退还金额。", "SrcPayMenthandlePlugin_1", "scm-src-formplugin", new Object[0]));
				return false;
			} else if (returnamount.compareTo(payamount.add(usesurplus)) > 0) {
				this.getView().showErrorNotification(ResManager.loadKDString("退还金额不允许大于实收金额+本次使用余额。", "SrcPayMenthandlePlugin_2", "scm-src-formplugin", new Object[0]));
				return false;
			}
			break;
		case "transfer":
			BigDecimal transferamount = this.getModel().getDataEntity().getBigDecimal("transferamount");
			if (transferamount.compareTo(BigDecimal.ZERO) <= 0) {
				this.getView().showErrorNotification(ResManager.loadKDString("请输入结余金额。", "SrcPayMenthandlePlugin_3", "scm-src-formplugin", new Object[0]));
				return false;
			} else if (transferamount.compareTo(payamount.add(usesurplus)) > 0) {
				this.getView().showErrorNotification(ResManager.loadKDString("结余金额不允许大于实收金额+本次使用余额。", "SrcPayMenthandlePlugin_4", "scm-src-formplugin", new Object[0]));
				return false;
			}
			break;
		case "carryover":
			BigDecimal carryamount = this.getModel().getDataEntity().getBigDecimal("carryoveramount");
			if (carryamount.compareTo(BigDecimal.ZERO) <= 0) {
				this.getView().showErrorNotification(ResManager.loadKDString("请输入转履约金额。", "SrcPayMenthandlePlugin_5", "scm-src-formplugin", new Object[0]));
				return false;
			} else if (carryamount.compareTo(payamount.add(usesurplus)) > 0) {
				this.getView().showErrorNotification(ResManager.loadKDString("转履约金额不允许大于实收金额+本次使用余额。", "SrcPayMenthandlePlugin_6", "scm-src-formplugin", new Object[0]));
				return false;
			}
			break;
		
		default:
			break;
		}
		return true;
	}
	
	/**
	 * 设置页面字段的默认值
	 * @param dataMap
	 */
	private void setDefaultValue(Map<String, Object> dataMap) {
		this.getModel().setValue("opkey", dataMap.get("opkey"));
		// The handler defaults to the current user rather than to a value passed in.
		this.getModel().setValue("cfm", RequestContext.get().getCurrUserId());
		this.getModel().setValue("amount", dataMap.get("amount"));
		this.getModel().setValue("payamount", dataMap.get("payamount"));
		this.getModel().setValue("paydate", dataMap.get("paydate"));
		
		this.getModel().setValue("suppliertype", dataMap.get("suppliertype"));
		this.getModel().setValue("supplier", dataMap.get("supplier"));
		this.getModel().setValue("currency", dataMap.get("currency"));
		
		// The surplus is converted so that it can be added to payamount below. payamount itself is
		// cast straight to BigDecimal, so the caller must pass it as one.
		BigDecimal usesurplus = PdsCommonUtils.object2BigDecimal(dataMap.get("usesurplus"));
		this.getModel().setValue("usesurplus", usesurplus);
		this.getModel().setValue("feeamount", dataMap.get("feeamount"));
		if(null != dataMap.get("voucher")) {
			// The voucher parameters are expected as List<Long> and are set as a set of ids on the
			// multi-select field.
			List<Long> attachIds = (List<Long>) dataMap.get("voucher");
			MultiBasedataUtils.setMultiBasedataForModel(
					this.getModel(), attachIds.stream().collect(Collectors.toSet()), "voucher");
		}
		//凭证2
		if(null != dataMap.get("voucher2")) {
			List<Long> attachIds = (List<Long>) dataMap.get("voucher2");
			MultiBasedataUtils.setMultiBasedataForModel(
					this.getModel(), attachIds.stream().collect(Collectors.toSet()), "voucher2");
		}
		
		Object payAmount = dataMap.get("payamount");
		// Without payamount, the three amount fields keep their own defaults.
		if (null == payAmount) {
			return;
		}
		
		// Each amount field is prefilled with the largest value dataVerify accepts; for example,
		// 500 received plus 50 surplus gives 550 in all three fields.
		BigDecimal amount = ((BigDecimal) payAmount).add(usesurplus);
		this.getModel().setValue("returnamount", amount);
		this.getModel().setValue("transferamount", amount);
		this.getModel().setValue("carryoveramount", amount);
	}
	
	/**
	 * 设置不同操作键值对应的显示区域
	 * @param opKey
	 */
	private void setControlByOpKey(String opKey) {
		// With a null key nothing is hidden or renamed.
		if (null == opKey) {
			return;
		}
		
		UserEdit cfm = (UserEdit) this.getView().getControl("cfm");
		DateTimeEdit cfmdate = (DateTimeEdit) this.getView().getControl("cfmdate");
		TextEdit cfmopinion = (TextEdit) this.getView().getControl("cfmopinion");
		DecimalEdit returnamt = (DecimalEdit) this.getView().getControl("returnamount");
		DecimalEdit transferamt = (DecimalEdit) this.getView().getControl("transferamount");
		DecimalEdit carryamount = (DecimalEdit) this.getView().getControl("carryoveramount");

		// Everything is hidden first and only the items for opKey are shown again; an unknown key
		// leaves all six toolbar items and all three amount fields hidden.
		this.getView().setVisible(false, new String[]{"returnamount", "transferamount", "carryoveramount"});
		
		this.getView().setVisible(false, new String[]{"bar_confirm", "bar_reject", "bar_exempt", "bar_return", "bar_transfer", "bar_carryover"});
		switch (opKey) {
		case "confirm":
			this.getView().setVisible(true, new String[]{"bar_confirm"});
			break;
		case "reject":
			this.getView().setVisible(true, new String[]{"bar_reject"});
			break;
		case "exempt":
			this.getView().setVisible(true, new String[]{"bar_exempt"});
			break;
		case "return":
			this.getView().setVisible(true, new String[]{"bar_return"});
			this.getView().setVisible(true, new String[]{"returnamount"});
			// Only the amount field being shown is made mandatory.
			returnamt.setMustInput(true);
			break;
		case "transfer":
			this.getView().setVisible(true, new String[]{"bar_transfer"});
			this.getView().setVisible(true, new String[]{"transferamount"});
			transferamt.setMustInput(true);
			break;
		case "carryover":
			this.getView().setVisible(true, new String[]{"bar_carryover"});
			this.getView().setVisible(true, new String[]{"carryoveramount"});
			carryamount.setMustInput(true);
			break;
		default:
			break;
		}
		
		// For an unknown key the title is empty, so the three captions keep only their suffix
		// text.
		String opTitle = this.getOpTitle(opKey);
		
		LocaleString localUser = new LocaleString(String.format(ResManager.loadKDString("%1$s人", "SrcPayMenthandlePlugin_7", "scm-src-formplugin", new Object[0]), opTitle));
		LocaleString localDate = new LocaleString(String.format(ResManager.loadKDString("%1$s时间", "SrcPayMenthandlePlugin_8", "scm-src-formplugin", new Object[0]), opTitle));
		LocaleString localOpinion = new LocaleString(String.format(ResManager.loadKDString("%1$s意见", "SrcPayMenthandlePlugin_9", "scm-src-formplugin", new Object[0]), opTitle));
		cfm.setCaption(localUser);
		cfmdate.setCaption(localDate);
		cfmopinion.setCaption(localOpinion);
	}
	/**
	 * 根据操作键获取操作名称
	 * @param operation
	 * @return
	 */
	private String getOpTitle(String operation) {
		
		// The caller must pass a non-null key, since a switch on a null String throws
		// NullPointerException. An unknown key returns the empty string.
		String opTitle = "";
		switch(operation) {
		case "confirm": //确认
			opTitle = ResManager.loadKDString("确认", "SrcPayMenthandlePlugin_10", "scm-src-formplugin", new Object[0]);
			break;
		case "reject": //驳回
			opTitle = ResManager.loadKDString("打回", "SrcPayMenthandlePlugin_11", "scm-src-formplugin", new Object[0]);
			break;
		case "exempt"://免交
			opTitle = ResManager.loadKDString("免交", "SrcPayMenthandlePlugin_12", "scm-src-formplugin", new Object[0]);
			break;
		case "return": //退还
			opTitle = ResManager.loadKDString("退还", "SrcPayMenthandlePlugin_13", "scm-src-formplugin", new Object[0]);
			break;
		case "transfer"://结余
			opTitle = ResManager.loadKDString("结余", "SrcPayMenthandlePlugin_14", "scm-src-formplugin", new Object[0]);
			break;
		case "carryover"://转履约
			opTitle = ResManager.loadKDString("转履约", "SrcPayMenthandlePlugin_15", "scm-src-formplugin", new Object[0]);
			break;
		default:
			break;
		}
		
		return opTitle;
	}
}
