/*
 * Makes the "project" cells in the score_entry grid act as links to the bill they reference.
 * Clicking one opens that bill read-only in a new main tab. It opens as src_expertevaluate when
 * SrcScoreFacade.isEvaluateScore accepts the current form's entity id, and as src_scorertask
 * otherwise.
 */
package kd.scm.src.formplugin;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.score.SrcScoreFacade;

public class SrcScoreAssistHyperLink extends AbstractFormPlugin implements HyperLinkClickListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		EntryGrid entryGrid = this.getView().getControl("score_entry");
		entryGrid.addHyperClickListener(this);
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent args) {
		// Hyperlink clicks on any other field fall through and do nothing.
		switch (args.getFieldName()) {
		case "project": // 评分标题
			// The bill id is the primary key of the project referenced by the clicked row.
			long billId = SrmCommonUtil.getPkValue(
					getModel().getEntryRowEntity("score_entry", args.getRowIndex()).getDynamicObject("project"));
			String entityName = SrcScoreFacade.isEvaluateScore(getView().getEntityId()) ? "src_expertevaluate"
					: "src_scorertask";
			OpenFormUtils.openBillPage(getView(), entityName, billId, BillOperationStatus.VIEW, ShowType.MainNewTabPage,
					null, null);
			break;
		}
	}
}
