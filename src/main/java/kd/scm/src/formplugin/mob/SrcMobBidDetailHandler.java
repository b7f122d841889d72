/*
 * Mobile handler listing a project's bid-opening supplier rows under suffix "_biddetail". getData
 * loads every src_bidopensupplier whose billid equals the bill's primary key, with fields chosen
 * by getSelectfields with false, and hands them to the context. setData builds entry rows from
 * them with createEntry.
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

public class SrcMobBidDetailHandler implements IPdsMobDataHandler {

	private static final long serialVersionUID = -5848140173658811527L;

	@Override
	public void initContext(PdsMobDataContext context) {
		context.setSuffix("_biddetail");
		context.setEntryEntity("entry" + context.getSuffix());
	}

	@Override
	public void getData(PdsMobDataContext context) {
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());

		QFilter qfilter = new QFilter("billid", "=", projectId);
		String selectFields = DynamicObjectUtil.getSelectfields("src_bidopensupplier", false);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_bidopensupplier", selectFields, qfilter.toArray());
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
