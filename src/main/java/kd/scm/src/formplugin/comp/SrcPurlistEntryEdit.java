/*
 * Edits one purchase-list entry row in a child form. beforeBindData copies the custom show
 * parameters into the model, including the target row index from "index". After a successful
 * "confirm" operation, afterDoOperation writes the edited fields back to that row of the parent's
 * "entryentity" and closes the form; "rowindex" is the only link to the parent row.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;

public class SrcPurlistEntryEdit extends AbstractFormPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        if (evt.getOperateKey().equals("confirm")) {
            // A failed confirm leaves the form open and the parent untouched.
            if (evt.getOperationResult().isSuccess()) {
                IFormView view = this.getView().getParentView();
                DynamicObject row = this.getModel().getDataEntity();
                int index = row.getInt("rowindex");
                // Only material, name, description, model, brand and note are written back;
                // entrystatus and isnew are loaded but never returned.
                view.getModel().beginInit();
                view.getModel().setValue("material", row.getLong("material.id"), index);
                view.getModel().setValue("materialnane", row.getString("materialnane"), index);
                view.getModel().setValue("description", row.getString("description"), index);
                view.getModel().setValue("materialmodel", row.getString("materialmodel"), index);
                view.getModel().setValue("brand", row.getString("brand"), index);
                view.getModel().setValue("note", row.getString("note"), index);
                view.getModel().endInit();
                view.updateView("entryentity", index);
                // The parent model is changed from this child form, so the parent view's pending
                // actions are sent along with this form's response.
                this.getView().sendFormAction(view);
                // Clears the modified flag so closing the form is not treated as leaving unsaved
                // edits.
                this.getModel().setDataChanged(false);
                this.getView().close();
            }

        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
        // Without custom parameters the model keeps its defaults, and rowindex stays unset.
        if (CollectionUtils.isEmpty(paraMap)) {
            return;
        }
        this.getModel().setValue("entrystatus", paraMap.get("entrystatus"));
        this.getModel().setValue("isnew", paraMap.get("isnew"));
        this.getModel().setValue("material", paraMap.get("material"));
        this.getModel().setValue("materialnane", paraMap.get("materialnane"));
        this.getModel().setValue("description", paraMap.get("description"));
        this.getModel().setValue("materialmodel", paraMap.get("materialmodel"));
        this.getModel().setValue("brand", paraMap.get("brand"));
        this.getModel().setValue("note", paraMap.get("note"));
        this.getModel().setValue("rowindex", paraMap.get("index"));
        // Resets the modified flag so the prefilled values do not count as user edits.
        this.getModel().setDataChanged(false);
    }
}
