/*
 * Once data is bound, hands the view, the mobile form key src_project_mov and the bill entity to
 * PdsMobFacade for mobile data handling.
 */
package kd.scm.src.formplugin.mob;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.mob.PdsMobFacade;

/**
 * <p>立项移动端编辑</p>
 *
 */
public class SrcMobProjectEdit extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 处理移动端数据
        PdsMobFacade.handleMobData(getView(), "src_project_mov", this.getModel().getDataEntity());
    }

}
