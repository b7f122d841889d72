/*
 * Makes the view-detail action on the "srcapply" and "source" fields open the linked bill instead
 * of the default basedata detail. The plug-in registers itself as the listener and, by field key,
 * cancels the event and opens src_apply or src_demand with the field's primary key as a long.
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
 * <p>
 * 寻源申请、需求字段查看详情时打开对应单据
 * </p>
 * 
 */
public class SrcBidbillCompTplEditExt extends AbstractBillPlugIn implements Consumer<BeforeF7ViewDetailEvent> {
    
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit srcapply = (BasedataEdit)this.getControl("srcapply");
		srcapply.addBeforeF7ViewDetailListener(this);
		BasedataEdit source = (BasedataEdit)this.getControl("source");
		source.addBeforeF7ViewDetailListener(this);
	}
	
	@Override
	public void accept(BeforeF7ViewDetailEvent arg0) {
		BasedataEdit basedataEdit = (BasedataEdit)arg0.getSource();
		String key = basedataEdit.getKey();
		switch (key) {
		case "srcapply":
			// Cancelling first suppresses the default detail view; keys other than these two keep
			// the default behaviour.
			arg0.setCancel(true);
			PdsHyperLinkUtils.openTargetBill(this.getView(),"src_apply",PdsCommonUtils.object2Long(arg0.getPkId()));
			break;
		case "source":
			arg0.setCancel(true);
			PdsHyperLinkUtils.openTargetBill(this.getView(),"src_demand",PdsCommonUtils.object2Long(arg0.getPkId()));
			break;
		default:
			break;
		}
	}
}
