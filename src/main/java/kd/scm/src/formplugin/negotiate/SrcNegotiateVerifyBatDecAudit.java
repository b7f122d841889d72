/*
 * Blocks submission while the project still has unaudited batch-decision bills, but only when the
 * project's sourcing flow configuration turns batch decision on. process reads that flag from the
 * flow configuration, and verifyBatDecAudit then runs a single existence query.
 */
package kd.scm.src.formplugin.negotiate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.ExtParameterUtils;

/**
 * 校验分批定标单是否 全部审核
 */
public class SrcNegotiateVerifyBatDecAudit implements IExtPluginHandler {


	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// The flow id comes from the source type of the project chosen in projectf7, and that
		// project's id is also passed to the parameter lookup.
		long sourceFlowId = context.getView().getModel().getDataEntity().getLong("projectf7.srctype.id");
		boolean isBatchDecision = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isbatchdecision", false,context.getView().getModel().getDataEntity().getLong("projectf7.id")));
		if (isBatchDecision) {
			verifyBatDecAudit(context);
		}
	}
	
	protected void verifyBatDecAudit(ExtPluginContext context) {
		long projectId = context.getView().getModel().getDataEntity().getLong("projectf7.id");
		// Matches batch-decision bills of this project whose status is anything but audited and
		// whose template's business node is the batch-decision node; finding even one fails the
		// check.
		QFilter qfilter =new QFilter("project", "=", projectId);	
		qfilter.and("billstatus", "!=", BillStatusEnum.AUDIT.getVal());
		qfilter.and("template.biznode.number", "=", PdsBizNodeEnums.BATCHDECISION.getValue());
		if (QueryServiceHelper.exists("src_batchdecision", qfilter.toArray())) {
			getUnSuccedResult(context,
					ResManager.loadKDString("该项目关联的分批定标单没有全部审核，请先审核后，再提交。", "SrcNegotiateVerifyBatDecAudit_0", "scm-src-formplugin", new Object[0]));
		}
	}
}
