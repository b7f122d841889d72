/*
 * Registers this plugin as the F7 selection listener of the project field during registerListener.
 * When the project lookup is about to open, it passes the event to
 * PdsExpertItemUtils.setProjectFilter, which sets the filter for the lookup. propertyChanged adds
 * nothing beyond the superclass.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.expertitem.PdsExpertItemUtils;

public class SrcExpertPunishEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Assumes the form has a project base-data control; getControl's result is used without a
        // null check.
        BasedataEdit projectEdit = this.getControl("project");
        projectEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // Delegates only; no field changes are handled here.
        super.propertyChanged(evt);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String objectName = evt.getProperty().getName();
        switch (objectName) {
            case "project":
                // 项目过滤专家参与的项目
                PdsExpertItemUtils.setProjectFilter(this.getView(), evt);
                break;
            default:
                break;
        }
    }
}
