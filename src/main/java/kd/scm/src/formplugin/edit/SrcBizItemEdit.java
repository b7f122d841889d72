package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.util.MultiTypeEditUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * Edit form for a business item. It fills the "fieldname" combo with the fields of the chosen
 * business object when the form loads and again whenever "bizobject" changes. The "demand" click
 * and the closing callback are handed to MultiTypeEditUtils, with a parameter map built from this
 * class's field keys.
 */
public class SrcBizItemEdit extends AbstractFormPlugin {

	private static final String BIZ_ITEM_CALL_BACK = "bizItemCallBack";

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		PdsCommonUtils.setIsvId(this.getView());
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.setBizObjCombListValue();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String proName = e.getProperty().getName();
		switch (proName) {
		case "bizobject":
			this.setBizObjCombListValue();
			break;
		default:
			break;
		}
	}

	private void setBizObjCombListValue() {
		DynamicObject bizObj = this.getView().getModel().getDataEntity().getDynamicObject("bizobject");
		// With no business object chosen, the combo keeps its current items.
		if (null == bizObj)
			return;
		// The business object's number is the entity whose fields fill the combo.
		String bizEntityName = bizObj.getString("number");
		PdsCommonUtils.setCombListValue(this.getView(), bizEntityName, "fieldname");
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners("demand");
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if (!"demand".equals(key)) {
			return;
		}
		// Maps the class name plus the keys "index", "bizobject", "paramtype" and "name" for the
		// multi-type editor. SrcBizSchemeEdit passes "bizitem" where this class passes "index".
		Map<String, String> paramMap = MultiTypeEditUtils.getParamMap(
				getClass().getName(), "index",
				"bizobject", "paramtype",
				"name");
		MultiTypeEditUtils.clickHandle(this.getView(), evt, paramMap);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// Every closed callback goes to the shared handler, with null as the extra argument.
		MultiTypeEditUtils.closedCallBackHandle(this.getView(), evt, null);
	}
}
