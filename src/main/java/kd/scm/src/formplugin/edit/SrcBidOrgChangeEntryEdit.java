/*
 * Bill plugin for organization change that only forwards beforeBindData to the base class, adding
 * nothing else.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * 组织变更
 *
 */
public class SrcBidOrgChangeEntryEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

}
