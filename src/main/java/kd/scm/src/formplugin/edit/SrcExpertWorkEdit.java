/*
 * Registers an F7 listener on the project field so its lookup is filtered through
 * PdsExpertItemUtils.setProjectFilter. When project changes, it loads the project information once
 * and uses those rows to fill the business type and the bid assessment time. Registration happens
 * in registerListener, before any lookup can open.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.expertitem.PdsExpertItemUtils;

public class SrcExpertWorkEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Without a project control on the form, the cast yields null and adding the listener
        // fails.
        BasedataEdit projectEdit = (BasedataEdit) this.getControl("project");
        projectEdit.addBeforeF7SelectListener(this);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String key = evt.getProperty().getName();
        switch (key) {
            case "project":
                // Project rows are fetched once and passed to both setters, so the business type
                // and the times come from the same lookup.
                DynamicObject[] rows = PdsExpertItemUtils.getProjectInfo(this.getView());
                // 根据项目获取业务类型
                PdsExpertItemUtils.setBizType(this.getView(), rows);
                // 根据项目获取立项/评标时间
                PdsExpertItemUtils.setBidAssessTime(this.getView(), rows);
                break;
            default:
                break;
        }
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
