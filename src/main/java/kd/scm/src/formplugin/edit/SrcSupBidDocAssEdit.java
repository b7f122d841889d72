/*
 * This bill plugin handles a supplier's bid-document attachment entry. It caches data before
 * binding, fills in the file name when a row's attachment changes, and makes the entry read-only
 * when the parent tender bill is not in a tender state.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.src.common.util.SrcSaveDate2CacheUtil;

public class SrcSupBidDocAssEdit extends AbstractBillPlugIn {
    /**
     * 在绑定数据之前，将数据存储到缓存中
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        SrcSaveDate2CacheUtil.saveDate2Cache(getView(), "src_biddoc_tnd", "src_biddoc");
    }

    /**
     * 在表单中某个字段的值发生变化时，根据表单中发生变化的字段的id进行相应的操作
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Only the first change is read. A null value, such as a cleared attachment, skips the
        // file-name update.
        Object newValue = e.getChangeSet()[0].getNewValue();
        int index = getModel().getEntryCurrentRowIndex("entryentity");
        if (null == newValue) {
            return;
        }
        switch (key) {
            case "bidattach":
                // The file name is written to the entry's current row.
                AttachmentUtils.setAttachFileName(getView(), index);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView parentView = getView().getParentView();
        if (null != parentView) {
            String entityId = parentView.getEntityId();
            boolean isTender = true;
            // For a tnd_tenderbill parent, the entry stays editable only if its number is 0 or
            // istender is set. Any other parent leaves it editable.
            if ("tnd_tenderbill".equals(entityId)) {
                isTender = (parentView.getModel().getDataEntity().getInt("number") == 0) || parentView.getModel()
                        .getDataEntity().getBoolean("istender");
            }
            if (!isTender) {
                // Hides the entry toolbar and locks five fields on every existing row.
                getView().setVisible(Boolean.FALSE, new String[]{"advcontoolbarap1"});
                DynamicObjectCollection entryCols = this.getModel().getEntryEntity("entryentity");
                for (int i = 0; i < entryCols.size(); i++) {
                    getView().setEnable(Boolean.FALSE, i, new String[]{"package", "packfiletype", "bidattach", "packfilename",
                            "packnote"});
                }
            }
        }
    }
}
