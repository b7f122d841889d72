/*
 * Opens the share dialog from a decision bill whose parent view holds the sourcing project, then
 * writes the dialog's results back. The "fillratio" operation is refused for closed or terminated
 * projects. Otherwise it serializes the eligible rows, together with the project id, source type,
 * quick-purchase flag and multi-package flag, opens "src_orderratio" as a modal with a "fillratio"
 * callback, and cancels the operation itself. closedCallBack copies the returned orderratio,
 * cfmqty and result onto rows with a matching seq, then clears the summed tax amount.
 */
package kd.scm.src.formplugin.comp;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcDecisionUtil;
import kd.scm.src.common.util.SrcQuickPurUtil;

/**
 * @category 填写份额
 */
public class SrcPurlistFillRatioEdit extends AbstractBillPlugIn {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();

		IFormView parentView = this.getView().getParentView();
		// The project id and source type come from the parent, so without one the operation
		// proceeds unchanged.
		if (Objects.isNull(parentView)) {
			return;
		}
		if ("fillratio".equals(operateKey)) {
			long projectId = SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity());
			if (PdsCommonUtils.isCloseOrTerminated(projectId)) {
				this.getView().showErrorNotification(ResManager
						.loadKDString("该寻源项目已终止，不允许再填写份额。", "SrcPurlistFillRatioEdit_0", "scm-src-formplugin"));
				args.setCancel(true);
				return;
			}

			Map<String, Map<String, Object>> purlistMap = this.getPurlistMap();
			if (purlistMap == null || purlistMap.size() <= 0) {
				// If no row is eligible, the operation is cancelled without a message.
				args.setCancel(true);
				return;
			}

			Map<String, Object> paraMap = new HashMap(1);
			paraMap.put("projectid", projectId);
			paraMap.put("purlistid", SerializationUtils.toJsonString(purlistMap));
			paraMap.put("sourcetype", parentView.getModel().getDataEntity()
					.getString("sourcetype.number"));
			paraMap.put("isQuickPurchase",
					SrcQuickPurUtil.isQuickPurchase(this.getView(), Collections.singletonList("src_decision")));
			paraMap.put("ismultipackage", this.getModel().getValue("ismultipackage"));

			OpenFormUtils.openDynamicPage(this.getView(), "src_orderratio", ShowType.Modal, paraMap,
					new CloseCallBack(this, "fillratio"));
			// The operation is always cancelled here; values change only through the dialog's
			// callback.
			args.setCancel(true);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);

		String actionId = closedCallBackEvent.getActionId();
		switch (actionId) {
			case "fillratio":
				// A null or empty return leaves the rows untouched, since fillOrderRatio returns
				// early.
				this.fillOrderRatio((Map) closedCallBackEvent.getReturnData());
		}
	}

	private Map<String, Map<String, Object>> getPurlistMap() {
		DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
		if (rows == null || rows.size() == 0) {
			return null;
		}
		// 标的序号排序后，再排供应商的排名
		ToLongFunction<DynamicObject> function = obj -> obj.getLong("purlist.purlistseq");
		// Only rows that are not discarded, not yet decided and in OPENED entry status are sent to
		// the dialog.
		List<DynamicObject> sList = rows.stream()
				.filter(row -> !row.getBoolean("isdiscarded"))
				// 过滤掉已决标数据
				.filter(row -> !row.getBoolean("isdecision"))
				// 只保留分录状态为已开启的数据
				.filter(row -> Objects.equals(ProjectStatusEnums.OPENED.getValue(), row.getString("entrystatus")))
				.sorted(Comparator.comparingLong(function).thenComparingLong(row -> row.getLong("rank")))
				.collect(Collectors.toList());

		// LinkedHashMap keeps the sorted order through JSON, and the row seq key comes back as the
		// dialog's fseq.
		Map<String, Map<String, Object>> purlistMap = new LinkedHashMap(sList.size());
		for (DynamicObject row : sList) {
			Map<String, Object> dataMap = new HashMap();
			long srcEntryId = row.getLong("srcentryid");
			// A non-zero srcentryid is used as the entry id; when it is 0, the row's own pk is
			// used instead.
			dataMap.put("entryid", srcEntryId == 0L ? PdsCommonUtils.object2Long(row.getPkValue()) : srcEntryId);
			dataMap.put("purlist", row.getLong("purlist.id"));
			dataMap.put("suppliertype", row.getString("suppliertype"));
			dataMap.put("supplier", row.getLong("supplier.id"));
			dataMap.put("result", row.getString("result"));
			dataMap.put("orderratio", row.getBigDecimal("orderratio"));
			dataMap.put("cfmqty", row.getBigDecimal("cfmqty"));
			dataMap.put("qty", row.getBigDecimal("qty"));
			dataMap.put("unit", row.getLong("unit.id"));
			dataMap.put("rank", row.getInt("rank"));
			dataMap.put("sysresult", row.getString("sysresult"));
			dataMap.put("materialnane", row.getString("materialnane"));
			purlistMap.put(row.getString("seq"), dataMap);
		}
		return purlistMap;
	}

	private void fillOrderRatio(Map<String, Map<String, Object>> paraMap) {
		if (paraMap == null || paraMap.size() == 0) {
			return;
		}

		DynamicObjectCollection purlistRows = this.getModel().getEntryEntity("entryentity");
		if (purlistRows == null || purlistRows.size() == 0) {
			return;
		}

		int index = 0;
		// beginInit stops setValue from firing change events per cell. index follows the row
		// position that setValue needs and still advances for rows whose seq is not in the
		// returned map.
		this.getModel().beginInit();
		for (DynamicObject purlistRow : purlistRows) {
			Map<String, Object> ratioMap = (Map) paraMap.get(purlistRow.getString("seq"));
			if (ratioMap != null) {
				this.getModel().setValue("orderratio", ratioMap.get("orderratio"), index);
				this.getModel().setValue("cfmqty", ratioMap.get("cfmqty"), index);
				this.getModel().setValue("result", ratioMap.get("result"), index);
			}
			++index;
		}
		this.getModel().endInit();
		this.getView().updateView("entryentity");
		// Shares and quantities may have changed, so the summed tax amount is cleared.
		SrcDecisionUtil.clearSumTaxAmount(this.getView());
	}
}
