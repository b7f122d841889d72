/*
 * Fills the entryentity grid with the opened src_vie_detailf7 records of the project whose id is
 * this bill's primary key, after the bill's data is loaded. The rows are ordered by purchase list
 * and then by id. Only the properties bound to the grid are copied, and each row keeps its source
 * record's id. If no records match, the grid is left as it was.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;

public class SrcVieQuoteDetailEdit extends AbstractBillPlugIn {
    @Override
    public void afterLoadData(EventObject evt) {
        super.afterLoadData(evt);
        createQuoteEntry();
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
    }

    /**
     * desc: 创建报价明细分录.
     */
    private void createQuoteEntry() {
        // The bill's own primary key is used as the project id. Zero means the bill has no key, so
        // nothing is loaded.
        long projectId = SrmCommonUtil.getPkValue(this.getModel().getDataEntity());
        if (projectId == 0) {
            return;
        }

        // Every field of src_vie_detailf7 is selected, since the grid's property list is only
        // known later.
        String selectFields = DynamicObjectUtil.getSelectfields("src_vie_detailf7", false);
        QFilter qFilter = new QFilter("project", "=", projectId)
                .and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());

        // Sorting by purchase list id and then by record id keeps the lines of one purchase list
        // together in a fixed order.
        String orderBy = "purlist.id,id";
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_vie_detailf7", selectFields,
                new QFilter[] {qFilter}, orderBy);
        if (rows != null && rows.length != 0) {
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            model.deleteEntryData("entryentity");

            EntryGrid entryGrid = this.getView().getControl("entryentity");
            // Only properties bound to the grid are copied, so record fields without a column are
            // ignored.
            List<String> properties = DynamicObjectUtil.getContainerProperties(entryGrid);

            TableValueSetter ts = new TableValueSetter();
            int index = 0;
            for (DynamicObject row : rows) {
                for (String pro : properties) {
                    try {
                        // Reference values are stored by their id and plain values as they are. A
                        // property that throws is left unset for that row, and the loop goes on.
                        if (row.get(pro) instanceof DynamicObject) {
                            ts.set(pro, row.getLong(pro + ".id"), index);
                        } else {
                            ts.set(pro, row.get(pro), index);
                        }
                    } catch (Exception e) {
                    }
                }
                // The grid row takes the source record's primary key as its id, which ties each
                // row back to its record.
                ts.set("id", row.getPkValue(), index);
                index++;
            }
            model.batchCreateNewEntryRow("entryentity", ts);
        }
    }
}
