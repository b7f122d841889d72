/*
 * Loads the same src_bidopensupplier rows by billid as the detail handler, but with
 * getSelectfields set to true and under suffix "_bidsummary". setData does not copy the context
 * rows itself. Instead, it passes the view's model, suffix and entry entity name to
 * SrcBidSummaryUtils.summaryAndDisplay.
 */
package kd.scm.src.formplugin.mob;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.mob.IPdsMobDataHandler;
import kd.scm.pds.common.mob.PdsMobDataContext;
import kd.scm.src.common.util.SrcBidSummaryUtils;

/**
 * 开标-截标汇总情况
 */
public class SrcMobBidSummaryHandler implements IPdsMobDataHandler {

	private static final long serialVersionUID = -8588426479365606488L;

	@Override
	public void initContext(PdsMobDataContext context) {
		context.setSuffix("_bidsummary");
		context.setEntryEntity("entry" + context.getSuffix());
	}

	@Override
	public void getData(PdsMobDataContext context) {
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
		QFilter qfilter = new QFilter("billid", "=", projectId);
		String selectFields = DynamicObjectUtil.getSelectfields("src_bidopensupplier", true);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_bidopensupplier", selectFields, qfilter.toArray());
		// With no rows, the context is left untouched before the summary step runs.
		if (rows == null || rows.length == 0) {
			return;
		}
		context.setRows(rows);
	}

	@Override
	public void setData(PdsMobDataContext context) {
		SrcBidSummaryUtils.summaryAndDisplay(context.getView().getModel(), context.getSuffix(), context.getEntryEntity());
	}

}
