/*
 * After data binding, passes the decision form's view and data entity to the mobile facade with
 * the fixed mobile entity name src_decision_mov.
 */
package kd.scm.src.formplugin.mob;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.mob.PdsMobFacade;

/**
 * 定标
 */
public class SrcMobDecisionEdit extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		PdsMobFacade.handleMobData(this.getView(), "src_decision_mov" , this.getModel().getDataEntity());
	}

}
