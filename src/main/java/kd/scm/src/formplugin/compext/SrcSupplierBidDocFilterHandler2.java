/*
 * Restricts which bid documents a supplier-side component may reference by building one
 * project-scoped query filter and handing it to the extension context through setQfilters. The
 * condition is project equal to the context's project id, together with any of these: entrystatus
 * "C"; entrystatus "A" with supplier 0; project bizstatus in D or E with entrystatus in B or D; or
 * billtype "3" with packfiletype "6".
 */
package kd.scm.src.formplugin.compext;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * Description: 供应商投标文件过滤类
 *
 */
public class SrcSupplierBidDocFilterHandler2 implements IExtPluginHandler {

  private static final long serialVersionUID = 1L;

  @Override
  public void process(ExtPluginContext context) {
    this.getBidDocFilter(context);
  }

  /*
   *获取引用投标文件的过滤条件
   */
  private void getBidDocFilter(ExtPluginContext context) {

    QFilter projectFilter = new QFilter("project", "=", context.getProjectId());
    QFilter statusFilter1 = new QFilter("entrystatus", "=", "C");
    QFilter statusFilter2 = new QFilter("entrystatus", "=", "A")
        .and(new QFilter("supplier", "=", 0));
    statusFilter1.or(statusFilter2);
    QFilter endFilter = new QFilter("project.bizstatus", "in",
        PdsCommonUtils.buildSet("D", "E"));
    endFilter.and(new QFilter("entrystatus", "in", PdsCommonUtils.buildSet("B", "D")));
    QFilter enrollFilter = new QFilter("billtype", "=", "3");
    enrollFilter.and(new QFilter("packfiletype", "=", "6"));
    statusFilter1 = statusFilter1.or(endFilter).or(enrollFilter);
    projectFilter = projectFilter.and(statusFilter1);
    context.setQfilters(projectFilter);
  }

}
