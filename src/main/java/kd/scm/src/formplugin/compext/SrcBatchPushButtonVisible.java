/*
 * Hides or leaves visible the batch push buttons and their "is" flag fields on a component view of
 * a sourcing project. The flow config and the open type decide first whether push applies at all.
 * The project template's components then decide which button pairs can appear. Each remaining pair
 * stays visible only on allowed parent pages that still have unhandled tender suppliers.
 * Visibility is only ever turned off here, so anything not hidden keeps the state the view already
 * had.
 */
package kd.scm.src.formplugin.compext;

import java.util.List;
import java.util.Set;

import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.util.TenderSupplierUtils;

public class SrcBatchPushButtonVisible implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		String opentype = context.getProjectObj().getString("projectf7.opentype");
		long sourceFlowId = SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("srctype"));
		boolean isManualScoreTask = ExtParameterUtils.convertToBoolen(
				ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "ismanualscoretask", false, SrmCommonUtil.getPkValue(context.getProjectObj())));
		// Push is offered only for a manual score task or open type "9"; otherwise all three
		// buttons and their flag fields are hidden and the rank and score columns are not touched.
		if (!isManualScoreTask&&!"9".equals(opentype)) {
			context.getView().setVisible(false, new String[] { "aptpush", "aptpush2", "bidpush" });
			context.getView().setVisible(false, new String[] { "isaptpush", "isaptpush2", "isbidpush" });
		} else {
			// isNeedBidAssess has already hidden each pair whose config component is missing; when
			// none of the three exists, the rank and total score columns are hidden as well.
			if (!isNeedBidAssess(context)) {
				// 未启用资质评审或开标配置页签
				context.getView().setVisible(false, new String[] { "currentrank", "sumscore" });
				return;
			}

			setPushButtonVisible(context, PdsCommonUtils.buildSet("src_aptitudeaudit"), context.getView().getParentView().getEntityId(), "aptpush",
					"isaptpush");
			setPushButtonVisible(context, PdsCommonUtils.buildSet("src_aptitudeaudit2"), context.getView().getParentView().getEntityId(), "aptpush2",
					"isaptpush2");
			Set<String> allowEntityIds = PdsCommonUtils.buildSet("src_bidassess", "src_compare", "src_scorertask", "src_predecision", "src_decision");
			setPushButtonVisible(context, allowEntityIds, context.getView().getParentView().getEntityId(), "bidpush", "isbidpush");
		}
	}

	/**
	 * Returns true when the template has at least one of the three config components, and as a
	 * side effect hides every button pair whose component is absent.
	 */
	private boolean isNeedBidAssess(ExtPluginContext context) {
		boolean isNeedBidAssess = false;
		List<String> compKeys = TemplateUtil.getAllCompKeyListByTplEntry(context.getProjectObj());
		if (!compKeys.contains("src_aptitudeconfig")) {
			context.getView().setVisible(false, new String[] { "aptpush", "isaptpush" });
		} else {
			isNeedBidAssess = true;
		}

		if (!compKeys.contains("src_aptitudeconfig2")) {
			context.getView().setVisible(false, new String[] { "aptpush2", "isaptpush2" });
		} else {
			isNeedBidAssess = true;
		}

		if (!compKeys.contains("src_bidopen_config")) {
			context.getView().setVisible(false, new String[] { "bidpush", "isbidpush" });
		} else {
			isNeedBidAssess = true;
		}

		return isNeedBidAssess;
	}

	/**
	 * Hides a button and its flag field unless the parent page is in the allowed set and the entry
	 * still holds a supplier not yet handled by isHandleField. The flag field name is built from
	 * the button key, so "aptpush" also hides "isaptpush".
	 */
	private void setPushButtonVisible(ExtPluginContext context, Set<String> allowEntityIds, String currentEntityId, String handleButton, String isHandleField) {
		if (!allowEntityIds.contains(currentEntityId)) {
			context.getView().setVisible(false, new String[] { handleButton, "is" + handleButton });
			return;
		}

		if (!TenderSupplierUtils.isExistsUnHandleTenderSupplier(context.getView().getModel().getEntryEntity("entryentity"), isHandleField)) {
			context.getView().setVisible(false, new String[] { handleButton, "is" + handleButton });
			return;
		}
	}
}
