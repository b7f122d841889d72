/*
 * Loads the supplier invitations whose billid is the current bill's primary key from
 * src_supplierinvite and stores them in the context for setData to pass on. initContext sets the
 * suffix first, since the entry name "entry_supplier" is derived from it.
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

/**
 * <p>应答供应商移动数据处理</p>
 *
 */
public class SrcMobSupplierHandler implements IPdsMobDataHandler {

	private static final long serialVersionUID = 687810918835252493L;

	@Override
	public void initContext(PdsMobDataContext context) {
		context.setSuffix("_supplier");
		context.setEntryEntity("entry" + context.getSuffix());
	}

	@Override
	public void getData(PdsMobDataContext context) {
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
		QFilter qfilter = new QFilter("billid", "=", projectId);
		String selectFields = DynamicObjectUtil.getSelectfields("src_supplierinvite", false);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_supplierinvite", selectFields, qfilter.toArray());
		// An empty result returns without setting rows, so nothing from this handler is placed in
		// the context.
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
