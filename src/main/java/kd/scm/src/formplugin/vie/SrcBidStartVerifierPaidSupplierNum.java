/*
 * Compares, per package of a project, how many suppliers have a confirmed or exempt standard
 * payment against the winner count the win rule requires, returning succed or a newline-joined
 * list of shortfalls. verify reads the fee way and fee item first and returns early for the listed
 * values. getPaidSupQtyMap builds paid counts keyed by package id and name. getWinerQty picks the
 * required count for each key.
 */
package kd.scm.src.formplugin.vie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcWinruleUtils;

/**
 * Description: 已缴费供应商数量校验
 * 1.已缴费供应商数量不应小于中标原则的中标供应商数量
 * 2.项目级校验整个项目已缴费供应商数量，标段级则校验该标段的已缴费供应商数量
 * 3.收费方式或收费项为空或为特定值时，校验通过
 */
public class SrcBidStartVerifierPaidSupplierNum implements ISrcBidStartVerifier {

	private static final long serialVersionUID = 1L;

	@Override
	public String verify(long projectId) {

		QFilter qfilters = new QFilter("id", "=", projectId);
		// 收费方式
		DynamicObject projectObj = QueryServiceHelper.queryOne("src_projectf7", "feeway.number,feeitem.id,managetype", qfilters.toArray());
        String feeway = projectObj.getString("feeway.number");
        String feeitem = projectObj.getString("feeitem.id");
		if (null == feeway || "C020701".equals(feeway)) {
            return "succed";
		}

		if (null == feeitem || "775219867547625472".equals(feeitem)) {
			return "succed";
		}

		Map<Long, Integer> winruleSupQtyMap = SrcWinruleUtils.getWinruleWinerQtyMap(projectId);
		Map<String, Integer> paidSupQtyMap = getPaidSupQtyMap(projectId);

		StringBuilder message = new StringBuilder();
		for (Map.Entry<String, Integer> entry : paidSupQtyMap.entrySet()) {
			// Keys have the form id|name as built in getPaidSupQtyMap, e.g. 1001|Lot A gives
			// package id 1001 and name Lot A.
			String[] keys = entry.getKey().split("\\|");
			long packageId = PdsCommonUtils.object2Long(keys[0]);
			int winRuleSupQty = getWinerQty(winruleSupQtyMap, projectId, packageId);
			int paidSupQty = entry.getValue();

			// A required count of zero or less sets no requirement, so that package is never
			// reported.
			if (winRuleSupQty > 0) {
				if (winRuleSupQty > paidSupQty) {
					// Shortfalls after the first start on a new line, so the caller gets one per
					// line.
					if (message.length() > 0) { message.append("\n"); }
                    String manageType = projectObj.getString("managetype");
					// Manage type 2 names the package in the message; any other value uses the
					// project-wide wording for every shortfall.
					if ("2".equals(manageType)) {
						String packageName = keys[1];
						message.append(String.format(ResManager.loadKDString("标段(%s)", "SrcBidStartVerifierPaidSupplierNum_8", "scm-src-formplugin", new Object[] {}), packageName));
					} else {
						message.append(ResManager.loadKDString("该项目", "SrcBidStartVerifierPaidSupplierNum_6", "scm-src-formplugin", new Object[] {}));
					}
					message.append(String.format(ResManager.loadKDString("已缴费供应商数量(%1$s), 小于中标原则的中标供应商数量(%2$s)。", "SrcBidStartVerifierPaidSupplierNum_7",
							"scm-src-formplugin", new Object[] {}), paidSupQty, winRuleSupQty));
				}
			}
		}

		if (message.length() > 0) {
			return message.toString();
		} else {
			return "succed";
		}
	}

	// 获取对应中标供应商数量
	private int getWinerQty(Map<Long, Integer> winruleSupQtyMap, long projectId, long packageId) {
		// A positive package-level count wins; otherwise the entry stored under the project id is
		// used, e.g. {1001→0, project→3} gives 3 for package 1001.
		if (null != winruleSupQtyMap.get(packageId) && winruleSupQtyMap.get(packageId) > 0) {
			return winruleSupQtyMap.get(packageId);
		}
		return winruleSupQtyMap.get(projectId);
	}

	/**
	 * Every package starts at zero, so packages with no matching payments still appear and can be
	 * reported.
	 */
	private Map<String, Integer> getPaidSupQtyMap(long projectId) {
		// 标段和行数组
		DynamicObject[] pkgRows = PdsCommonUtils.loadBillObjsByQFilter("src_packagef7", new QFilter("project", "=", projectId));
		// 实际个数，标段顺序
		Map<String, Integer> paidSupQtyMap = new HashMap<String, Integer>(pkgRows.length);
		for (DynamicObject pkgRow : pkgRows) {
			String key = String.valueOf(pkgRow.getLong("package.id")) + '|' + pkgRow.getString("package.packagename");
			paidSupQtyMap.put(key, 0);
		}

		QFilter qfilters = new QFilter("project", "=", projectId);
		// 已确认缴费、免缴费
		qfilters.and(new QFilter("paystatus", "=", PayStatusEnums.CONFIRMED.getValue()).or("paystatus", "=", PayStatusEnums.EXEMPT.getValue()));
        // 标准收费项
		qfilters.and("packfeeitem", "=", Long.parseLong("775220031326809088"));

		DynamicObjectCollection rows = QueryServiceHelper.query("src_payment", "feeway.number,package.id,package.packagename,supplier.id,paystatus",
				qfilters.toArray());
		// With no payment rows, every package keeps its zero count.
		if (rows.size() == 0) {
			return paidSupQtyMap;
		}

		// Groups by supplier id, so its size is the number of distinct paying suppliers across the
		// whole project.
		Map<Long, List<DynamicObject>> supplierGroup = rows.stream().collect(Collectors.groupingBy(e -> e.getLong("supplier.id")));
		// 是否按标段统计
		boolean isByPackage = rows.get(0).getString("feeway.number").equals("C020703");
		Map<Long, List<DynamicObject>> paylistGroup = rows.stream().collect(Collectors.groupingBy(e -> e.getLong("package.id")));

		for (DynamicObject pkgRow : pkgRows) {
			String key = String.valueOf(pkgRow.getLong("package.id")) + '|' + pkgRow.getString("package.packagename");
			if (isByPackage) {
				List<DynamicObject> payList = paylistGroup.get(pkgRow.getLong("package.id"));
				if (null == payList) {
					paidSupQtyMap.put(key, 0);
				} else {
					// In per-package mode the count is the number of payment rows for the package,
					// so two payments by one supplier count as two.
					paidSupQtyMap.put(key, payList.size());
				}
			} else {
				// Otherwise every package gets the same project-wide count, e.g. 4 distinct paying
				// suppliers give 4 to each package.
				paidSupQtyMap.put(key, supplierGroup.size());
			}
		}
		return paidSupQtyMap;
	}
}
