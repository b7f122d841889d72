// Stand-in for the host platform's bill plug-in base.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {

    /** A bill's plug-ins hear the items of its main toolbar (tbmain). */
    @Override
    public void registerListener(java.util.EventObject e) {
        super.registerListener(e);
        addItemClickListeners("tbmain");
    }
}
