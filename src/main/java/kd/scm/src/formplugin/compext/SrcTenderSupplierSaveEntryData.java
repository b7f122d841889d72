/*
 * Copies values from the open form's "entryentity" rows onto the stored src_bidopensupplier
 * records of the same bill and saves those records. saveEntryData loads the records whose billid
 * is the form's primary key and indexes the form rows by id. It then copies every property except
 * a fixed exclusion list from each form row to the record with the same id. Records with no
 * matching form row keep their values but are still passed to the save call.
 */
package kd.scm.src.formplugin.compext;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * Description: 投标供应商保存分录类
 *
 */
public class SrcTenderSupplierSaveEntryData implements IExtPluginHandler {

  private static final long serialVersionUID = 1L;

  @Override
  public void process(ExtPluginContext context) {
    this.saveEntryData(context);
  }

  /**
   * Returns without saving when no records are loaded or when the form's entry has no rows.
   */
  protected void saveEntryData(ExtPluginContext context) {
    //获取投标供应商单据行数组
    DynamicObject[] rows = getTenderSupplierRows(context.getView());
    if (rows.length == 0) {
      return;
    }
    //获取能够拷贝的行
    Map<Long, DynamicObject> map = getSourceRowsMap(context.getView());
    if (map.size() == 0) {
      return;
    }

    //获取本单据所有属性,并去除不需拷贝属性
    List<String> autoFilterFields = null;
    for (DynamicObject row : rows) {
      if (null == autoFilterFields) {
        autoFilterFields =
            DynamicObjectUtil.getDynamicAllProperties(row);
        autoFilterFields.removeAll(getExcludedFields());
      }
      DynamicObject sourceRow = map.get(row.getLong("id"));
      if (null == sourceRow) {
        continue;
      }
      //将来源单据行的属性值拷贝至目标单据行
      PdsCommonUtils.copyDynamicObjectValue(sourceRow, row, autoFilterFields, new HashSet<>(), -1);
    }
    PdsCommonUtils.saveDynamicObjects(rows);
  }

  /**
   * Keys each form entry row by its id. When two rows share an id, the first one in grid order is
   * kept, so duplicate ids never make the collector throw.
   */
  private Map<Long, DynamicObject> getSourceRowsMap(IFormView view) {
    DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
    return rows.stream().collect(
        Collectors.groupingBy(e -> e.getLong("id"), Collectors.collectingAndThen(
            Collectors.toList(), value -> value.get(0))));
  }

  private DynamicObject[] getTenderSupplierRows(IFormView view) {
    QFilter qfilters = getProjectFilter(view);
    String selectFields = DynamicObjectUtil.getSelectfields("src_bidopensupplier", false);
    DynamicObject[] rows = BusinessDataServiceHelper.load("src_bidopensupplier", selectFields,
        qfilters.toArray());
    return rows;
  }

  /**
   * Matches records whose billid equals the primary key of the form's data entity.
   */
  private QFilter getProjectFilter(IFormView view) {
    QFilter qFilter = new QFilter("billid", "=",
        SrmCommonUtil.getPkValue(view.getModel().getDataEntity()));
    return qFilter;
  }

  /**
   * Lists the properties that keep their stored values on the target records: ranks, scores,
   * amounts, package, supplier identity, push, payment, opening and publishing flags, status, and
   * bookkeeping fields such as billid, entryparentid and fseq. A new set is built on each call,
   * and names that are not in the record's property list have no effect.
   */
  private Set<String> getExcludedFields() {
    // 不拷贝的字段
    Set<String> excludedFields = new HashSet<>(96);
    excludedFields.add("currentrank"); // 当前排名
    excludedFields.add("sumscore"); // 综合得分
    excludedFields.add("bizamount"); // 总报价
    excludedFields.add("package");// 关联包件
    excludedFields.add("isaptpush");
    excludedFields.add("isaptpush2");
    excludedFields.add("isbidpush");
    excludedFields.add("suppliertype");
    excludedFields.add("supplier");
    excludedFields.add("bidder");
    excludedFields.add("suppliercode");
    excludedFields.add("isinvite");
    excludedFields.add("feeamount");
    excludedFields.add("isdownload");
    excludedFields.add("ispayfee");
    excludedFields.add("ispaydocfee");
    excludedFields.add("isconfirm");
    excludedFields.add("isabandon");
    excludedFields.add("istender");
    excludedFields.add("count");
    excludedFields.add("count2");
    excludedFields.add("isquote");
    excludedFields.add("isnegotiate");
    excludedFields.add("isdiscard");
    excludedFields.add("reason");
    excludedFields.add("entrystatus");
    excludedFields.add("abandonreason");
    excludedFields.add("isaptitude");
    excludedFields.add("aptitudenote");
    excludedFields.add("risknum");
    excludedFields.add("riskremark");
    excludedFields.add("source"); // 供应商来源
    excludedFields.add("supplierip");
    excludedFields.add("istecopen");
    excludedFields.add("isbizopen");
    excludedFields.add("isaptopen");
    excludedFields.add("billid");
    excludedFields.add("entryparentid");
    excludedFields.add("isexempt");
    excludedFields.add("supplieruser");
    excludedFields.add("docamount");
    excludedFields.add("isupload");
    excludedFields.add("ispuragent");
    excludedFields.add("isfeeagent");
    excludedFields.add("ispuraptitude");
    excludedFields.add("isexemptapt");
    excludedFields.add("rank");
    excludedFields.add("tecopenuser");
    excludedFields.add("tecopendate");
    excludedFields.add("bizopenuser");
    excludedFields.add("bizopendate");
    excludedFields.add("aptopendate");
    excludedFields.add("aptopenuser");
    excludedFields.add("isbidpublish");
    excludedFields.add("isviepublish");
    excludedFields.add("fseq");
    excludedFields.add("isaptitudereply");
    return excludedFields;
  }

}
