/*
 * Fails verification in a parallel-open project until the matching part has been opened. A
 * technical-first project needs the technical part opened, and a business-first one needs the
 * business part opened. In any other case the verify flag is left as it was.
 */
package kd.scm.src.formplugin.compext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcBidAssessUtils;

public class SrcBidDocParallelOpenVerify implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		parallelOpenVerify(context);
	}

	public void parallelOpenVerify(ExtPluginContext context) {
		DynamicObject billObj = context.getView().getParentView().getModel().getDataEntity();

		// 评审配置
		if ("src_scoreassist".equals(context.getView().getParentView().getEntityId())) {
			// The score assist page is not the bill itself, so the bill is reloaded by project id.
			// It comes from the bid assess entity, or from the compare entity when the basetype
			// parameter is or contains "2", and only opentype and projectf7 are selected.
			String entityId = "src_bidassess";
			Object baseTypeObj = PdsCommonUtils.getCustomParamValue(context.getView().getParentView(), "basetype");
			if (PdsCommonUtils.isEqualOrContain(baseTypeObj, "2")) {
				entityId = "src_compare";
			}

			long projectId = PdsCommonUtils.object2Long(
					PdsCommonUtils.getCustomParamValue(context.getView().getParentView(), "project"));
			// A zero id means the parent view carries no project parameter, so the component
			// view's own parameter is tried instead.
			if (projectId == 0) {
				projectId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(context.getView(), "project"));
			}
			billObj = BusinessDataServiceHelper.loadSingle(entityId, "opentype,projectf7",
					new QFilter[] { new QFilter("id", "=", projectId) });
		}

		// The technical check takes precedence; only a bill that is not technical-first reaches
		// the business check.
		if (SrcBidAssessUtils.isParallelOpenTec(billObj)) {
			if (!SrcBidAssessUtils.isTecOpened(billObj)) {
				context.setVerifyOk(false);
			}
		} else if (SrcBidAssessUtils.isParallelOpenBiz(billObj)) {
			if (!SrcBidAssessUtils.isBizOpened(billObj)) {
				context.setVerifyOk(false);
			}
		}
	}
}
