/*
 * Form plugin for an open scheme. Before data binds it sets the ISV id on the view. On save it
 * writes the match fields gathered under the "src_openscheme_tec" key into "matchfield", so they
 * are stored with the record.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcOpenSchemeEdit extends AbstractFormPlugin {

  @Override
  public void beforeBindData(EventObject eventobject) {
    super.beforeBindData(eventobject);
    PdsCommonUtils.setIsvId(getView());
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
    switch (opKey) {
      case "save":
        getModel().setValue("matchfield", ExtFilterUtils.getMatchFields(getView(),
            "src_openscheme_tec"));
        break;
      default:
        break;
    }
  }

}
