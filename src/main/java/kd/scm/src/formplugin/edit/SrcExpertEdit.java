/*
 * Handles an expert bill. For four related basedata fields, the platform's detail view is replaced
 * by opening the matching expert bill: evaluation, award, punishment or training. The plugin
 * registers itself as the detail-view consumer on each control. accept then picks the target
 * entity from the control key and opens it by the clicked record's primary key.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.function.Consumer;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsHyperLinkUtils;

/**
 * 专家表单插件
 */
public class SrcExpertEdit extends AbstractBillPlugIn implements Consumer<BeforeF7ViewDetailEvent> {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// All four controls must exist, because each one is used without a null check.
		BasedataEdit evaluate = (BasedataEdit) this.getControl("evaluate");
		evaluate.addBeforeF7ViewDetailListener(this);
		BasedataEdit expertaward = (BasedataEdit) this.getControl("expertaward");
		expertaward.addBeforeF7ViewDetailListener(this);
		BasedataEdit expertpunish = (BasedataEdit) this.getControl("expertpunish");
		expertpunish.addBeforeF7ViewDetailListener(this);
		BasedataEdit experttrain = (BasedataEdit) this.getControl("experttrain");
		experttrain.addBeforeF7ViewDetailListener(this);
	}

	@Override
	public void accept(BeforeF7ViewDetailEvent evt) {
		// The event source is the control that raised it, and its key chooses the target bill.
		BasedataEdit basedataEdit = (BasedataEdit) evt.getSource();
		switch (basedataEdit.getKey()) {
		case "evaluate":
			// The default view is cancelled before the target bill opens, so the platform does not
			// show its own detail view as well.
			evt.setCancel(true);
			PdsHyperLinkUtils.openTargetBill(this.getView(), "src_expertevaluate",
					PdsCommonUtils.object2Long(evt.getPkId()));
			break;
		case "expertaward":
			evt.setCancel(true);
			PdsHyperLinkUtils.openTargetBill(this.getView(), "src_expertaward",
					PdsCommonUtils.object2Long(evt.getPkId()));
			break;
		case "expertpunish":
			evt.setCancel(true);
			PdsHyperLinkUtils.openTargetBill(this.getView(), "src_expertpunish",
					PdsCommonUtils.object2Long(evt.getPkId()));
			break;
		case "experttrain":
			evt.setCancel(true);
			PdsHyperLinkUtils.openTargetBill(this.getView(), "src_experttrain",
					PdsCommonUtils.object2Long(evt.getPkId()));
			break;
		// Any other key leaves the event uncancelled, so the platform's default detail view is
		// shown.
		default:
		}

	}
}
