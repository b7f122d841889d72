/*
 * Handles a bid document bill. Binding sets the BIDDOC default template when none is set and lets
 * SrcPackageUtil toggle the create-package entry. The createpackage operation builds package files
 * from the bill. Before the submit toolbar item runs, it gathers the project's package names and
 * those named in two linked child pages, whose page ids are cached under "src_biddoc_src" and
 * "src_biddoc_tnd", and compares the two sets.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcPackageUtil;

public class SrcBidDocEdit extends AbstractBillPlugIn {

    /**
     * purListSet holds the project's package names and bidDocSet the package names found in the
     * child pages; both are rebuilt on each submit click.
     */
    private Set<Object> purListSet = new HashSet<>(16);
    private Set<Object> bidDocSet = new HashSet<>(16);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 模板
        if (null == this.getModel().getValue("template")) {
            TemplateUtil.setDefaultTemplate(this.getModel(), PdsBizNodeEnums.BIDDOC.getValue());
        }

        // 已发布的寻源方案不允许新建分包文件
        SrcPackageUtil.setCreatePackageVisible(this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final String opKey = afterDoOperationEventArgs.getOperateKey();

        switch (opKey) {
            case "createpackage":
                // 生成分包文件
                SrcPackageUtil.createPackage(this.getView(), this.getModel().getDataEntity());
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        final String key = evt.getItemKey();

        if ("bar_submit".equals(key)){
            // Emptied first so names from an earlier click cannot carry over.
            purListSet.clear();
            bidDocSet.clear();
            getPackages("src_biddoc_src");
            getPackages("src_biddoc_tnd");

            // Looks up packages whose project id equals this bill's primary key, keeping only
            // non-empty names.
            final DynamicObjectCollection purListCols = QueryServiceHelper.query("src_packagef7", "id, packagename",
                    new QFilter[]{new QFilter("project.id", "=", this.getModel().getDataEntity().getPkValue())});
            purListCols.forEach(e -> {
                final String packageName = e.getString("packagename");
                if (StringUtils.isNotEmpty(packageName)) {
                    purListSet.add(packageName);
                }
            });

            if (CollectionUtils.isEmpty(purListSet)) {
                return;
            }

            if (bidDocSet.containsAll(purListSet)) {
                return;
            }
        }
    }

    private void getPackages(String key){
        // The child page id is cached under the key plus this page's id; with no cached id nothing
        // is added.
        String srcPageId = (String) SrcAppCache.get(key + this.getView().getPageId(), String.class, this.getView());
        if (StringUtils.isNotEmpty(srcPageId)) {
            final IFormView srcIFormView = this.getView().getView(srcPageId);
            // The child page may already be closed, in which case it contributes no names.
            if (null == srcIFormView) {
                return;
            }
            final DynamicObjectCollection srcCols = srcIFormView.getModel().getEntryEntity("entryentity");
            srcCols.forEach(e -> {
                // Rows without a package are skipped, so only named packages reach bidDocSet.
                final DynamicObject dynamicObject = e.getDynamicObject("package");
                if (null != dynamicObject) {
                    bidDocSet.add(dynamicObject.getString("packagename"));
                }
            });
        }
    }

}
