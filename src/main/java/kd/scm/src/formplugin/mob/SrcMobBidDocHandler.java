/*
 * Mobile handler showing a project's bidding documents under suffix "_biddoc". getData loads
 * src_biddoctplf7 rows that are children of the project, have billtype "1" and are still at the
 * to-quote status, then passes them to the context. setData builds entries from them with
 * createEntry.
 */
package kd.scm.src.formplugin.mob;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.mob.IPdsMobDataHandler;
import kd.scm.pds.common.mob.PdsMobDataContext;
import kd.scm.pds.common.mob.PdsMobUtils;

public class SrcMobBidDocHandler implements IPdsMobDataHandler {

	private static final long serialVersionUID = 6124746851492186353L;

	@Override
	public void initContext(PdsMobDataContext context) {
		context.setSuffix("_biddoc");
		context.setEntryEntity("entry" + context.getSuffix());
	}

	@Override
	public void getData(PdsMobDataContext context) {
		// The id is passed to the parentid filter as a string, unlike the numeric billid filters
		// in the sibling handlers.
		String projectId = String.valueOf(SrmCommonUtil.getPkValue(context.getBillObj()));

		// 公告：项目的招标文件过滤：过滤条件，父级单据id=项目，单据类型=公告，状态=待报价

		QFilter qfilter = new QFilter("parentid", "=", projectId);
		// billtype "1" marks announcements, as the comment above says, and only entries still
		// waiting for quotes are shown.
		qfilter.and("billtype", "=", "1");
		qfilter.and("entrystatus", "=", ProjectStatusEnums.TOQUOTE.getValue());

		String selectFields = DynamicObjectUtil.getSelectfields("src_biddoctplf7", false);

		DynamicObject[] rows = BusinessDataServiceHelper.load("src_biddoctplf7", selectFields, qfilter.toArray());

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
