/*
 * Checks that enough valid confirmed suppliers exist for the project's required count bidnumber,
 * either for the whole project or per package depending on manage type. verify loads the confirmed
 * rows once. verifybyProject counts distinct suppliers, and verifybyPackage counts confirmed rows
 * for each package that has invited suppliers. Both append shortfalls to one shared StringBuilder
 * through buildMessage, and verify returns that text or succed.
 */
package kd.scm.src.formplugin.vie;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * description: 项目的供应商数量，是否符合要求
 *
 */
public class SrcBidStartVerifierSupplierNum implements ISrcBidStartVerifier {

	private static final long serialVersionUID = 1L;

	@Override
	public String verify(long projectId) {

		QFilter qfilters = new QFilter("id", "=", projectId);
		// 入围供应商数
        DynamicObject projectObj = QueryServiceHelper.queryOne("src_projectf7", "bidnumber,managetype", qfilters.toArray());
        int bidNumber = projectObj.getInt("bidnumber");
		// 未设置入围供应商数,不进行校验。
		if (bidNumber <= 0) {
            return "succed";
		}

		StringBuilder message = new StringBuilder();

		// 供应商明细行
		DynamicObjectCollection supplierRows = getValidSupplierRows(projectId);
		// No confirmed rows at all gives a single project-level message with count 0, even when
		// packages are managed separately.
		if (supplierRows.size() == 0) {
			buildMessage(message, null, 0, bidNumber);
			return message.toString();
		}

        // 按标段管理时
        String manageType = projectObj.getString("managetype");
        if ("2".equals(manageType)) {
			DynamicObjectCollection inviteSupRows = getInveteSupplierRows(projectId);
			verifybyPackage(inviteSupRows, supplierRows, bidNumber, message);
		} else {
			verifybyProject(supplierRows, bidNumber, message);
		}

		if (message.length() > 0) {
			return message.toString();
		} else {
			return "succed";
		}
	}

	// 按项目验证
	private void verifybyProject(DynamicObjectCollection supplierRows, int bidNumber, StringBuilder message) {
		// 按供应商汇总
		Map<Long, List<DynamicObject>> groupMap = supplierRows.stream().collect(Collectors.groupingBy(row -> row.getLong("supplier.id")));
		// Counts distinct supplier ids, so one supplier confirmed on three packages counts once;
		// e.g. 2 suppliers against bidnumber 3 reports 2 and 3.
		if (groupMap.size() < bidNumber) {
			buildMessage(message, null, groupMap.size(), bidNumber);
		}
    }

	// 按标段验证
	private void verifybyPackage(DynamicObjectCollection inviteSupRows, DynamicObjectCollection supplierRows, int bidNumber, StringBuilder message) {

		// 按标段号汇总
		Map<Long, List<DynamicObject>> confirmMap = supplierRows.stream().collect(Collectors.groupingBy(row -> row.getLong("package.id")));

		// 按标段号汇总
		Map<Long, List<DynamicObject>> inviteMap = inviteSupRows.stream().collect(Collectors.groupingBy(row -> row.getLong("package.id")));

		// Only packages that have invited suppliers are checked, and a package with invites but no
		// confirmations reports 0; message order follows the grouping map's iteration order.
		inviteMap.forEach((key, value) -> {

			int cfmNumber = 0;
			List<DynamicObject> confirmList = confirmMap.get(key);
			if (null != confirmList) {
				// This is the number of confirmed rows for the package, not distinct suppliers.
				cfmNumber = confirmList.size();
			}

			// The name comes from the first invited row of the group; groupingBy never creates an
			// empty list, so that row exists.
			String packageName = value.get(0).getString("package.packagename");
			if (cfmNumber < bidNumber) {
				buildMessage(message, packageName, cfmNumber, bidNumber);
			}
		});
	}

	// 有效的供应商行
	private DynamicObjectCollection getValidSupplierRows(long projectId) {
        // 获取有效确认供应商明细行
        QFilter qfilters = SupplierUtil.getValidConfirmSupplierFilter(projectId, 0L);
        String selectProperties = "supplier.id,package.id,package.packagename";
        // The confirmed query selects the same columns as the invite query, so both groupings read
        // package.id and package.packagename.
        return QueryServiceHelper.query("src_bidopensupplier", selectProperties, qfilters.toArray());
    }

	// 有效的邀请供应商行
	private DynamicObjectCollection getInveteSupplierRows(long projectId) {
		QFilter qfilters = SupplierUtil.getValidInviteSupplierFilter(projectId, 0L);
		String selectProperties = "supplier.id,package.id,package.packagename";
		return QueryServiceHelper.query("src_bidopensupplier", selectProperties, qfilters.toArray());
	}

	// 构建返回信息
	private void buildMessage(StringBuilder message, String packageName, int cfmNumber, int bidNumber) {
		// A null package name picks the project-wide wording; otherwise the name fills the first
		// placeholder and the counts shift to the second and third.
		if (null == packageName) {
			message.append(String.format(ResManager.loadKDString("该项目有效应标供应商数(%1$s)，小于要求的供应商数(%2$s)。", "SrcBidStartVerifierSupplierNum_2",
					"scm-src-formplugin", new Object[] {}), cfmNumber, bidNumber));
		} else {
			message.append(String.format(ResManager.loadKDString("标段(%1$s)有效应标供应商数(%2$s)，小于要求的供应商数(%3$s)。",
					"SrcBidStartVerifierSupplierNum_3", "scm-src-formplugin", new Object[] {}), packageName, cfmNumber, bidNumber));
		}
	}
}
