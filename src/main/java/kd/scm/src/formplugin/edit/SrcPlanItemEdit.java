/*
 * Form plugin that only sets the ISV id on the view before data binds.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcPlanItemEdit extends AbstractFormPlugin {

  @Override
  public void beforeBindData(EventObject eventobject) {
    super.beforeBindData(eventobject);
    PdsCommonUtils.setIsvId(getView());
  }
}
