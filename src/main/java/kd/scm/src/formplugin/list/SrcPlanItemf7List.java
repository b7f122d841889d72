/*
 * Adds the extension filter from pds_extfilter, looked up by the list's form id plus "_filter",
 * without calling the inherited setFilter. For example, a list with form id abc uses abc_filter.
 */
package kd.scm.src.formplugin.list;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterUtils;

/***
 * 寻源计划项 F7（寻源)列表插件
 *
 */
public class SrcPlanItemf7List extends SrcBidbillCompTplList {

  @Override
  public void setFilter(SetFilterEvent e) {
    BillList billList = (BillList) e.getSource();
    String entityKey = billList.getBillFormId();

    // 动态SQL
    QFilter qfilter = ExtFilterUtils.getExtQFilters("pds_extfilter",
        entityKey + '_' + "filter", this.getView(), null);
    // Without a configured extension filter, the list is left unfiltered.
    if (null != qfilter) {
      e.getCustomQFilters().add(qfilter);
    }
  }
}
