/*
 * Mobile handler listing a project's enrolled suppliers under suffix "_enroll" and entry
 * "entry_enroll". getData loads every src_enrollsupplier whose billid equals the bill's primary
 * key and passes the rows to the context. setData builds entries from them with createEntry.
 */
package kd.scm.src.formplugin.mob;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.mob.IPdsMobDataHandler;
import kd.scm.pds.common.mob.PdsMobDataContext;
import kd.scm.pds.common.mob.PdsMobUtils;

public class SrcMobEnrollSupplierHandler implements IPdsMobDataHandler {

	private static final long serialVersionUID = -3811129419033349859L;

	@Override
	public void initContext(PdsMobDataContext context) {
		context.setSuffix("_enroll");
		context.setEntryEntity("entry" + context.getSuffix());
	}

	@Override
	public void getData(PdsMobDataContext context) {

		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
		QFilter qfilter = new QFilter("billid", "=", projectId);
		String selectFields = DynamicObjectUtil.getSelectfields("src_enrollsupplier", false);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_enrollsupplier", selectFields, qfilter.toArray());
		// With no rows, the context is left untouched.
		if (rows == null || rows.length == 0) {
			return;
		}
		context.setRows(rows);
	}

	@Override
	public void setData(PdsMobDataContext context) {
		PdsMobUtils.createEntry(context);
	}

}
