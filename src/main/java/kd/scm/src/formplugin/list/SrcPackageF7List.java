/*
 * Selection list for packages. initialize hides the new and delete buttons unless the billstatus
 * custom parameter equals the save status. setFilter adds the project filter from SrcPackageUtil.
 * The inviteconfirm toolbar item returns the package id of the one selected row to the parent form
 * and closes the list.
 */
package kd.scm.src.formplugin.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcPackageUtil;

/**
 * 寻源标段列表
 *
 */
public class SrcPackageF7List extends AbstractListPlugin {

  @Override
  public void initialize() {
    super.initialize();
    // 获取标段单据的单据状态，未传入时按已审核处理
    String billStatus =
        PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(this.getView(), "billstatus"),
            BillStatusEnum.AUDIT.getVal());
    // 除保存状态外 隐藏新增和删除按钮
    if (!BillStatusEnum.SAVE.getVal().equals(billStatus)) {
      this.getView().setVisible(false, "new", "delete");
    }
  }

  @Override
  public void setFilter(SetFilterEvent e) {
    super.setFilter(e);
    // A null filter leaves the list unrestricted.
    QFilter qfilter = SrcPackageUtil.getProjectFilter(this.getView());
    if (null != qfilter) {
      List<QFilter> qFilters = e.getQFilters();
      qFilters.add(qfilter);
    }
  }

  @Override
  public void beforeClosed(BeforeClosedEvent evt) {
  }

  @Override
  public void itemClick(ItemClickEvent evt) {
    super.itemClick(evt);
    if ("inviteconfirm".equals(evt.getItemKey())) {
      this.invite();
    }
  }

  private void invite() {
    IFormView view = this.getView();
    BillList list = (BillList) view.getControl("billlistap");
    Object[] packageObjs = list.getSelectedRows().getPrimaryKeyValues();
    // Exactly one row must be selected; zero rows or several rows show an error and return
    // nothing.
    if (packageObjs.length != 1) {
      this.getView().showErrorNotification(

          ResManager.loadKDString("至少且只能选择一条供应商。", "SrcPackageF7List_0", "scm-src-formplugin", new Object[0]));
      return;
    }

    Map<String, Object> paraMap = new HashMap<String, Object>();
    // The selected row's primary key is looked up in src_packagef7 to read its package.id.
    DynamicObject packageObj = QueryServiceHelper.queryOne("src_packagef7", "package.id",
        new QFilter[] {new QFilter("id", "=", packageObjs[0])});
    list.getSelectedRows().get(0);
    // The parent form receives a map with the single key "package".
    paraMap.put("package", packageObj.get("package.id"));
    this.getView().returnDataToParent(paraMap);
    this.getView().close();
  }
}
