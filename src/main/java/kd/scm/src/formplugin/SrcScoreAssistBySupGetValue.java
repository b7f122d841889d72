/*
 * Lets the user pick a score for a field from a selection dialog and writes that score into the
 * field. Each control key returned by SrcScoreBySupUtil.getSupKeySet for this view is registered
 * for clicks, and the key set is built once and then cached. Clicking one of those controls opens
 * the dialog through SrcScoreUtil.openSchemeRuleF7. When the dialog closes, the chosen record's
 * itemscore is written to the field whose key the page cache holds under the dialog's action id.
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
import kd.scm.src.common.util.SrcScoreBySupUtil;
import kd.scm.src.common.util.SrcScoreUtil;

public class SrcScoreAssistBySupGetValue extends AbstractFormPlugin {
	

	/**
	 * Null until getSupKeySet first runs; registerListener and click then share the same set.
	 */
	private Set<String> supKeySet = null;

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Set<String> supKeySet = getSupKeySet();
		// One click listener is registered per key, so an empty set registers none.
		for (String key : supKeySet) {
			this.addClickListeners(new String[] { key });
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		Set<String> supKeySet = getSupKeySet();
		// Clicks on any control whose key is not in the set are ignored.
		if (supKeySet.contains(source.getKey())) {
			SrcScoreUtil.openSchemeRuleF7(this.getView(), getPluginName(), source.getKey());
		}
	}

	private Set<String> getSupKeySet() {
		if (null != this.supKeySet) {
			return this.supKeySet;
		}
		Set<String> supKeySet = SrcScoreBySupUtil.getSupKeySet(this.getView());
		this.supKeySet = supKeySet;
		return supKeySet;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		// A dialog closed without a selection returns null and writes nothing, and other action
		// ids are not handled here.
		if (evt.getReturnData() != null && (StringUtils.equals("src_schemerulef7", evt.getActionId())
				|| StringUtils.equals("src_indexentryf7", evt.getActionId()))) {
			this.setScoreValue(evt);
		}
	}

	private void setScoreValue(ClosedCallBackEvent evt) {
		ListSelectedRowCollection selectCollections = (ListSelectedRowCollection) evt.getReturnData();
		Set<Long> idSet = new HashSet<>(selectCollections.size());
		for (ListSelectedRow row : selectCollections) {
			// Each primary key is cast to Long, so the selected rows must have Long ids.
			idSet.add((Long) row.getPrimaryKeyValue());
		}
		QFilter qflters = new QFilter("id", "in", idSet);
		// The action id doubles as the entity to query, and queryOne yields a single record, so
		// with several rows selected only one score is written.
		DynamicObject ruleObj = QueryServiceHelper.queryOne(evt.getActionId(),
				"item,itemscore,itemminscore,itemmaxscore", qflters.toArray());
		if (null != ruleObj) {
			// The target field key is read from the page cache under the action id, and a missing
			// or empty key writes nothing.
			String key = this.getView().getPageCache().get(evt.getActionId());
			if (StringUtils.isNotEmpty(key)) {
				// The score is rounded half up to two decimals. For example, 8.5 becomes 8.50,
				// and 8.125 becomes 8.13.
				getModel().setValue(key, ruleObj.getBigDecimal("itemscore").setScale(2, RoundingMode.HALF_UP));
				// The entry is removed after use, so a later callback under the same action id
				// writes nothing unless a key is cached again.
				this.getView().getPageCache().remove(evt.getActionId());
			}
		}
	}
}
