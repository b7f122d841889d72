/*
 * Fills the current row of the score_entry grid from a scoring rule that the user picks in a
 * dialog. Clicking the "value" control opens that dialog through SrcScoreUtil.openSchemeRuleF7. On
 * close, the chosen record is queried from the entity named by the action id. Its item text, min
 * and max scores and a scored flag are copied into the row, and then its itemscore is rounded and
 * set as the row's value.
 */
package kd.scm.src.formplugin;

import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.src.common.util.SrcScoreUtil;

public class SrcScoreAssistGetValue extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only the "value" control gets a click listener.
		this.addClickListeners(new String[] { "value" });
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		if (StringUtils.equals("value", source.getKey())) {
			SrcScoreUtil.openSchemeRuleF7(this.getView(), getPluginName(), source.getKey());
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		// A null return, as when the dialog is closed without a selection, or any other action id
		// is ignored.
		if (evt.getReturnData() != null && (StringUtils.equals("src_schemerulef7", evt.getActionId())
				|| StringUtils.equals("src_indexentryf7", evt.getActionId()))) {
			this.setScoreValue(evt);
		}
	}

	private void setScoreValue(ClosedCallBackEvent evt) {
		ListSelectedRowCollection selectCollections = (ListSelectedRowCollection) evt.getReturnData();
		Set<Long> idSet = new HashSet<>(selectCollections.size());
		for (ListSelectedRow row : selectCollections) {
			idSet.add((Long) row.getPrimaryKeyValue());
		}
		// The row index is read before the query, and every write below targets that one row.
		int index = getModel().getEntryCurrentRowIndex("score_entry");
		QFilter qflters = new QFilter("id", "in", idSet);
		// queryOne yields a single record, so if several ids are selected only one rule's data is
		// copied.
		DynamicObject ruleObj = QueryServiceHelper.queryOne(evt.getActionId(),
				"item,itemscore,itemminscore,itemmaxscore", qflters.toArray());
		if (null != ruleObj) {
			// Writes made between beginInit and endInit do not raise field change events, so
			// updateView is needed afterwards to show them.
			getModel().beginInit();
			getModel().setValue("note", ruleObj.get("item"), index);// 打分项明细
			getModel().setValue("itemminscore", ruleObj.get("itemminscore"), index);// 最小分值
			getModel().setValue("itemmaxscore", ruleObj.get("itemmaxscore"), index);// 最大分值
			getModel().setValue("scorerscored", true, index); // 已评分
			getModel().endInit();
			getView().updateView("score_entry", index);
			// Set after endInit so that the usual change handling runs on the score; for example,
			// an itemscore of 7.5 is stored as 7.50.
			getModel().setValue("value", ruleObj.getBigDecimal("itemscore").setScale(2, RoundingMode.HALF_UP), index);
		}
	}
}
