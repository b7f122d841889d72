// Stand-in host: the view of an open form. It runs its plug-ins' events and prints what it is told
// to do.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {

    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private final FormShowParameter showParameter;
    private final IFormView parentView;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private FormModel model;

    public FormView(FormShowParameter showParameter, IFormView parentView) {
        this.showParameter = showParameter;
        this.parentView = parentView;
    }

    public void setModel(FormModel model) {
        this.model = model;
    }

    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    /** Runs an event on each plug-in in order. */
    public void fire(Consumer<AbstractFormPlugin> event) {
        plugins.forEach(event);
    }

    /** Fires the events of a form that opens, as the host does. */
    public void open(boolean isNew) {
        EventObject e = new EventObject(this);
        fire(p -> p.registerListener(e));
        if (isNew) {
            fire(p -> p.afterCreateNewData(e));
        }
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    public void firePropertyChanged(PropertyChangedArgs args) {
        HostRunner.print("changed: " + args.getProperty().getName() + " = " + Values.format(args.getChangeSet()[0].getNewValue()));
        fire(p -> p.propertyChanged(args));
    }

    public void fireAfterAddRow(AfterAddRowEventArgs args) {
        fire(p -> p.afterAddRow(args));
    }

    /** The form operation: the plug-ins may cancel it, else the host's operation runs on the data. */
    public void invokeOperation(String operateKey) {
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        fire(p -> p.beforeDoOperation(args));
        if (args.isCancel()) {
            HostRunner.print("cancel: " + operateKey + (args.getCancelMessage() == null ? "" : " " + args.getCancelMessage()));
            return;
        }
        DynamicObject data = model.getDataEntity();
        String status = operateKey.equals("submit") ? "B" : operateKey.equals("audit") ? "C" : operateKey.equals("unaudit") ? "A" : null;
        if (status != null) {
            data.set("billstatus", status);
        }
        if (status != null || operateKey.equals("save")) {
            Store.save(data);
            HostRunner.print("saved: " + getEntityId() + "#" + data.getPkValue());
        } else if (operateKey.equals("delete")) {
            Store.delete(getEntityId(), data.getPkValue());
            HostRunner.print("deleted: " + getEntityId() + "#" + data.getPkValue());
        }
        HostRunner.print("success: " + operateKey);
    }

    @Override
    public String getEntityId() {
        return showParameter.getFormId();
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public FormModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    /**
     * The control of a field of the form: a reference field gets an F7 control, any other field a
     * field control; a key the form does not hold gets null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        DynamicObject data = model.getDataEntity();
        if (!controls.containsKey(key) && (data.containsProperty(key) || model.entryOf(key) != null)) {
            controls.put(key, Store.refEntity(getEntityId(), key) != null ? new BasedataEdit(key) : new FieldEdit(key));
        }
        return (T) controls.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        HostRunner.print("visible: " + String.join(",", keys) + "=" + visible);
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        HostRunner.print("enable: " + String.join(",", keys) + " row " + row + "=" + enable);
    }

    @Override
    public void showTipNotification(String message) {
        HostRunner.print("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        HostRunner.print("error: " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        HostRunner.print("showForm: " + parameter.getFormId() + (pk == null ? "" : " pk=" + pk) + " " + parameter.getCustomParams());
    }

    @Override
    public void updateView() {
        HostRunner.print("updateView: " + getEntityId());
    }
}
