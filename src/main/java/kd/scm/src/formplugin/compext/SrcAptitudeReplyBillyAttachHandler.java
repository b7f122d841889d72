/*
 * When the project is a supplier-reply aptitude project, this handler fills entryentity with the
 * supplier attachments from audited src_scoretask records of the form's project. process checks
 * the project with SrcAptitudeUtils, and loadAptitudeReplyBillAttach then queries through the
 * filter built by getQFilter. The records are grouped by supplier, package and purlist, and each
 * group's supaptattach files are merged into one entry row. All rows are created together in one
 * batch.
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
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcAptitudeUtils;

/**
 * @description: 资格询价-供应商回复页面：拉取供应商所上传的资格文件，按当前项目的所有包件显示对应的文件
 */
public class SrcAptitudeReplyBillyAttachHandler implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {

		if (SrcAptitudeUtils.isSupplierReplyAptitude(context.getProjectObj())) {
			loadAptitudeReplyBillAttach(context);
		}
	}

	private void loadAptitudeReplyBillAttach(ExtPluginContext context) {

		QFilter qfilter = getQFilter(context);
		String selectFields = DynamicObjectUtil.getSelectfields("src_scoretask", false);
		// Records come back sorted by supplier, but the grouping below decides the final row
		// order.
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_scoretask", selectFields,
				qfilter.toArray(), "supplier");

		// With no matching records the method returns before touching the model, so entryentity
		// keeps whatever rows it already has.
		if (rows == null || rows.length == 0) {
			return;
		}

		/**根据供应商，包件，标段分组 */
		Map<String, List<DynamicObject>> supplierMap = Arrays.asList(rows).stream().collect(
				Collectors.groupingBy(e -> e.getString("supplier.id") + '_' + e.getString("package.id") + '_' + e.getString("purlist.id")));

		AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
		TableValueSetter ts = new TableValueSetter();
		// i is the row index inside the TableValueSetter and goes up once per group, so n groups
		// fill rows 0 to n-1.
		int i = 0;
		for (Map.Entry<String, List<DynamicObject>> entry : supplierMap.entrySet()) {
			/**合并附件去重 */
			DynamicObjectCollection attachRows = new DynamicObjectCollection();
			// The duplicate check is per group, so the same file can still appear in two different
			// rows.
			Set<Long> basedataidSet = new HashSet<>();
			for (DynamicObject row : entry.getValue()) {
				DynamicObjectCollection fjRows = row.getDynamicObjectCollection("supaptattach");
				for (DynamicObject fjRow : fjRows) {
					// Set.add returns false for an id already seen, so only the first entry of
					// each fbasedataid is kept.
					if (basedataidSet.add(fjRow.getLong("fbasedataid.id"))) {
						attachRows.add(fjRow);
					}
				}
			}

			// Every record in the group shares supplier, package and purlist through the key, but
			// auditdate and supplierip are taken from the first record only.
			DynamicObject billObj = entry.getValue().get(0);
			ts.set("suppliertype", "bd_supplier", i);
			ts.set("supplier", billObj.getLong("supplier.id"), i);
			ts.set("package", billObj.getLong("package.id"), i);
			ts.set("purlist", billObj.getLong("purlist.id"), i);
			ts.set("packfiletype", "5", i);
			ts.set("bidattach", attachRows, i);
			String fileName = AttachmentUtils.getAttachFileName(attachRows);
			ts.set("packfilename", fileName, i);
			ts.set("billdate", billObj.get("auditdate"), i);
			ts.set("supplierip", billObj.get("supplierip"), i);
			i++;
		}

		// A single batch call appends every group's row after the loop has finished.
		model.batchCreateNewEntryRow("entryentity", ts);
	}

	private QFilter getQFilter(ExtPluginContext context) {
		// The project id is read from projectf7 on the form's data entity, not from
		// context.getProjectObj.
		long projectId = context.getView().getModel().getDataEntity().getLong("projectf7.id");
		QFilter qfilter = new QFilter("project", "=", projectId);
		qfilter.and("supplier", ">", 0L);
		qfilter.and("cfmstatus", "=", BillStatusEnum.AUDIT.getVal());
		// Only records with at least one attachment entry whose fbasedataid is above 0 are loaded.
		qfilter.and("supaptattach.fbasedataid", ">", 0L);
		return qfilter;
	}
}
