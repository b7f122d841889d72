/*
 * Customizes Excel import and export for the requirement application entry. Attachment columns are
 * dropped from the template, and demandstatus gets a comment and an A/B drop-down. Base data is
 * written and matched by number for material and purchasers, and exported projects use billno. On
 * import, demandstatus, demandqty, reqqty2, sourceno and project are forced to fixed values, and
 * four entry fields are required. When successCount is positive, existing rows are cleared before
 * the imported rows are added.
 */
package kd.scm.src.formplugin.edit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.events.BeforeUploadEvent;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.pds.common.edit.AbstractBillImportEdit;

/**
 * Description: 需求申请单导入插件类
 *
 */
public class SrcApplyImportEdit extends AbstractBillImportEdit {

  @Override
  protected void setColumn(ExcelDataEntity excelDataEntity) {
    super.setColumn(excelDataEntity);
    List<String> columns = new ArrayList<>(excelDataEntity.getColumnKeyList());
    columns.remove("attachment");
    columns.remove("purlistentry_fj");
    excelDataEntity.setColumnKeyList(columns);
  }

  @Override
  protected void addComment(Map<String, String> commentMap) {
    super.addComment(commentMap);
    commentMap.put("demandstatus",
        ResManager.loadKDString("A:未立项 B:已立项", "SrcApplyImportEdit_10",
            "scm-src-formplugin", new Object[0]));
  }

  @Override
  protected void addCellRangeList(Map<String, List<String>> cellRangeListMap) {
    super.addCellRangeList(cellRangeListMap);
    List<String> statusList = new ArrayList<>();
    statusList.add("A");
    statusList.add("B");
    cellRangeListMap.put("demandstatus", statusList);
  }

  /**
   * Export value of one cell: null gives an empty string, material, purchasers and purchaser give
   * the referenced number, project gives its billno, and every other case is handled by the base
   * class.
   */
  @Override
  public Object getRowVal(DynamicObject col, String column, int i) {
    Object val = "";
    Object columnVal = col.get(column);

    if (columnVal == null) {
      val = "";
    } else if (columnVal instanceof DynamicObject) {
      if ("material".equals(column)) {
        val = ((DynamicObject) columnVal).get("number");
      } else if ("purchasers".equals(column) || "purchaser".equals(column)) {
        val = ((DynamicObject) columnVal).get("number");
      } else if ("project".equals(column)) {
        val = ((DynamicObject) columnVal).get("billno");
      } else {
        val = super.getRowVal(col, column, i);
      }
    } else {
      val = super.getRowVal(col, column, i);
    }
    return val;
  }

  @Override
  protected Object getVal(String column, int index, Object val, StringBuilder msg) {
    // These columns ignore the file's content: demandstatus becomes "A", demandqty, reqqty2 and
    // project become 0, and sourceno becomes empty. All other columns go to the base conversion.
    if ("demandstatus".equals(column)) {
      val = "A";
      return val;
    }

    if ("demandqty".equals(column)) {
      val = 0;
      return val;
    }
    if ("reqqty2".equals(column)) {
      val = 0;
      return val;
    }

    if ("sourceno".equals(column)) {
      val = "";
      return val;
    }
    if ("project".equals(column)) {
      val = 0;
      return val;
    }

    return super.getVal(column, index, val, msg);

  }

  @Override
  protected String getBdPro(String column) {
    String bdPro = "name";
    if ("material".equals(column)) {
      bdPro = "number";
    } else if ("purchasers".equals(column) || "purchaser".equals(column)) {
      bdPro = "number";
    }
    return bdPro;
  }

  /**
   * Returns the header currency whatever the row index is; index is not read.
   */
  protected DynamicObject getCurrency(int index) {
    IDataModel iDataModel = this.getModel();
    DynamicObject cur = iDataModel.getDataEntity().getDynamicObject("currency");
    return cur;
  }

  @Override
  public int getScale(DynamicObject col, String column, int rowIndex) {
    IDataModel model = this.getModel();
    // reqqty takes its scale from the row's unit precision when a unit is set. Otherwise the base
    // scale applies.
    if ("reqqty".equals(column)) {
      Object unit = model.getValue("unit", rowIndex);
      if (unit instanceof DynamicObject) {
        int scale = ((DynamicObject) unit).getInt("precision");
        return scale;
      }
    }
    return super.getScale(col, column, rowIndex);
  }

  private Map<String, String> mustInputProMap = new HashMap<String, String>(8);

  /**
   * Filled on the first call and reused after that; keys take the form "entryentity.<field>" and
   * values are localized field labels.
   */
  @Override
  public Map<String, String> getMustInputProMap() {

    if (mustInputProMap.size() == 0) {
      mustInputProMap.put("entryentity.linenumber",
          ResManager.loadKDString("需求申请分录.行号", "SrcApplyImportEdit_2",
              "scm-src-formplugin", new Object[0]));
      mustInputProMap.put("entryentity.materialname",
          ResManager.loadKDString("需求申请分录.物料名称", "SrcApplyImportEdit_3",
              "scm-src-formplugin", new Object[0]));
      mustInputProMap.put("entryentity.reqqty",
          ResManager.loadKDString("需求申请分录.需求数量", "SrcApplyImportEdit_4",
              "scm-src-formplugin", new Object[0]));
      mustInputProMap.put("entryentity.unit",
          ResManager.loadKDString("需求申请分录.计量单位", "SrcApplyImportEdit_8",
              "scm-src-formplugin", new Object[0]));
    }
    return mustInputProMap;
  }

  @Override
  public void beforeUpload(BeforeUploadEvent evt) {
    super.beforeUpload(evt);
  }

  @Override
  public void beforeBatchCreateNewEntry(TableValueSetter ts, int successCount) {
    super.beforeBatchCreateNewEntry(ts, successCount);
    // When successCount is positive, every existing row of the entry is deleted before the new
    // rows are created, so the import replaces the entry instead of adding to it. With zero, the
    // existing rows stay.
    if (successCount > 0) {
      getModel().deleteEntryData(getEntryKey());
    }
  }
}
