/*
 * Edit plugin for a sourcing notice bill that keeps a rich text editor, the "content" field and
 * the notice template in step, and restricts the F7 pickers for supplier and template. getContent
 * builds the text from the chosen template and the source project, and that text is written to
 * both the editor and "content" whenever the template changes or the refresh operation runs. On
 * save or submit, the editor text is copied back into "content". The supplier scope controls
 * whether the supplier panel is shown, choosing a supplier fills that row's contact fields, and
 * the template picker stays blocked until a business type is set.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.common.constant.BillAssistConstant;
import kd.scm.pds.common.noticetpl.IPdsNoticeInterface;
import kd.scm.pds.common.noticetpl.PdsNoticeTplContext;
import kd.scm.pds.common.noticetpl.PdsNoticeTplFactory;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;

public class SrcSourceNoticeEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * Operation key that regenerates the notice body from the current template.
     */
    private static final String REFRESHCONTENT = "refreshcontent";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 供应商控制
        BasedataEdit supplier = (BasedataEdit) this.getControl("supplier");
        // The same handler serves both fields and tells them apart by property name.
        supplier.addBeforeF7SelectListener(this::beforeF7Select);
        // 公告模板控制
        BasedataEdit noticeTpl = (BasedataEdit) this.getControl("noticetpl");
        noticeTpl.addBeforeF7SelectListener(this::beforeF7Select);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 根据供应商范围显示单据体
        String supscope = this.getModel().getValue("supscope").toString();
        this.supScopeChanged(supscope);
        RichTextEditor richTextEditor = (RichTextEditor) this.getControl("richtexteditorap");
        richTextEditor.setText(" ");
        this.getModel().setValue("content", "");
        this.getModel().setValue("duedate", null);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // A loaded bill keeps its text in "content", so it is copied into the editor control; a
        // null value leaves the editor unchanged.
        Object content = this.getModel().getValue("content");
        if (Objects.nonNull(content)) {
            RichTextEditor richTextEditor = (RichTextEditor) this.getControl("richtexteditorap");
            richTextEditor.setText(content.toString());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        IDataModel model = this.getModel();
        String operateKey = ((AbstractOperate) e.getSource()).getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
                // The editor text is copied into "content" so the saved or submitted bill holds
                // what the user typed.
                RichTextEditor richTextEditor = (RichTextEditor) this.getControl("richtexteditorap");
                String text = richTextEditor.getText();
                model.setValue("content", text);
                break;
            case REFRESHCONTENT:
                // Regenerates the body and overwrites both the editor and the field, then reports
                // success; with no template, getContent returns an empty string, so both become
                // empty.
                RichTextEditor richText = (RichTextEditor) this.getControl("richtexteditorap");
                String contents = getContent();
                richText.setText(contents);
                this.getModel().setValue("content", contents);
                this.getView().showSuccessNotification(ResManager.loadKDString("刷新成功", "SrcSourceNoticeEdit_0", "scm-src-formplugin", new Object[0]));
                break;
            default : break;
        }
    }


    /**
     * 供应商变化事件处理
     *
     * @param model 数据模型
     * @param e     属性值变更事件
     */
    public static void supplierChangedHandle(IDataModel model, PropertyChangedArgs e) {
        // Only the first change is used, and its row index decides which entry row receives the
        // contact fields.
        ChangeData[] change = e.getChangeSet();
        if (change[0] == null) {
            return;
        }
        // 获取供应商信息，然后查询对应业务联系人
        DynamicObject supplier = (DynamicObject) change[0].getNewValue();
        if (null == supplier) {
            return;
        }
        int index = change[0].getRowIndex();
        // Reloads the full supplier by its key and type name for the contact lookup; the map's
        // "linkman", "phone" and "email" values fill that row's contacter, phone and email.
        DynamicObject loadSup = BusinessDataServiceHelper.loadSingle(supplier.getPkValue(), supplier.getDynamicObjectType().getName());
        HashMap<String, String> supMap = PdsLinkManFacade.getSupplierLinkMan(loadSup);
        model.setValue("supcontacter", supMap.get("linkman"), index);
        model.setValue("supphone", supMap.get("phone"), index);
        model.setValue("supemail", supMap.get("email"), index);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // New value of the first change, used by the scope and template cases.
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (key) {
            case "supplier":
                supplierChangedHandle(this.getModel(), e);
                break;
            case "supscope":// 供应商范围变化
                supScopeChanged(newValue.toString());
                break;
            case "biztype":
                // Clearing the template when the business type changes keeps it consistent with
                // the business type filter applied in beforeF7Select.
                this.getModel().setValue("noticetpl", null);
                break;
            case "noticetpl":
                RichTextEditor richTextEditor = (RichTextEditor) this.getControl("richtexteditorap");
                // Removing the template empties both the field and the editor.
                if (Objects.isNull(newValue)) {
                    this.getModel().setValue("content", null);
                    richTextEditor.setText(null);
                    break;
                }
                String contents = getContent();
                richTextEditor.setText(contents);
                this.getModel().setValue("content", contents);
                break;
            default : break;
        }
    }

    /**
     * 获取动态模板内容
     *
     * @return 模板内容
     */
    private String getContent() {
        Object tpl = this.getModel().getValue("noticetpl");
        if (null == tpl) {
            return "";
        }
        long srcbillid = PdsCommonUtils.object2Long(this.getModel().getValue("srcbillid"));
        // A zero source bill id falls back to the parent view's bill key, so a notice opened from
        // a project uses that project.
        if (srcbillid == 0) {
            srcbillid = PdsCommonUtils.object2Long(this.getView().getParentView().getModel().getDataEntity().getPkValue());
        }
        // The id is loaded as a src_project; the template and the project form the context, from
        // which a plugin chosen by the factory renders the text.
        DynamicObject srcBillObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(srcbillid), "src_project");
        PdsNoticeTplContext noticeContext = new PdsNoticeTplContext((DynamicObject) tpl, srcBillObj);
        IPdsNoticeInterface pdsNoticePlugin = PdsNoticeTplFactory.getPdsNoticePluginInstance(noticeContext);
        String contents = pdsNoticePlugin.decorateContent(noticeContext);
        return contents;
    }

    /**
     * 供应商范围变化，控制供应商列表显示隐藏
     *
     * @param supScope 供应商范围
     */
    public void supScopeChanged(String supScope) {
        // Scopes "1" and "3" hide the supplier panel and delete every row of "entryentity"; "2"
        // shows the panel; any other value changes nothing, though the panel is still redrawn
        // below.
        switch (supScope) {
            case "3":// 供应商池
            case "1":// 自动获取
                this.getView().setVisible(Boolean.FALSE, new String[]{"pl_supinfo"});
                this.getModel().deleteEntryData("entryentity");
                break;
            case "2":// 指定供应商
                this.getView().setVisible(Boolean.TRUE, new String[]{"pl_supinfo"});
                break;
            default :
                break;
        }
        this.getView().updateView("pl_supinfo");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if ("supplier".equals(fieldKey)) {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // The supplier list gets a group standard and a flag to show suppliers of every
            // status.
            showParameter.setCustomParam("groupStandard", BillAssistConstant.GROUP_STANDARD_ID);
            showParameter.setCustomParam("setSupStatusShowAll", "true");
        } else if ("noticetpl".equals(fieldKey)) {
            Object bizType = this.getModel().getValue("biztype");
            // A missing or blank business type cancels the picker and asks the user to choose it
            // first, naming the field by its display label.
            if (null == bizType || StringUtils.isEmpty(String.valueOf(bizType))) {
                beforeF7SelectEvent.setCancel(true);
                Control bizTypeControl = this.getControl("biztype");
                String bizTypeName = PdsMetadataUtil.getFieldDisplayName(bizTypeControl);
                this.getView().showMessage(String.format(ResManager.loadKDString("请先选择%1$s。", "SrcSourceNoticeEdit_1", "scm-src-formplugin", new Object[0]), bizTypeName));
                return;
            }
            // Lists templates whose business type is a single space or equals the current business
            // type.
            QFilter customQFilter = new QFilter("biztype", "=", " ");
            customQFilter.or("biztype", "=", bizType);
            beforeF7SelectEvent.addCustomQFilter(customQFilter);
        }
    }


}
