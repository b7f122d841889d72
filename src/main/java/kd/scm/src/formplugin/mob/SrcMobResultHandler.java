/*
 * Loads the bid assessment results of the current bill for the mobile form, sorted by rank and
 * then by descending id. It logs one line per row and stores the rows for setData to pass to
 * PdsMobUtils.createEntry.
 */
package kd.scm.src.formplugin.mob;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.mob.IPdsMobDataHandler;
import kd.scm.pds.common.mob.PdsMobDataContext;
import kd.scm.pds.common.mob.PdsMobUtils;

/**
 * <p>招标评估结果移动数据处理</p>
 *
 */
public class SrcMobResultHandler implements IPdsMobDataHandler {

	private static final long serialVersionUID = 6828069763063261963L;

	@Override
	public void initContext(PdsMobDataContext context) {
		context.setSuffix("_result");
		context.setEntryEntity("entry" + context.getSuffix());
	}

	@Override
	public void getData(PdsMobDataContext context) {
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
		QFilter qfilter = new QFilter("billid", "=", projectId);
		String selectFields = DynamicObjectUtil.getSelectfields("src_bidassess_biz", false);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_bidassess_biz", selectFields, qfilter.toArray(), "rank,id desc");
		if (rows == null || rows.length == 0) {
			return;
		}

		// Each log line holds the row index, row id and purlist id, e.g. "0 row id:5 purlist:9"
		// for the first row. The log is written only when rows exist.
		StringBuilder logSb = new StringBuilder();
		for (int i = 0; i < rows.length; i++) {
			logSb.append(String.format("%s row id:%s purlist:%s", i, rows[i].get("id"), rows[i].getLong("purlist.id"))).append("\n");
		}
		BizLog.log(logSb.toString());

		context.setRows(rows);
	}

	@Override
	public void setData(PdsMobDataContext context) {
		PdsMobUtils.createEntry(context);
	}

}
