/*
 * Sets the archive component's type from the parent's file scheme, falling back to an empty string
 * when the scheme is missing. Hides the package field unless the manage type is "2", and does
 * nothing without a parent view.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.Optional;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.src.common.util.SrcComponentUtil;

/**归档附件组件表单
 *
 */
public class SrcArchiveFileEdit extends AbstractFormPlugin {
	
	@Override
    public void beforeBindData(EventObject eventobject){
        super.beforeBindData(eventobject);
        IFormView parentView = getView().getParentView();
        if(parentView==null){
            return;
        }
        this.getModel().setValue("type", Optional.ofNullable(parentView.getModel().getDataEntity().getDynamicObject("filescheme")).map(scheme->scheme.getString("type")).orElse(""));
        if(!"2".equals(SrcComponentUtil.getManagetype(getView()))){
            getView().setVisible(false, "package");
        }
    }
	
}
