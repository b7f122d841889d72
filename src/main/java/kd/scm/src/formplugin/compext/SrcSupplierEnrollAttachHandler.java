/*
 * Loads enrollment attachments for the context's project into the view's "entryentity" grid and
 * fills any missing billdate in the loaded rows from applytime. Only src_enrollsupplier records
 * that have a bidattach id above 0 are loaded, sorted by package and then supplier, with the
 * context's excluded fields passed through.
 */
package kd.scm.src.formplugin.compext;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * Description: 供应商报名附件加载类
 *
 */
public class SrcSupplierEnrollAttachHandler implements IExtPluginHandler {

  private static final long serialVersionUID = 1L;

  @Override
  public void process(ExtPluginContext context) {
    this.loadEnrollAttach(context);
  }

  /**
   * 获取报名附件
   */
  protected void loadEnrollAttach(ExtPluginContext context) {
    IDataModel model = context.getView().getModel();
    QFilter qfilter = new QFilter("billid", "=", context.getProjectId());
    qfilter.and("bidattach.fbasedataid", ">", 0);
    String orderBy = "package,supplier";

    // The count taken before loading marks where the loaded rows begin, so the backfill below
    // visits only rows from that index on. For example, with 3 rows before and 5 after, only rows
    // 3 and 4 are touched.
    int beginCount = model.getEntryRowCount("entryentity");
    TemplateUtil.loadCompEntryData(context.getView(), "src_enrollsupplier", qfilter,
        context.getExcludedFields(), "entryentity", orderBy, true);

    if (beginCount < 0) {
      beginCount = 0;
    }

    for (int i = beginCount; i < model.getEntryRowCount("entryentity"); i++) {
      if ((model.getValue("applytime", i) != null)
          && (model.getValue("billdate", i) == null)) { // billdate 为空时取 applytime
        model.setValue("billdate", model.getValue("applytime", i), i);
      }
    }
  }
}
