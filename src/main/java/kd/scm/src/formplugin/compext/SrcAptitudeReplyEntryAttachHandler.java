/*
 * For supplier-reply aptitude projects, this handler fills entryentity with the attachment files
 * from src_scoretask_indexf7 rows whose parent billid is an audited record of the form's project.
 * It follows the same flow as the bill-level handler, with every supplier, package, purlist and
 * status field reached through billid. The rows are grouped per supplier, package and purlist,
 * each group's aptitudereply_fj files are merged without duplicates, and one entry row is written
 * per group.
 */
package kd.scm.src.formplugin.compext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcAptitudeUtils;

/**
 * @description: 从资格条目回复页面获取文件，按当前项目的所有包件显示对应的文件
 */
public class SrcAptitudeReplyEntryAttachHandler implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {

		if (SrcAptitudeUtils.isSupplierReplyAptitude(context.getProjectObj())) {
			loadAptitudeReplyEntryAttach(context);
		}
	}

	private void loadAptitudeReplyEntryAttach(ExtPluginContext context) {

		QFilter qfilter = getQFilter(context);
		// Only billid and aptitudereply_fj are selected, and the header values below are read
		// through the billid reference. Results are sorted by billid.supplier.
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_scoretask_indexf7",
				"billid,aptitudereply_fj",
				qfilter.toArray(), "billid.supplier");

		// An empty result leaves the entry grid unchanged.
		if (rows == null || rows.length == 0) {
			return;
		}

		/**根据供应商，包件，标段分组 */
		Map<String, List<DynamicObject>> supplierMap = Arrays.asList(rows).stream().collect(
				Collectors.groupingBy(e -> e.getString("billid.supplier.id") + '_' + e.getString("billid.package.id") + '_' + e.getString("billid.purlist.id")));

		AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
		TableValueSetter ts = new TableValueSetter();
		int i = 0;
		for (Map.Entry<String, List<DynamicObject>> entry : supplierMap.entrySet()) {
			/**合并附件去重 */
			DynamicObjectCollection attachRows = new DynamicObjectCollection();
			// The seen-id set is rebuilt for each group, so duplicates are removed only inside one
			// supplier/package/purlist row.
			Set<Long> basedataidSet = new HashSet<>();
			for (DynamicObject row : entry.getValue()) {
				DynamicObjectCollection fjRows = row.getDynamicObjectCollection("aptitudereply_fj");
				for (DynamicObject fjRow : fjRows) {
					if (basedataidSet.add(fjRow.getLong("fbasedataid.id"))) {
						attachRows.add(fjRow);
					}
				}
			}

			// supplier, package, purlist, auditdate and supplierip come from the billid of the
			// group's first row.
			DynamicObject billObj = entry.getValue().get(0).getDynamicObject("billid");
			ts.set("suppliertype", "bd_supplier", i);
			ts.set("supplier", billObj.getLong("supplier.id"), i);
			ts.set("package", billObj.getLong("package.id"), i);
			ts.set("purlist", billObj.getLong("purlist.id"), i);
			// packfiletype is always "5" for rows written by this handler.
			ts.set("packfiletype", "5", i);
			ts.set("bidattach", attachRows, i);
			String fileName = AttachmentUtils.getAttachFileName(attachRows);
			ts.set("packfilename", fileName, i);
			ts.set("billdate", billObj.get("auditdate"), i);
			ts.set("supplierip", billObj.get("supplierip"), i);
			i++;
		}

		model.batchCreateNewEntryRow("entryentity", ts);
	}

	private QFilter getQFilter(ExtPluginContext context) {
		long projectId = context.getView().getModel().getDataEntity().getLong("projectf7.id");
		QFilter qfilter = new QFilter("billid.project", "=", projectId);
		qfilter.and("billid.supplier", ">", 0L);
		// The status check applies to the parent bill through billid.cfmstatus, so rows under
		// unaudited bills are left out.
		qfilter.and("billid.cfmstatus", "=", BillStatusEnum.AUDIT.getVal());
		qfilter.and("aptitudereply_fj.fbasedataid", ">", 0L);
		return qfilter;
	}
}
