/*
 * Fills unit price, tax price, tax item and tax rate on each purchase-list row from the price
 * library, then shows how many rows got a price. One query loads the library entries for the
 * context's supplier whose org, material and currency occur among the rows and whose status is
 * OPENED or SIGNED. The newest entry for each org, material and currency triple is then matched to
 * each row by the same triple.
 */
package kd.scm.src.formplugin.pricecfm;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;

public class SrcPriceConfirmGetFromLib implements ISrcPriceHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcPriceContext context) {
		QFilter qfilters = new QFilter("supplier", "=", context.getSupplierId());
		// The context org is added so that rows with no org of their own, which fall back to it
		// below, still find entries.
		List<Long> orgIds = context.getPurlistList().stream().map(e -> e.getLong("org.id")).collect(Collectors.toList());
		orgIds.add(context.getOrgId());
		qfilters.and("org", "in", orgIds);
		List<Long> materialIds = context.getPurlistList().stream().map(e -> e.getLong("material.id")).collect(Collectors.toList());
		qfilters.and("material", "in", materialIds);
		List<Long> currencyIds = context.getPurlistList().stream().map(e -> e.getLong("currency.id")).collect(Collectors.toList());
		qfilters.and("currency", "in", currencyIds);
		qfilters.and("entrystatus", "in", getProjectStatus());

		String selectFields = DynamicObjectUtil.getSelectfields("src_pricelib", true);

		DynamicObjectCollection materialObjs = QueryServiceHelper.query("src_pricelib", selectFields, qfilters.toArray(),
				"org,material,currency,project.billdate desc");
		// The query sorts by project bill date, newest first, within each triple, and grouping
		// keeps that order, so the first element is the entry from the latest project.
		Map<String, DynamicObject>  materialMap = materialObjs.stream().collect(
				Collectors.groupingBy(e -> e.getString("org") + '|'
						+ e.getString("material") + '|' + e.getString("currency"),
						Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		int updateCount=0;
		for (DynamicObject purlistObj : context.getPurlistList()) {
			String orgId = purlistObj.getString("org.id");
			if (null == orgId || "0".equals(orgId)) {
				orgId = String.valueOf(context.getOrgId());
			}

			String materialId = purlistObj.getString("material.id");
			String currencyId = purlistObj.getString("currency.id");
			String key = orgId + '|' + materialId + '|' + currencyId;
			DynamicObject materialObj = materialMap.get(key);
			// Rows without a match keep their values; e.g. five rows with three matches report 3
			// priced and 2 not priced.
			if (null != materialObj) {
				purlistObj.set("price", materialObj.get("price"));
				purlistObj.set("taxprice", materialObj.get("taxprice"));
				purlistObj.set("taxitem", materialObj.get("taxitem"));
				purlistObj.set("taxrate", materialObj.get("taxrate"));
				updateCount++;
			}
		}
		context.getView().showMessage(String.format(ResManager.loadKDString("\u6709 %1$s \u884c\u7269\u6599\u53d6\u4ef7\u6210\u529f, %2$s \u884c\u7269\u6599\u672a\u53d6\u5230\u4ef7\u683c\u3002",
				"SrcPriceConfirmGetFromLib_1", "scm-src-formplugin", new Object[0]), updateCount,context.getPurlistList().size()-updateCount));
	} 
	
	private Set<String> getProjectStatus() {
		Set<String> projectStatusSet = new HashSet<>();
		projectStatusSet.add(ProjectStatusEnums.OPENED.getValue());
		projectStatusSet.add(ProjectStatusEnums.SIGNED.getValue());
		return projectStatusSet;
	}
}
