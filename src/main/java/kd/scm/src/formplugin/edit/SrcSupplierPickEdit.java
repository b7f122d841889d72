/*
 * Sets the ISV id on the view before bind. On save, it stores in matchfield the match fields found
 * under a key made from the view's entity id plus "_filter"; for example, an entity id E gives the
 * key "E_filter".
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 人工选定供应商开发插件
 */
public class SrcSupplierPickEdit extends AbstractFormPlugin {

	@Override
	public void beforeBindData(EventObject eventobject) {
		super.beforeBindData(eventobject);
		PdsCommonUtils.setIsvId(this.getView());
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate source = (AbstractOperate) args.getSource();
		String opKey = source.getOperateKey();
		switch (opKey) {
		case "save":
			// 取控件匹配字段标识
			this.getModel().setValue("matchfield", ExtFilterUtils.getMatchFields(this.getView(), this.getView().getEntityId() + '_' + "filter"));
			break;
		default:
			break;
		}
	}
}
