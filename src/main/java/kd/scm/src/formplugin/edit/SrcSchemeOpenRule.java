/*
 * Opens the index-rule dialog "src_schemerule" as a modal for the first selected row of
 * "entryentity" when "indexrule" is clicked. It then writes the dialog's answer back into the
 * form. The action id "indexrule" links the click to closedCallBack. The dialog gets the row's
 * primary key as "entryid" and its indexlib id. It returns a map whose "indexrule" text and
 * "maxvalue" set the rule text, "isopinion" and "score".
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcSchemeOpenRule extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { "indexrule" });
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		if (StringUtils.equals("indexrule", source.getKey())) {
			this.openSchemeRuleEdit();
		}
	}

	private void openSchemeRuleEdit() {
		EntryGrid entryentity = this.getControl("entryentity");
		int[] selectRows = entryentity.getSelectRows();
		// With no row selected, nothing opens.
		if (selectRows.length > 0) {
			DynamicObject entryObj = this.getModel().getEntryRowEntity("entryentity", selectRows[0]);
			// An unsaved row has id 0. A primary key is assigned here so the dialog's rules are
			// stored against a key the row will keep.
			if (entryObj.getLong("id") == 0L) {
				ORM.create().setPrimaryKey(entryObj);
			}
			Map<String, Object> paramMap = new HashMap<>(2);
			paramMap.put("entryid", entryObj.getPkValue());
			paramMap.put("indexlib", entryObj.getLong("indexlib.id"));
			OpenFormUtils.openDynamicPage(this.getView(), "src_schemerule",
					ShowType.Modal, paramMap, new CloseCallBack(this, "indexrule"));
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		// A null return, such as a dialog closed without saving, leaves the fields unchanged.
		if (evt.getReturnData() != null && StringUtils.equals("indexrule", evt.getActionId())) {
			this.setIndexRuleText(evt);
		}
	}

	/**
	 * 根据返回的指标规则设置指标规则、是否评议及分值
	 * @param evt
	 */
	private void setIndexRuleText(ClosedCallBackEvent evt) {
		// The rule text gives a row marked "1" with the returned max value as its score. A missing
		// or null rule marks the row "0" and clears the score.
		Map<String, Object> returnData = (Map<String, Object>) evt.getReturnData();
		String indexRule = PdsCommonUtils.object2String(returnData.get("indexrule"), null);
		if (null != indexRule) {
			this.getModel().setValue("indexrule", indexRule);
			this.getModel().setValue("isopinion", "1");
			this.getModel().setValue("score", returnData.get("maxvalue"));
		} else {
			this.getModel().setValue("isopinion", "0");
			this.getModel().setValue("score", null);
		}
	}
}
