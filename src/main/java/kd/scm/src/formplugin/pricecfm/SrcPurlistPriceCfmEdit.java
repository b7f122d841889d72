/*
 * Starts the price fetch from the purchase-list bill. The getprice operation is cancelled and
 * replaced by opening the strategy dialog modally, with this bill's parentid as its project. When
 * that dialog closes with data, the price flow runs on this view.
 */
package kd.scm.src.formplugin.pricecfm;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.util.OpenFormUtils;

public class SrcPurlistPriceCfmEdit extends AbstractBillPlugIn {
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate formOperate = (AbstractOperate) args.getSource();
		String opKey = formOperate.getOperateKey();
		switch (opKey) {
		case "getprice":
			// Cancelling stops the operation itself from running, and the dialog and its callback
			// do the work instead.
			args.setCancel(true);// 取消本操作
			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("project", this.getModel().getValue("parentid"));
			OpenFormUtils.openDynamicPage(this.getView(), "src_purlist_getprice", ShowType.Modal, paramMap,new CloseCallBack(this, "getprice"));
			break;
		default:
			break;
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		if (StringUtils.equals(evt.getActionId(), "getprice")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> paramMap = (Map<String, Object>) evt.getReturnData();
			// A null or empty result, such as when no number was returned, leaves the rows
			// unchanged.
			if (paramMap == null || paramMap.size() == 0) {
				return;
			}
			SrcPriceHelper.handlePrice(this.getView(), paramMap);//处理取价
		}
	}

 
	
}
