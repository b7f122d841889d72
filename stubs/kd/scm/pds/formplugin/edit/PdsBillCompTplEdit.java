// Replacement of the sourcing platform module's base plug-in of component-template bills. The
// bill's component layout is drawn by the host and is not rebuilt; the base adds no behaviour.
package kd.scm.pds.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;

public class PdsBillCompTplEdit extends AbstractBillPlugIn {
}
