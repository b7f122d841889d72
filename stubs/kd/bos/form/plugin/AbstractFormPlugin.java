// Stand-in for the host platform's form plug-in base: the events the host fires, empty by default.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;

public class AbstractFormPlugin implements ItemClickListener, kd.bos.form.control.events.ClickListener {

    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    /** The form loads: the plug-in may add controls to its layout. */
    public void loadCustomControlMetas(kd.bos.form.events.LoadCustomControlMetasArgs e) {
    }

    /** The form's data may take another entity type. */
    public void getEntityType(kd.bos.entity.datamodel.events.GetEntityTypeEventArgs e) {
    }

    /** A key the layout lacks: the plug-in may give its control. */
    public void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
    }

    public void initialize() {
    }

    public void beforeClosed(BeforeClosedEvent e) {
    }

    public void registerListener(EventObject e) {
    }

    public void createNewData(kd.bos.entity.datamodel.events.BizDataEventArgs e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterLoadData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void afterAddRow(AfterAddRowEventArgs e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
    }

    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
    }

    public void closedCallBack(ClosedCallBackEvent evt) {
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    /** Listens to clicks on the controls of those keys (keys the form does not hold are skipped). */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control control = getView().getControl(key);
            if (control != null) {
                control.addClickListener(this::click);
            }
        }
    }

    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            Toolbar toolbar = getView().getControl(key);
            if (toolbar != null) {
                toolbar.addItemClickListener(this);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
    }

    public void confirmCallBack(MessageBoxClosedEvent evt) {
    }

    public String getPluginName() {
        return getClass().getName();
    }
}
