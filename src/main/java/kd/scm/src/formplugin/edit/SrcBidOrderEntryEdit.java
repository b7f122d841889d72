/*
 * Bill plugin that only forwards beforeBindData to the base class, adding no behaviour of its own.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * 中标通知书创建的投标订单单据标识修改
 *
 */
public class SrcBidOrderEntryEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }
}
