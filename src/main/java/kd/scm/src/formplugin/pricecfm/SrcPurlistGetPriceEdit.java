/*
 * Backs the price-strategy dialog. When its data is created, it copies the project passed in the
 * custom parameters into the form. On the confirm operation it returns the chosen strategy's
 * number to the opening page under the key "number" and closes.
 */
package kd.scm.src.formplugin.pricecfm;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class SrcPurlistGetPriceEdit extends AbstractFormPlugin {
	
	/**
	 * 创建完数据后,默认给项目赋值
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter showParameter = getView().getFormShowParameter();
		Map<String, Object> paramMap = showParameter.getCustomParams();
		if (paramMap == null) {
			return;
		}
		this.getModel().setValue("project", paramMap.get("project"));
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate formOperate = (AbstractOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		switch (operateKey) {
		case "confirm":
			// Without a chosen strategy only a tip is shown: no data is returned and the dialog
			// stays open.
			if (this.getModel().getValue("extplugin") == null) {
				getView().showTipNotification(ResManager.loadKDString("\u53d6\u4ef7\u7b56\u7565\u4e0d\u80fd\u4e3a\u7a7a\u3002",
						"SrcPurlistGetPriceEdit_0", "scm-src-formplugin", new Object[0]));
				return;
			}
			doConfirm();
			break;
		default:
			break;
		}
	}

	private void doConfirm() {
		// 给父页面返回值
		Map<String, Object> paramMap = new HashMap<>(1);
		// SrcPriceHelper uses this number as the handler number of the middle price stage.
		String number = getModel().getDataEntity().getString("extplugin.number");
		paramMap.put("number", number);
		this.getView().returnDataToParent(paramMap);
		this.getView().close();
	}
}
