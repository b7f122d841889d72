/*
 * Calls PdsCommonUtils.setIsvId on the view before data binding, so the index-class form carries
 * that identifier once shown.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 指标分类编辑页面插件，绑定数据前设置开发商标识
 */
public class SrcIndexClassEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        PdsCommonUtils.setIsvId(getView());
    }
}
