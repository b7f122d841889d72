/*
 * Generic form of the mobile edit plugins. After binding, it derives the mobile entity name by
 * appending "_mov" to the current entity id, so entity "xyz" gives "xyz_mov", and passes it to the
 * facade with the data entity.
 */
package kd.scm.src.formplugin.mob;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.mob.PdsMobFacade;

public class SrcMobLayoutCommonEdit extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String mobEntityName = this.getView().getEntityId() + "_mov";
		PdsMobFacade.handleMobData(this.getView(), mobEntityName, this.getModel().getDataEntity());
	}

}
