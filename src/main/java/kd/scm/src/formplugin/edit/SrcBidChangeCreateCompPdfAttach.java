/*
 * Handles an extension plugin call by passing its context to the shared report utility that
 * creates the component PDF attachment.
 */
package kd.scm.src.formplugin.edit;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsReportUtils;

/**
 * 
 * 说明 : 生成子表报表
 */
public class SrcBidChangeCreateCompPdfAttach implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		PdsReportUtils.createCompPdfAttach(context);
	}

}
