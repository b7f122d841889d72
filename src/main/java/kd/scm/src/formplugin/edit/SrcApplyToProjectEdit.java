/*
 * Drives the edit form that turns a sourcing application into a project. Before data is bound and
 * whenever isproject changes, it marks srctype2 as required unless isproject is "0". The srctype2
 * picker is narrowed to entries whose sourcetype matches the chosen sourcetype2. On save or
 * submit, an empty sourcetype2 is filled from the chosen srctype2's sourcetype. Viewing the
 * project field's detail opens the linked src_project bill instead of the default view.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsHyperLinkUtils;

/**
 * 寻源申请转项目单 编辑界面插件
 */
public class SrcApplyToProjectEdit extends AbstractBillPlugIn implements BeforeF7SelectListener, Consumer<BeforeF7ViewDetailEvent> {

    @Override
    public void beforeBindData(EventObject e) {
        // Runs before binding so the required marker on srctype2 already matches the loaded
        // isproject value when the form first shows.
        setSourceFlowMustInput();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("save".equals(operateKey)||"submit".equals(operateKey)){
            // The write happens between beginInit and endInit so the model takes the value without
            // treating it as a user edit; updateView then pushes sourcetype2 to the client so the
            // filled value is visible before the save goes on.
            getModel().beginInit();
            setSceneDefaultValue();
            getModel().endInit();
            // 刷新界面字段
            getView().updateView("sourcetype2");
        }
    }

    public  void  setSceneDefaultValue(){
        // Only the string "0" stops here; any other value, including a null isproject (equals is
        // false), goes on to fill the scene.
        if ("0".equals(this.getModel().getDataEntity().getString("isproject")))return;
        DynamicObject srctype2 = this.getModel().getDataEntity().getDynamicObject("srctype2");
        DynamicObject sourcetype2 = this.getModel().getDataEntity().getDynamicObject("sourcetype2");
        // 下游场景赋值
        if (null!=srctype2 && null == sourcetype2){
            this.getModel().setValue("sourcetype2",srctype2.getDynamicObject("sourcetype"));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit srcType2 = this.getControl("srctype2");
        if(Objects.nonNull(srcType2)){
            // The plugin itself is the listener, so opening the srctype2 picker calls
            // beforeF7Select below.
            srcType2.addBeforeF7SelectListener(this);
        }
        BasedataEdit project = this.getControl("project");
        // Registered as a Consumer, so a detail-view request on project reaches accept below.
        project.addBeforeF7ViewDetailListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        switch (key) {
            case "srctype2":
                setSrctypeSelect(evt);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
            case "isproject":
                setSourceFlowMustInput();
                break;
            default:
                break;
        }

    }

    private void setSrctypeSelect(BeforeF7SelectEvent evt) {
        // With no sourcetype2 chosen, no filter is set and the picker keeps its default list.
        DynamicObject sourcetype = this.getModel().getDataEntity().getDynamicObject("sourcetype2");
        if (sourcetype != null) {
            QFilter qfilter = new QFilter("sourcetype", "=", sourcetype.getPkValue());
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            // setFilter installs a single sourcetype = chosen pk condition on the picker's list.
            showParameter.getListFilterParameter().setFilter(qfilter);
        }
    }

    private void setSourceFlowMustInput() {
        // Only "0" (application target) makes srctype2 optional; every other value, null included,
        // makes it required.
        if ("0".equals(this.getModel().getDataEntity().getString("isproject"))) {
            // 转寻源申请时，寻源场景非必录
            PdsCommonUtils.setFieldMastInput(this.getView(), "srctype2", false);
        } else {
            // 转寻源项目时，寻源场景必录
            PdsCommonUtils.setFieldMastInput(this.getView(), "srctype2", true);
        }
    }

    @Override
    public void accept(BeforeF7ViewDetailEvent event) {
        BasedataEdit basedataEdit = (BasedataEdit) event.getSource();
        switch (basedataEdit.getKey()) {
            case "project":
                // The default detail view is cancelled first, then src_project opens for the
                // picked pk converted to a long.
                event.setCancel(true);
                PdsHyperLinkUtils.openTargetBill(getView(), "src_project",
                        PdsCommonUtils.object2Long(event.getPkId()));
                break;
            default:
                break;
        }
    }
}
