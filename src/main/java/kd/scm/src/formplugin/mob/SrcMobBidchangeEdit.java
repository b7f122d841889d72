/*
 * After data binding, passes the bid-change form's view and data entity to the mobile facade with
 * the fixed mobile entity name src_bidchange_mov.
 */
package kd.scm.src.formplugin.mob;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.mob.PdsMobFacade;

public class SrcMobBidchangeEdit extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		PdsMobFacade.handleMobData(this.getView(), "src_bidchange_mov", this.getModel().getDataEntity());
	}

}
