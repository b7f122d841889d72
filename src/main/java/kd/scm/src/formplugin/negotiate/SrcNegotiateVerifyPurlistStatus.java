/*
 * Checks the entry rows selected in the grid before they go onto a negotiation bill, and reports
 * every problem found. Each selected row is tested three ways: its entrystatus must equal the
 * OPENED status, its isdecision flag must be false, and, when the row has a usable compKey, its
 * entryid must not be among the source entry ids of the latest-turn bill for the same project and
 * component. Each failed test appends one localized line to a shared message and marks the context
 * failed, so one row can add up to three lines.
 */
package kd.scm.src.formplugin.negotiate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcNegotiateUtil;

public class SrcNegotiateVerifyPurlistStatus implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {

		purlistVerify(context);
	}

	/**
	 * 校验投标物料状态以及是否已经定标过
	 */
	protected void purlistVerify(ExtPluginContext context) {
		IFormView view = context.getView();
		IDataModel model = view.getModel();
		// Without a data model there are no rows to read, and neither the message nor the success
		// flag is set.
		if (null == model) {
			return;
		}
		EntryGrid entryGrid = view.getControl("entryentity");
		StringBuilder sb = new StringBuilder();

		// Caches source entry ids for this call only, so selected rows that share a project and a
		// component key cause one bill load; e.g. three rows of project 100 with key "a" all read
		// the entry "100|a".
		Map<String, Set<String>> negSrcEntryIdsMap = new HashMap<>();
		int[] selectRows = entryGrid.getSelectRows();
		for (int i = 0; i < selectRows.length; i++) {
			int rowIndex = selectRows[i];
			// Messages count rows from one: grid index 0 is reported as row 1.
			int seq = rowIndex + 1;
			String entryid = model.getValue("entryid", rowIndex).toString();
			long projectId = getProjectId(model, rowIndex);
			String packagename = getPackageName(model,rowIndex);
			String materialnane = model.getValue("materialnane", rowIndex).toString();
			String status = (String) model.getValue("entrystatus", rowIndex);
			// The checks are independent, so a failure here does not skip the decision or
			// duplicate checks for the same row.
			if (!status.equals(ProjectStatusEnums.OPENED.getValue())) {
				sb = sb.append((String.format(ResManager.loadKDString("\u5f53\u524d\u7b2c%1$s\u884c\u6807\u6bb5( %2$s ), \u6807\u7684( %3$s )\u72b6\u6001\u4e0d\u662f\u5df2\u5f00\u6807\u72b6\u6001\uff0c\u8bf7\u52ff\u6dfb\u52a0\u5230\u8bae\u4ef7\u5355\u3002",
						"SrcNegotiateVerifyPurlistStatus_0", "scm-src-formplugin", new Object[0]), seq, packagename,
						materialnane)))
						.append('\n');
				context.setSucced(false);
			}

			boolean isdecision = (boolean) model.getValue("isdecision", rowIndex);
			if (isdecision) {
				sb = sb.append((String.format(ResManager.loadKDString("\u5f53\u524d\u7b2c%1$s\u884c\u6807\u6bb5( %2$s ), \u6807\u7684( %3$s )\u5df2\u7ecf\u5b9a\u6807\uff0c\u8bf7\u52ff\u6dfb\u52a0\u5230\u8bae\u4ef7\u5355\u3002",
						"SrcNegotiateVerifyPurlistStatus_1", "scm-src-formplugin", new Object[0]),seq ,packagename ,materialnane))

						).append('\n');

				context.setSucced(false);
			}
			
			String compKey = getCompKey(model, rowIndex);
			// Rows whose compKey is null or blank skip the duplicate check.
			if (compKey != null) {
				// 过滤已添加到议价单中的物料
				Set<String> negSrcEntryIds = getNegSrcEntryIds(negSrcEntryIdsMap,projectId, compKey);
				if (null != negSrcEntryIds && negSrcEntryIds.size() != 0 && negSrcEntryIds.contains(entryid)) {
					sb = sb.append(String.format(ResManager.loadKDString("\u5f53\u524d\u7b2c%1$s\u884c\u6807\u6bb5( %2$s ), \u6807\u7684( %3$s )\u5df2\u6dfb\u52a0\u5230\u8bae\u4ef7\u5355\uff0c\u8bf7\u52ff\u91cd\u590d\u6dfb\u52a0\u3002\n\u8bf7\u901a\u8fc7\u201c\u67e5\u770b\u8bae\u4ef7\u5355\u201d\uff0c\u5bf9\u672a\u5b8c\u6210\u7684\u8bae\u4ef7\u5355\u8fdb\u884c\u5ba1\u6838\u6216\u5f00\u6807\u5904\u7406\u3002",
							"SrcNegotiateVerifyPurlistStatus_5", "scm-src-formplugin", new Object[0]),seq,packagename,materialnane))
							.append('\n');
					context.setSucced(false);
				}
			}

		}

		// The message is set even when every row passes; it is then the empty string and the
		// success flag is left unchanged.
		context.setMessage(sb.toString());
	}
	
	/**
	 * Returns the srcentryid values of the chosen bill's component rows, loading them at most once
	 * per "projectId|compKey" key; an empty result is cached too, so that key is not queried
	 * again.
	 */
	private Set<String> getNegSrcEntryIds(Map<String, Set<String>> negSrcEntryIdsMap, long projectId, String compKey) {
		String mapKey = String.valueOf(projectId) + '|' + compKey;
		Set<String> negSrcEntryIds = negSrcEntryIdsMap.get(mapKey);
		if (null != negSrcEntryIds) {
			return negSrcEntryIds;
		}
		negSrcEntryIds = new HashSet<>();

		QFilter filter = new QFilter("project", "=", projectId);
		filter.and("isquotebidopen", "=", false);// 非完全开标的议价单

		String selectFields = DynamicObjectUtil.getSelectfields("src_negotiatebill", true);

		DynamicObject[] negBillObjs = BusinessDataServiceHelper.load("src_negotiatebill", selectFields,
				filter.toArray());

		// Only the bill that getLastTurnsNegBill picks is used; if no bill is picked or it has no
		// such component, the set stays empty.
		DynamicObject negBillObj = SrcNegotiateUtil.getLastTurnsNegBill(negBillObjs);
		if (null != negBillObj) {
			DynamicObject negCompObj = TemplateUtil.getCompData(negBillObj, compKey);
			if (negCompObj != null) {
				DynamicObjectCollection negRows = negCompObj.getDynamicObjectCollection("entryentity");

				negSrcEntryIds = negRows.stream().map(e -> e.getString("srcentryid"))
						.collect(Collectors.toSet());
			}
		}

		negSrcEntryIdsMap.put(mapKey, negSrcEntryIds);
		return negSrcEntryIds;
	}

	private String getCompKey(IDataModel model, int rowIndex) {
		Object compkeyObj = model.getValue("compkey", rowIndex);
		String compkey = null;
		if (compkeyObj instanceof DynamicObject) {
			compkey = ((DynamicObject) compkeyObj).getString("number");// 基础资料

		} else if (compkeyObj != null) {
			compkey = compkeyObj.toString();// 文本
		}

		// The net effect is that null and blank keys become null, while any other key is returned
		// untrimmed; e.g. "  " gives null and " a " gives " a ".
		if (compkey == null || compkey == null || compkey.trim().length() > 0) {// 去掉非法数据
			return compkey;
		}
		return null;
	}

   
 
	private long getProjectId(IDataModel model, int rowIndex) {
		DynamicObject projectObj = (DynamicObject) model.getValue("project", rowIndex);
		return projectObj.getLong("id");
	}
 
	/**
	 * A package held as base data gives its packagename field; otherwise the row's own packagename
	 * value is used as text.
	 */
	private String getPackageName(IDataModel model, int rowIndex) {
		Object rowPackageObj = model.getValue("package", rowIndex);
		if(rowPackageObj instanceof DynamicObject) {
			return ((DynamicObject)rowPackageObj).getString("packagename");
		}else {
			return model.getValue("packagename", rowIndex).toString();
		}
	}
  
 

}
