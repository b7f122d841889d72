/*
 * Bill import edit plugin that registers itself for upload and item-click events on the
 * advcontoolbarap toolbar, when the form has it, and otherwise relies on AbstractBillImportEdit.
 */
package kd.scm.src.formplugin;

import java.util.EventObject;

import kd.bos.form.control.Toolbar;
import kd.scm.pds.common.edit.AbstractBillImportEdit;

public class SrcSupplierImportPlugin extends AbstractBillImportEdit {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolBar = this.getControl("advcontoolbarap");
        if (null != toolBar) {
            toolBar.addUploadListener(this);
            toolBar.addItemClickListener(this);
        }
    }
}
