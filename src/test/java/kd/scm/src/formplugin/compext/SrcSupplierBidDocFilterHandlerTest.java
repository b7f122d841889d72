/*
 * Calls the filter handler directly on a plugin context for project 1 and compares the resulting
 * filter text.
 */
package kd.scm.src.formplugin.compext;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.scm.pds.common.extplugin.ExtPluginContext;

public class SrcSupplierBidDocFilterHandlerTest {

    @Test
    public void submittedDocumentsThoseOfAnEndedProjectAndEnrolmentFilesPass() {
        ExtPluginContext context = new ExtPluginContext();
        context.setProjectId(1L);
        // process reads the project id from the context and writes its filters back into the same
        // context, where getQfilters returns them.
        new SrcSupplierBidDocFilterHandler().process(context);
        // The text has three alternatives, all within project 1: status C; status B or D once the
        // project's bizstatus is D or E; or bill type 3 with file type 6.
        assertEquals("project = 1 AND (entrystatus = 'C' OR (project.bizstatus in ('D','E') AND (entrystatus in ('B','D'))) "
                + "OR (billtype = '3' AND (packfiletype = '6')))", context.getQfilters().toString());
    }
}
