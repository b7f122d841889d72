/*
 * Keeps the quick-purchase bid-document entry in step with the tendering suppliers when the page
 * opens under src_decision. It builds the expected keys: supplier ids for manage type 1 or 3, or
 * package|supplier|name strings for type 2. It deletes saved rows whose group key is not expected.
 * For expected keys that have no rows yet, it creates one row per line of the src_biddoc_src
 * template. All edits happen inside beginInit and endInit, and the entry is refreshed afterwards.
 */
package kd.scm.src.formplugin.comp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcQuickPurUtil;

/**快速采购定标时，按供应商（及包）同步投标文件分录
 *
 */
public class SrcBidDocPackageQuickEdit extends AbstractBillPlugIn {
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		if (SrcQuickPurUtil.isQuickPurchase(this.getView(), Collections.singletonList("src_decision"))) {
			IFormView parentView = this.getView().getParentView();
			if(parentView==null){
				return;
			}
			String entityId = parentView.getEntityId();
			if (!Objects.equals(entityId, "src_decision")) {
				return;
			}
			DynamicObject pObj = this.getView().getParentView().getModel().getDataEntity(true);
			AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
			// Every exit after this point calls endInit and refreshes entryentity.
			model.beginInit();
			String manageType=pObj.getString("managetype");
			List<String> supObjList = new ArrayList<>(16);
			// Manage types other than 1, 2 and 3 leave both the expected list and the groups
			// empty, so no row is deleted or added.
			boolean flag = Objects.equals("1",manageType)||Objects.equals("3",manageType);
			if(flag){
				//不分标段查包号为0的
				supObjList = SrcQuickPurUtil.getTenderBillF7Supplier(pObj.getPkValue());
			}else if(Objects.equals("2",manageType)){
				//标包制查出包号不为0的
				supObjList =SrcQuickPurUtil.getTenderBillF7SupplierAndPackage(pObj.getPkValue());
			}

			DynamicObject docObj = TemplateUtil.getComponentData(String.valueOf(pObj.getPkValue()), "src_biddoc_quick");
			if(null != docObj) {
				DynamicObjectCollection rows = docObj.getDynamicObjectCollection("entryentity");
				Map<String,List<DynamicObject>> groupMap =new HashMap<>(16);

				if(flag){
					//不分标段按供应商分组
					groupMap = rows.stream().collect(Collectors.groupingBy(row -> row.getString("supplier.id")));
					  }
				else if(Objects.equals("2",manageType)){
					//标包制按包号供应商唯一标识分组

					groupMap =rows.stream().collect(Collectors.groupingBy(row -> row.getString("package.id")+"|"+row.getString("supplier.id")+"|"+row.getString("supplier.name")));
				}

				Set<Integer> seqSet = new HashSet<>(16);

				for (Map.Entry<String, List<DynamicObject>> entry : groupMap.entrySet()) {
					// remove consumes a matched key, so afterwards supObjList holds only suppliers
					// without rows. The rows of any unmatched group are marked for deletion.
					if (!supObjList.remove(entry.getKey())) {
						// seq is 1-based and the row index is 0-based, so seq 3 becomes index 2.
						seqSet.addAll(entry.getValue().stream().map(row -> row.getInt("seq") - 1).collect(Collectors.toSet())) ;
					}
				}
				if (!CollectionUtils.isEmpty(seqSet)) {
					model.deleteEntryRows("entryentity",seqSet.stream().mapToInt(Integer::valueOf).toArray());
				}

			}

			if (!CollectionUtils.isEmpty(supObjList)) {
				DynamicObject bidDocObj = TemplateUtil.getComponentData(String.valueOf(pObj.getPkValue()), "src_biddoc_src");
				// Without a template, deletions stand but no rows are added.
				if (null == bidDocObj) {
					model.endInit();
					this.getView().updateView("entryentity");
					return;
				}
				DynamicObjectCollection docObjColls = bidDocObj.getDynamicObjectCollection("entryentity");

				TableValueSetter ts = new TableValueSetter();
				// j is the new-row index shared by all suppliers and template lines. For example,
				// in type 1, 2 suppliers and 3 template lines give 6 rows with j running from 0 to
				// 5.
				int j = 0;
				for (String str : supObjList) {
					for (DynamicObject docObjColl : docObjColls) {
						if(flag){
							//不分标段供应商的招标文件行数可能为多行
							ts.set("supplier", str, j);

						}else if(Objects.equals("2",manageType)){
							//标包制给包号、供应商挨个赋值
							String[] arr=str.split("\\|");
							if(!Objects.equals(docObjColl.getString("package.id"),arr[0])) {
								continue;
							}
							ts.set("package", arr[0], j);
							ts.set("supplier", arr[1], j);

						}
						ts.set("packfiletype", docObjColl.getString("packfiletype"), j);
						ts.set("fileclassid", docObjColl.getLong("fileclassid.id"), j);
						ts.set("fileclass", docObjColl.getString("fileclass"), j);
						ts.set("isneedbiddoc", docObjColl.getString("isneedbiddoc"), j);
						ts.set("entryparentid", parentView.getModel().getDataEntity().getPkValue(), j);
						ts.set("compkey",  "src_biddoc_quick",  j);
						ts.set("billtype", "2", j);
						ts.set("project", parentView.getModel().getDataEntity().getPkValue(), j);
						ts.set("entrystatus", "C", j);//非新增、删除状态
						j++;
					}
				}

				// All collected values are written as new rows in one batch.
				model.batchCreateNewEntryRow("entryentity",ts);
			}
			model.endInit();
			this.getView().updateView("entryentity");
		}
		
	}
}
