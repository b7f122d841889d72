// Stand-in host: the view of an open form. It runs its plug-ins' events and prints what it is told
// to do.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * Acts as the view of an open form for its plug-ins. It keeps the plug-ins in the order they were
 * added and runs each event on all of them through fire. open drives the open sequence:
 * preOpenForm, custom control metas and entity type, then initialize, registerListener, new or
 * loaded data and the two bind events, and finally the entry grids' package data. Controls are
 * made on first request, from the kind the data file gives or else from the data's fields. A page
 * is registered under a random id in a static map from construction until fireClosed, so children
 * can be found and close call-backs reach the parent's plug-ins. In this stub most display
 * requests (visibility, enabling, messages, notifications, updateView, download) only print a
 * line, unlike the platform's view, which changes what the client shows.
 */
public class FormView implements IFormView {

    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private final FormShowParameter showParameter;
    private final IFormView parentView;
    /** The pages open in the host, by page id. */
    private static final Map<String, FormView> OPEN_VIEWS = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private FormModel model;
    private final Map<String, kd.bos.form.CloseCallBack> closeCallBacks = new HashMap<>();
    private Object returnedData;
    private boolean closed;
    private final IPageCache pageCache = new IPageCache() {
        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    };

    public FormView(FormShowParameter showParameter, IFormView parentView) {
        this.showParameter = showParameter;
        this.parentView = parentView;
        OPEN_VIEWS.put(pageId, this);
        if (parentView != null) {
            showParameter.setParentPageId(parentView.getPageId());
        }
    }

    /** The open form of that entity whose parent is the view given (a component in its bill's page), or null. */
    public static IFormView findChild(IFormView parent, String entityId) {
        return OPEN_VIEWS.values().stream().filter(v -> v.parentView == parent && entityId.equals(v.getEntityId()))
                .findFirst().orElse(null);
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
        if (!preOpen(getEntityId())) {
            return;
        }
        kd.bos.form.events.LoadCustomControlMetasArgs custom = new kd.bos.form.events.LoadCustomControlMetasArgs(showParameter);
        fire(p -> p.loadCustomControlMetas(custom));
        custom.getItems().forEach(item -> HostRunner.print("customControl: " + item));
        kd.bos.entity.datamodel.events.GetEntityTypeEventArgs typeArgs = new kd.bos.entity.datamodel.events.GetEntityTypeEventArgs(
                (kd.bos.entity.MainEntityType) model.getDataEntity().getDataEntityType());
        fire(p -> p.getEntityType(typeArgs));
        if (typeArgs.getNewEntityType() != null) {
            // the data takes the form's own type, with the values it holds
            DynamicObject old = model.getDataEntity();
            DynamicObject data = new DynamicObject(typeArgs.getNewEntityType());
            old.getDataEntityType().getProperties().keySet().forEach(name -> data.set(name, old.get(name)));
            setModel(new FormModel(getEntityId(), data, this));
        }
        EventObject e = new EventObject(this);
        fire(p -> p.initialize());
        fire(p -> p.registerListener(e));
        if (isNew) {
            kd.bos.entity.datamodel.events.BizDataEventArgs bizData = new kd.bos.entity.datamodel.events.BizDataEventArgs();
            fire(p -> p.createNewData(bizData));
            if (bizData.getDataEntity() != null) {
                setModel(new FormModel(getEntityId(), (DynamicObject) bizData.getDataEntity(), this));
            }
            fire(p -> p.afterCreateNewData(e));
        } else {
            fire(p -> p.afterLoadData(e));
        }
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
        new ArrayList<>(controls.values()).stream().filter(c -> c instanceof EntryGrid).forEach(c -> ((EntryGrid) c).firePackageData(getEntityId()));
    }

    /** The plug-ins' preOpenForm; false when one stops the opening of the form of that entity, else prints the caption set. */
    protected boolean preOpen(String entity) {
        kd.bos.form.events.PreOpenFormEventArgs pre = new kd.bos.form.events.PreOpenFormEventArgs(showParameter);
        fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            HostRunner.print("cancel: open " + entity + (pre.getCancelMessage() == null ? "" : " " + pre.getCancelMessage()));
            return false;
        }
        if (showParameter.getCaption() != null) {
            HostRunner.print("caption: " + showParameter.getCaption());
        }
        return true;
    }

    public void firePropertyChanged(PropertyChangedArgs args) {
        HostRunner.print("changed: " + args.getProperty().getName() + " = " + Values.format(args.getChangeSet()[0].getNewValue()));
        fire(p -> p.propertyChanged(args));
    }

    /** The user uploads a file through each toolbar the plug-ins asked for; each listener hears it once. */
    public void fireUpload(String url) {
        java.util.Set<Object> heard = new java.util.HashSet<>();
        new ArrayList<>(controls.values()).stream().filter(c -> c instanceof kd.bos.form.control.Toolbar)
                .forEach(c -> ((kd.bos.form.control.Toolbar) c).fireUpload(new Object[] {url}, heard));
    }

    /** The user clicks an item of a toolbar: each toolbar the plug-ins asked for fires it, to each listener once. */
    public void fireItemClick(String itemKey) {
        java.util.Set<Object> heard = new java.util.HashSet<>();
        new ArrayList<>(controls.values()).stream().filter(c -> c instanceof kd.bos.form.control.Toolbar)
                .forEach(c -> ((kd.bos.form.control.Toolbar) c).fireItemClick(itemKey, heard));
    }

    public void fireAfterAddRow(AfterAddRowEventArgs args) {
        fire(p -> p.afterAddRow(args));
    }

    /** The form operation: the plug-ins may cancel it, else the host's operation runs on the data. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(args));
        if (args.isCancel()) {
            HostRunner.print("cancel: " + operateKey + (args.getCancelMessage() == null ? "" : " " + args.getCancelMessage()));
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            return cancelled;
        }
        Store.operate(operateKey, getEntityId(), model.getDataEntity());
        HostRunner.print("success: " + operateKey);
        OperationResult result = new OperationResult();
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        fire(p -> p.afterDoOperation(after));
        return result;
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
        if (controls.containsKey(key)) {
            return (T) controls.get(key);
        }
        DynamicObject data = model.getDataEntity();
        String kind = Store.controlKind(getEntityId(), key);
        DynamicProperty property = data.getDataEntityType().getProperty(key);
        String entry = model.entryOf(key);
        DynamicObjectType subEntryType = property == null && entry != null
                ? data.getDataEntityType().getItemType(entry).getProperty(key).getItemType() : null;
        if (kind != null) {
            Control control = newControl(kind, key);
            if (control instanceof EntryGrid) {
                ((EntryGrid) control).setEntryType(data.getDataEntityType().getItemType(key));
                ((EntryGrid) control).setModel(model);
            }
            if (control instanceof AttachmentPanel && data.containsProperty(key)) {
                // the files uploaded to a panel stand in the bill as an entry named after it
                List<Map<String, Object>> files = new ArrayList<>();
                for (DynamicObject file : data.getDynamicObjectCollection(key)) {
                    Map<String, Object> attachment = new LinkedHashMap<>();
                    file.getDataEntityType().getProperties().keySet().forEach(name -> attachment.put(name, file.get(name)));
                    files.add(attachment);
                }
                ((AttachmentPanel) control).bindData(files);
            }
            controls.put(key, control);
        } else if (property != null && property.getItemType() != null && Store.mulEntity(getEntityId(), key) == null) {
            EntryGrid grid = new EntryGrid(key);
            grid.setEntryType(property.getItemType());
            grid.setModel(model);
            controls.put(key, grid);
        } else if (subEntryType != null && Store.mulEntity(getEntityId(), key) == null) {
            // a sub-entry: its grid shows the rows under the current row of its entry
            SubEntryGrid grid = new SubEntryGrid(key);
            grid.setEntryType(subEntryType);
            controls.put(key, grid);
        } else if (data.containsProperty(key) || entry != null) {
            controls.put(key, Store.refEntity(getEntityId(), key) != null ? new BasedataEdit(key) : new FieldEdit(key));
        }
        if (!controls.containsKey(key)) {
            // a key the layout lacks: a plug-in may make its control
            kd.bos.form.events.OnGetControlArgs args = new kd.bos.form.events.OnGetControlArgs(key);
            fire(p -> p.onGetControl(args));
            if (args.getControl() != null) {
                controls.put(key, args.getControl());
            }
        }
        return (T) controls.get(key);
    }

    /** A control of a kind the data file declares for the layout ("$controls"), by its simple class name. */
    private static Control newControl(String kind, String key) {
        for (String pkg : new String[] {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.", "kd.bos.ext.form.control."}) {
            try {
                return (Control) Class.forName(pkg + kind).getConstructor(String.class).newInstance(key);
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("unknown control kind: " + kind);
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

    /** Data the form hands back to the form that opened it. */
    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
        HostRunner.print("returnData: " + data);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * The form is closed: once, the parent's plug-in named in the close call-back the parent gave
     * when it showed this form gets closedCallBack with the data returned.
     */
    public void fireClosed() {
        if (closed) {
            return;
        }
        closed = true;
        OPEN_VIEWS.remove(pageId);
        if (parentView instanceof FormView) {
            FormView parent = (FormView) parentView;
            kd.bos.form.CloseCallBack callBack = parent.closeCallBacks.get(getEntityId());
            if (callBack != null) {
                kd.bos.form.events.ClosedCallBackEvent evt = new kd.bos.form.events.ClosedCallBackEvent(parent,
                        callBack.getActionId(), returnedData);
                parent.fire(p -> {
                    Object target = callBack.getPlugin();
                    if (target == null || target == p || p.getClass().getName().equals(target)) {
                        p.closedCallBack(evt);
                    }
                });
            }
        }
    }

    /**
     * In this stub no dialog appears and no answer ever comes back, unlike the platform, which
     * shows a confirm box and later passes the user's choice to the plug-in's confirmCallBack.
     */
    @Override
    public void showConfirm(String message, kd.bos.form.MessageBoxOptions options, kd.bos.form.ConfirmCallBackListener callBack) {
        HostRunner.print("confirm: " + callBack.getCallBackId() + " " + message);
    }

    @Override
    public void showConfirm(String title, String message, kd.bos.form.MessageBoxOptions options, kd.bos.form.ConfirmTypes type,
            kd.bos.form.ConfirmCallBackListener callBack) {
        HostRunner.print("confirm: " + callBack.getCallBackId() + " " + title + " " + message);
    }

    @Override
    public void showMessage(String title, String message, kd.bos.form.MessageTypes type) {
        HostRunner.print("message: " + title + " " + message.trim().replaceAll("\\s*\\n\\s*", " | "));
    }

    @Override
    public void showSuccessNotification(String message) {
        HostRunner.print("success: " + message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        HostRunner.print("success: " + message + " (" + duration + " ms)");
    }

    @Override
    public void showConfirm(String message, kd.bos.form.MessageBoxOptions options, kd.bos.form.ConfirmTypes type,
            kd.bos.form.ConfirmCallBackListener callBack) {
        HostRunner.print("confirm: " + callBack.getCallBackId() + " " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        HostRunner.print("error: " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // In this stub no form opens, unlike the platform's showForm. Only the close call-back is
        // kept, keyed by form id, and a line is printed. A later fireClosed of a child with that
        // id reaches the call-back, and a second showForm of the same form id replaces it.
        if (parameter.getCloseCallBack() != null) {
            closeCallBacks.put(parameter.getFormId(), parameter.getCloseCallBack());
        }
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        String filter = parameter instanceof ListShowParameter
                ? " filter=" + ((ListShowParameter) parameter).getListFilterParameter().all() : "";
        HostRunner.print("showForm: " + parameter.getFormId() + (pk == null ? "" : " pk=" + pk) + " " + parameter.getCustomParams() + filter
                + (parameter.getPageId() == null ? "" : " page=" + parameter.getPageId()));
    }

    /** A plug-in closes the form. */
    @Override
    public void close() {
        HostRunner.print("close: " + getEntityId());
        fireClosed();
    }

    @Override
    public void updateView() {
        HostRunner.print("updateView: " + getEntityId());
    }

    @Override
    public void download(String url) {
        HostRunner.print("download: " + url);
    }

    @Override
    public void openUrl(String url) {
        HostRunner.print("openUrl: " + url);
    }

    @Override
    public void updateView(String key, int row) {
        HostRunner.print("updateView: " + getEntityId() + "." + key + " row " + row);
    }

    @Override
    public void updateView(String key) {
        HostRunner.print("updateView: " + getEntityId() + "." + key);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        HostRunner.print("enable: " + String.join(",", keys) + "=" + enable);
    }

    @Override
    public void showMessage(String message) {
        HostRunner.print("message: " + message);
    }

    @Override
    public void sendFormAction(IFormView view) {
        HostRunner.print("sendFormAction: " + view.getEntityId());
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /** The open page of that id, or null. */
    public static IFormView openView(String pageId) {
        return pageId == null ? null : OPEN_VIEWS.get(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return openView(pageId);
    }

    @Override
    public IFormView getView(String pageId) {
        return getViewNoPlugin(pageId);
    }

    /** The page at the top of the chain of pages that opened this one. */
    @Override
    public IFormView getMainView() {
        IFormView main = this;
        while (main.getParentView() != null) {
            main = main.getParentView();
        }
        return main;
    }

    @Override
    public void setFormTitle(kd.bos.dataentity.entity.LocaleString title) {
        HostRunner.print("caption: " + title);
    }
}
