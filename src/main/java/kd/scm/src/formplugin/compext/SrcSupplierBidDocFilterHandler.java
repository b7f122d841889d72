/*
 * Stores a bid document filter for the project on the context. It matches entry status C, or
 * status B or D when the project's business status is D or E, or bill type "3" with file type "6".
 */
package kd.scm.src.formplugin.compext;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcSupplierBidDocFilterHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        getBidDocFilter(context);
    }

    private void getBidDocFilter(ExtPluginContext context) {
        QFilter projectFilter = new QFilter("project", "=", context.getProjectId());
        QFilter statusFilter = new QFilter("entrystatus", "=", "C");
        QFilter endFilter = new QFilter("project.bizstatus", "in", PdsCommonUtils.buildSet(new String[]{"D", "E"}));
        endFilter.and("entrystatus", "in", PdsCommonUtils.buildSet(new String[]{"B", "D"}));
        QFilter enrollFilter = new QFilter("billtype", "=", "3");
        enrollFilter.and("packfiletype", "=", "6");
        context.setQfilters(projectFilter.and(statusFilter.or(endFilter).or(enrollFilter)));
    }
}
