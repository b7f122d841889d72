package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.MultiTypeEditUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * Edit form for a business scheme. Before save it writes "matchfield" from the fields matched in
 * the "src_bizscheme_filter" filter. The "demand" click and the closing callback go to
 * MultiTypeEditUtils with this class's parameter map, as in the business item form.
 */
public class SrcBizSchemeEdit extends AbstractFormPlugin {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		PdsCommonUtils.setIsvId(this.getView());
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (opKey) {
		case "save":
			// Computed at save time, so the stored match fields reflect the filter as it stands
			// when saved and not as it was loaded.
			this.getModel().setValue("matchfield",
					ExtFilterUtils.getMatchFields(this.getView(), "src_bizscheme_filter"));
			break;

		default:
			break;
		}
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
		// The second key here is "bizitem", where the business item form passes "index"; the
		// remaining keys are the same.
		Map<String, String> paramMap = MultiTypeEditUtils.getParamMap(
				getClass().getName(), "bizitem",
				"bizobject", "paramtype",
				"name");
		MultiTypeEditUtils.clickHandle(this.getView(), evt, paramMap);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		MultiTypeEditUtils.closedCallBackHandle(this.getView(), evt, null);
	}

}
