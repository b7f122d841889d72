/*
 * Mobile handler that shows a project's bid-opening configuration entries. initContext sets suffix
 * "_bidconfig", entry "entry_bidconfig" and an empty excluded-field set. getData loads the
 * src_bidopen_config record with the same primary key as the project and passes its entryentity
 * rows to the context. setData then turns these rows into model entries.
 */
package kd.scm.src.formplugin.mob;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.mob.IPdsMobDataHandler;
import kd.scm.pds.common.mob.PdsMobDataContext;
import kd.scm.pds.common.mob.PdsMobUtils;

public class SrcMobBidConfigHandler implements IPdsMobDataHandler {

	private static final long serialVersionUID = 6088527457609911395L;

	@Override
	public void initContext(PdsMobDataContext context) {
		context.setSuffix("_bidconfig");
		context.setEntryEntity("entry" + context.getSuffix());
		Set<String> excludeFields = new HashSet<>(1);
		context.setExcludedFields(excludeFields);
	}

	@Override
	public void getData(PdsMobDataContext context) {
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());

		DynamicObject cfgObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(projectId), "src_bidopen_config");
		DynamicObjectCollection rows = cfgObj.getDynamicObjectCollection("entryentity");
		// With no config rows, the context rows are left untouched.
		if (rows == null || rows.size() == 0) {
			return;
		}
		context.setRows(rows.toArray(new DynamicObject[0]));
	}

	@Override
	public void setData(PdsMobDataContext context) {
		PdsMobUtils.createEntryForModel(context);
	}

}
