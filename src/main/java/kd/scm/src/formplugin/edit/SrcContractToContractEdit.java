/*
 * Controls the "toeascontract" operation through optional extensions, each looked up by simple
 * class name and skipped if none is registered. Before the operation, a purchase-info check and
 * then a validator may cancel it, and the validator may put a source marker into the operation's
 * parameter map. After the operation succeeds, that marker decides whether the conversion
 * extension opens. Closing the "botpList" window calls a third extension.
 */
package kd.scm.src.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.contract.SrcContractUtils;
import kd.scm.src.formplugin.ext.SrcContractToContractBotp;
import kd.scm.src.formplugin.ext.SrcContractToContractValidator;
import kd.scm.src.formplugin.ext.SrcContractToEasContractCloseCallBack;

public class SrcContractToContractEdit extends AbstractBillPlugIn  {
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String key = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (key) {
		case "toeascontract"://生成合同草稿
			// 判断是否存在寻源物料关系没有确认引入的采购信息
			SrcContractUtils.isExistsMaterialPurchaseInfoByEntryIds(this.getModel(), this.getView(), args);
			// If the purchase-info check cancelled the operation, the validator is not called.
			if (args.isCancel()) {
				return;
			}
			SrcContractToContractValidator validator = (SrcContractToContractValidator) ExtPluginFactory.getInstance()
					.getExtPluginInstance(SrcContractToContractValidator.class.getSimpleName());
			if(validator!=null) {
				// The validator may cancel the args itself and returns a source string, which can
				// be null.
				String source_source=validator.validate(this.getView(), args);
				// The marker is set only for this literal and only while the operation is still
				// allowed. It stays in the operation's own parameter map, where afterDoOperation
				// reads it.
				if("EAS".equals(source_source)) {
					// 该校验通过,合同生成草稿是通过EAS,设置参数
					if(!args.isCancel()) {
						((AbstractOperate) args.getSource()).getParameter().put("src_source", "EAS");
					}
				}
			}
			break;
		}		
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String key = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (key) {
		case "toeascontract":
			// A failed operation ends here, so nothing is opened.
			if(!args.getOperationResult().isSuccess()) {
				return;
			}
			// 从何处生成(EAS合同生成草稿，如果是走这里，气势就是通过EAS的逻辑,调用botp)
 			 String source= (String)((AbstractOperate) args.getSource()).getParameter().get("src_source");
			// If the validator was absent or returned another value, the marker is missing and
			// nothing opens after success.
			if("EAS".equals(source)) {
				SrcContractToContractBotp botp= (SrcContractToContractBotp) ExtPluginFactory.getInstance().getExtPluginInstance(SrcContractToContractBotp.class.getSimpleName());
				if(botp!=null) {
					// Passes this plugin along with the view.
					botp.openBotp(this,this.getView());
				}
			}
			break;
		}
	}
	
	
	@Override
	public void closedCallBack(ClosedCallBackEvent evet) {
		super.closedCallBack(evet);
		// 合同生成草稿回调事件
		String actionId = evet.getActionId();
		switch (actionId) {
		case "botpList":
			// Only the "botpList" action id is handled; other closed windows are ignored.
			SrcContractToEasContractCloseCallBack eascallBack=(SrcContractToEasContractCloseCallBack) ExtPluginFactory.getInstance().getExtPluginInstance(SrcContractToEasContractCloseCallBack.class.getSimpleName());
			if(eascallBack!=null) {
				//调用eas botplist回调事件
				eascallBack.callBack(this, evet);
			}
			break;
		}
	}
	
	

}
