/*
 * A dialog for uploading bid document files in bulk. The project id arrives as the custom
 * parameter "project" and is stored in "parentid". The last entry row's package defaults to all of
 * the project's packages, new rows copy the package of the row above, and the package F7 list is
 * limited to that project. On save, checkBidSrcDoc must pass before the rows are handed back to
 * the parent view; if it fails, the save is cancelled.
 */
package kd.scm.src.formplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @Description: 标书文件批量上传
 */
public class SrcBiddocBatchPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /* 
     * I.1 容器初始化.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        // 初始化
        super.beforeBindData(evt);

        Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();

        // 项目ID
        Object projectId = paraMap.get("project");
        // "parentid" must be set before setPackageDefaultValue runs, since that method stops when
        // it is empty.
        this.getModel().setValue("parentid", projectId);
        
        this.setPackageDefaultValue();
    }

    /* 
     * I.2 增行事件. 准备每次获得增加的那行.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        int count = this.getModel().getEntryRowCount("entryentity");
        if (count < 2) {
            // The first row gets all packages; a later row copies the package of the row above. An
            // insert at index 0 into a non-empty entry copies nothing.
            this.setPackageDefaultValue();
        } else if (e.getInsertRow() > 0) {
            this.getModel().setValue("package", this.getModel().getValue("package", e.getInsertRow() - 1), e.getInsertRow());
        }
    }

    /* 
     * 注册事件
     */
    @Override
    public void registerListener(EventObject e) {
        // 注册界面控件监听
        super.registerListener(e);
        BasedataEdit pkgEdit = this.getControl("package");
        // Used without a null check, so the form must have a "package" control.
        pkgEdit.addBeforeF7SelectListener(this);
    }

    /* 
     * 数据过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

        String objectName = evt.getProperty().getName();
        // 取项目单头值
        long projectId = this.getModel().getDataEntity().getLong("parentid");

        if (StringUtils.equals(objectName, "package")) {
            // 只能分包单头的分包
            ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
            // Only packages whose project.id equals parentid are listed; an unset parentid reads
            // as 0.
            QFilter qFilter = new QFilter("project.id", "=", projectId);
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
    }

    /* 
     * 按钮事件
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String opkey = ((AbstractOperate) evt.getSource()).getOperateKey();

        switch(opkey) {
        case "save":
            // A failed check has already shown its message, and the save is cancelled.
            if (!checkBidSrcDoc()) {
                // 校验不通过则取消保存
                evt.setCancel(true);
                return;
            }
            // Rows are handed back even when the entry is empty, because the check passes on no
            // rows.
            this.getView().returnDataToParent(this.getModel().getEntryEntity("entryentity"));
            break;
        default:
            break;
        }

    }

    /**
     * Description: 取项目下所有包件作为表体最后一行的默认值
     */
    private void setPackageDefaultValue() {
        // 永远取最后一行
        int count = this.getModel().getEntryRowCount("entryentity");
        if (count == 0) {
            return;
        }

        Object projectIdObj = this.getModel().getValue("parentid");// 取项目单头值
        // A null or blank parentid skips the default, so no query runs without a project.
        if (null == projectIdObj || projectIdObj.toString().trim().length() == 0) {
            return;
        }
        long projectId = PdsCommonUtils.object2Long(projectIdObj);

        QFilter qFilter = new QFilter("project.id", "=", projectId);

        DynamicObjectCollection rows = QueryServiceHelper.query("src_packagef7", "id", new QFilter[] {qFilter}, "packagename");

        // Sets the package ids, sorted by packagename, on the last row: with 2 rows, row 1
        // receives them.
        this.getModel().setValue("package", rows.stream().map(row -> row.getLong("id")).toArray(Object[]::new), count - 1);

    }

    /**
     * 上传投标文件时校验
     */
    private boolean checkBidSrcDoc() {
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
        // An empty entry passes the check.
        if (rows == null || rows.size() == 0) {
            return true;
        }

        Object projectId = this.getModel().getValue("parentid");
        // Loads the src_project_rule record whose primary key is the project id; if no rule
        // exists, the check passes.
        DynamicObject winruleObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project_rule");
        if (winruleObj == null) {
            return true;
        }

        BigDecimal tecRatio = winruleObj.getBigDecimal("ratio_tec");
        // A technical ratio of 0 or less requires no technical document, so only a positive ratio
        // goes on to the row checks.
        if (tecRatio.compareTo(BigDecimal.ZERO) <= 0) {
            return true;
        }

        // Any row with a blank file type fails the check before the technical document test is
        // run.
        for (DynamicObject row : rows) {
            String fileType = row.getString("packfiletype");
            if (fileType == null || "".equals(fileType.trim())) {
                this.getView().showMessage(ResManager.loadKDString("文件类型不能为空。", "SrcBiddocBatchPlugin_0", "scm-src-formplugin", new Object[0]));
                return false;
            }
        }

        // At least one row must have file type "1". For example, with tecRatio 30 and no such row,
        // the message shows the ratio as 30.00 (scale 2, HALF_UP).
        Boolean noneTecDoc = rows.stream().noneMatch(row -> ("1".equals(row.getString("packfiletype"))));
        if (noneTecDoc) {
            this.getView().showMessage(String.format(
                ResManager.loadKDString("技术标占比(%1$s)大于0, 需上传技术标书。", "SrcBiddocBatchPlugin_1", "scm-src-formplugin", new Object[0]), (tecRatio.setScale(2, RoundingMode.HALF_UP))));

            return false;
        }
        return true;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String keyName = e.getProperty().getName();
        // Reads the first change's new value; a null value, such as a removed attachment, is
        // ignored.
        Object newValue = e.getChangeSet()[0].getNewValue();
        // The row comes from the entry's current row index, not from the change set.
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        if (null == newValue) {
            return;
        }

        switch(keyName) {
        //上传文件设置值
        case "bidattach":
            AttachmentUtils.setAttachFileName(this.getView(), index);
            break;
        default:
            break;
        }
    }



}
