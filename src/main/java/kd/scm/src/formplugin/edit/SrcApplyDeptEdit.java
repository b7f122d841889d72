package kd.scm.src.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * 部门需求申请单的编辑界面插件
 * 
 *
 */
public class SrcApplyDeptEdit extends AbstractBillPlugIn {
}
