/*
 * Mobile handler for a decision's winning suppliers. Its suffix is "_win", but the entry entity is
 * the fixed name entry_decisionsum rather than "entry" plus suffix as in the sibling handlers.
 * getData loads src_decisionsumsup rows whose parentid equals the bill's id, passed as a string,
 * and setData builds entries from them.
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
 * 定标-中标单位
 */
public class SrcMobDecisionSumHandler implements IPdsMobDataHandler {

	private static final long serialVersionUID = 6828069763063261963L;

	@Override
	public void initContext(PdsMobDataContext context) {
		context.setSuffix("_win");
		context.setEntryEntity("entry_decisionsum");
	}

	@Override
	public void getData(PdsMobDataContext context) {
		String projectId = String.valueOf(SrmCommonUtil.getPkValue(context.getBillObj()));

		// 供应商汇总行：父级单据id=定标单

		QFilter qfilter = new QFilter("parentid", "=", projectId);
		String selectFields = DynamicObjectUtil.getSelectfields("src_decisionsumsup", false);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_decisionsumsup", selectFields, qfilter.toArray());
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
