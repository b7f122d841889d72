/*
 * Writes the scoring inputs edited on the component entry back to the stored src_bidassess_tec
 * rows of the parent bill and saves them. Stored rows are matched to entry rows by score task id,
 * and only four fields are copied. Stored rows with no matching entry row are saved unchanged.
 */
package kd.scm.src.formplugin.compext;

import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 技术评审汇总保存数据(不用校验是否线下评分)
 *
 */
public class SrcBidassessTecsumSaveEntryData implements IExtendPlugin {

	private static final long serialVersionUID = 1L;

	public void saveEntryData(IFormView view, AfterDoOperationEventArgs args) {
		// A null scoretype defaults to "1".
		String scoreType = PdsCommonUtils.object2String(view.getModel().getValue("scoretype"), "1");
		if ("1".equals(scoreType)) {
		}

		DynamicObject[] rows = getBidAssessRows(view);

		// When there are no stored rows, or the entry is empty, nothing is saved.
		if (rows.length == 0) {
			return;
		}

		Map<Long, DynamicObject> entryMap = getEntryMap(view);
		if (entryMap.size() == 0) {
			return;
		}

		for (DynamicObject row : rows) {
			// Each stored row is matched by its score task id; a row with no entry match keeps its
			// current values.
			long billId = row.getLong("scoretask.id");

			DynamicObject billObj = entryMap.get(billId);
			if (null != billObj) {
				row.set("inputscore", billObj.getBigDecimal("inputscore"));
				row.set("note", billObj.getString("note"));
				row.set("isaptitude", billObj.getString("isaptitude"));
				row.set("aptitudenote", billObj.getString("aptitudenote"));
			}
		}

		// 保存数据
		PdsCommonUtils.saveDynamicObjects(rows);
	}

	/**
	 * 封装评分数据到map，使后续的处理可直接在map里完成
	 */
	private Map<Long, DynamicObject> getEntryMap(IFormView view) {
		// Entry rows are grouped by score task id and only the first of each group is kept.
		// Example: two rows A and B, both with task 5, map 5 to A, so B's values are never
		// written.
		DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
		return rows.stream().collect(Collectors.groupingBy(e -> e.getLong("scoretask.id"),
				Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
	}

	/**
	 * 获取数据
	 */
	private DynamicObject[] getBidAssessRows(IFormView view) {

		QFilter qfilters = getProjectFilter(view);

		// The field list for src_bidassess_tec comes from DynamicObjectUtil, so the loaded rows
		// carry the fields that are copied below.
		String selectFields = DynamicObjectUtil.getSelectfields("src_bidassess_tec", false);

		return BusinessDataServiceHelper.load("src_bidassess_tec", selectFields, qfilters.toArray());
	}

	private QFilter getProjectFilter(IFormView view) {
		// Stored rows belong to the parent bill when their billid equals that bill's primary key.
		return new QFilter("billid", "=", SrmCommonUtil.getPkValue(view.getParentView().getModel().getDataEntity()));
	}

}
