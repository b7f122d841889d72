/*
 * Controls how a sourcing contract is pushed into purchase orders. After binding, it hides the
 * buttons for whichever external system, XK or EAS, has no configuration. Before an operation,
 * extension validators may cancel it and may tag it with a "src_source" parameter that
 * afterDoOperation reads back. After a successful "toorder" or "toeasorder" that carries the tag,
 * an extension opens the conversion UI, and closedCallBack hands the "botpList" close event to the
 * matching callback. After a successful "toxhorder", pushXhOrder converts the selected entry rows
 * itself and shows the resulting bills or a report.
 */
package kd.scm.src.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.plugin.botp.jobtask.BackgroundTaskManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.contract.SrcContractUtils;
import kd.scm.src.formplugin.ext.SrcContractToEasMaterialValidator;
import kd.scm.src.formplugin.ext.SrcContractToEasOrderCloseCallBack;
import kd.scm.src.formplugin.ext.SrcContractToOrderBotp;
import kd.scm.src.formplugin.ext.SrcContractToOrderCloseCallBack;
import kd.scm.src.formplugin.ext.SrcContractToOrderValidator;
import kd.scm.src.formplugin.ext.SrcContractToXhOrderValidator;

public class SrcContractToOrderEdit extends AbstractBillPlugIn {

    private static Log logger = LogFactory.getLog(SrcContractToOrderEdit.class);
    /**
     * Entity number of this contract bill, used as the push source in the direct contract route.
     */
    private String srcBill = "src_contract";
    /**
     * Entity number of the purchase order bill that every push in pushXhOrder targets.
     */
    private String tarBill = "pm_purorderbill";


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Each hasXKScmConfig or hasEASScmConfig check hides its own group of buttons, so with
        // neither configured all seven buttons are hidden.
        if (!ApiConfigUtil.hasXKScmConfig()) {//非XK
            this.getView().setVisible(false, "toorder");
            this.getView().setVisible(false, "pricelist");
            this.getView().setVisible(false, "generate");
        }
        if(!ApiConfigUtil.hasEASScmConfig()){//非EAS
            this.getView().setVisible(false, "toeasorder");
            this.getView().setVisible(false, "toeaspricelist");
            this.getView().setVisible(false, "toeascontract");
            this.getView().setVisible(false, "eas_generate");
        }
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation key picks the validation branch, and the same source object is kept as
        // operate so parameters can be attached to it.
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // Compares the contract's source type number with a fixed code; the flag is passed only to
        // the "toxhorder" validator.
        boolean isFAJB = "SYS002".equals(getModel().getDataEntity().getString("srctype.number"));

        //XK合同下推结果订 EAS合同下推结果订
        switch (key) {
            case "toorder":
                SrcContractToOrderValidator validator = (SrcContractToOrderValidator) ExtPluginFactory
                        .getInstance().getExtPluginInstance(SrcContractToOrderValidator.class.getSimpleName());
                //判断是XK合同下推，传递src_source=XK
                if (validator != null && "XK".equals(validator.validate(getView(), args)) && !args.isCancel()) {
                    // The tag is set only when the validator answers "XK" and did not cancel, so
                    // afterDoOperation opens nothing when the validator plugin is absent.
                    operate.getParameter().put("src_source", "XK");
                }
                break;
            case "toeasorder":
                //判断是EAS合同下推，传递src_source=EAS
                SrcContractToOrderValidator easvalidator = 
                        (SrcContractToOrderValidator) ExtPluginFactory.getInstance()
                        .getExtPluginInstance(SrcContractToOrderValidator.class.getSimpleName());
                // Same as the XK branch, but the tag is set only when the validator answers "EAS".
                if (easvalidator != null && "EAS".equals(easvalidator.validate(getView(), args)) && !args.isCancel()) {
                    operate.getParameter().put("src_source", "EAS");
                }
                
            	//Eas合同下推，物料服务类型校验
            	SrcContractToEasMaterialValidator materialValidator = (SrcContractToEasMaterialValidator) ExtPluginFactory
                		.getInstance().getExtPluginInstance(SrcContractToEasMaterialValidator.class.getSimpleName());
        		// The material service-type check runs only if the first validator left the
        		// operation uncancelled, so at most one cancellation comes from this branch.
        		if (!args.isCancel() && materialValidator != null) {
        			materialValidator.validate(getView(), args);
        		}
        		break;
        	case "toxhorder":
        		DynamicObjectCollection entryentity = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                List<ListSelectedRow> selectedRowList = new ArrayList<>();
                // Picks the rows the user selected in the entry grid so the validator checks
                // exactly the rows that pushXhOrder will later read again.
                DynamicObjectCollection rows = SrcContractUtils.getSelectRows(getView(), getModel(), entryentity, selectedRowList);
        		SrcContractToXhOrderValidator xhValidator = 
        				(SrcContractToXhOrderValidator)ExtPluginFactory.getInstance().getExtPluginInstance(SrcContractToXhOrderValidator.class.getSimpleName());
        		if (xhValidator != null) {
        			xhValidator.validate(getView(), args, rows, isFAJB);
        		}
        		break;
            default:
                break;
        }
    }
    
    /**
     * 转订单
     */
    private void pushXhOrder() {
    	List<ConvertOperationResult> results = new ArrayList<ConvertOperationResult>();
        // Reads the full data entity so the contract id and its entry rows reflect the current
        // model.
        DynamicObjectCollection entryentity = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        DynamicObject entity = this.getView().getModel().getDataEntity(true);
        List<ListSelectedRow> selectedRowList = new ArrayList<>();
        DynamicObjectCollection rows = SrcContractUtils.getSelectRows(getView(), getModel(), entryentity, selectedRowList);
        // Collects the primary keys of the selected entries; they restrict the source query below
        // to those rows of this contract.
        ArrayList<Long> entryIdList = new ArrayList<Long>();
        for (DynamicObject row : rows) {
        	long entryId = row.getLong("id");
        	entryIdList.add(entryId);
        }
        PushArgs args = new PushArgs();
        args.setTargetEntityNumber(tarBill);
        // Rights checks are turned off and a data-mutex custom parameter is set for the push.
        args.setHasRight(false);
        args.addCustomParam("botp_requiredatamutex", String.valueOf(true));
        args.setAutoSave(false);
        args.setBuildConvReport(true);
        QFilter idFilter = new QFilter("id", "=", entity.getLong("id"));
        QFilter entryIdFilter = new QFilter("entryentity.id", "in", entryIdList);
        // Fetches one row per selected entry with the fields used for grouping and for locating
        // the purchase application line.
        DynamicObjectCollection sourceInfo = getSourceInfo(idFilter.and(entryIdFilter));
        // Only the first selected row's reqsource decides the route: anything other than "2", or
        // an empty selection, pushes the contract itself to the order bill and returns.
        if(rows.size() == 0 || !"2".equals(rows.get(0).getString("reqsource"))) {
        	for (DynamicObject row : rows) {
        		ListSelectedRow selectedRow = new ListSelectedRow();
				// Each row is addressed by this contract's key, the "entryentity" entry key and
				// the entry's own key, which is the form the push expects for entry-level
				// selection.
				selectedRow.setPrimaryKeyValue(this.getModel().getDataEntity().getPkValue());
				selectedRow.setEntryEntityKey("entryentity");
				selectedRow.setEntryPrimaryKeyValue(row.getPkValue());
				selectedRowList.add(selectedRow);
        	}
	        PushArgs pushArg = getPushArg(selectedRowList, srcBill, tarBill);
	        // Up to 20000 selected rows are pushed in the foreground; larger selections go to a
	        // background task that shows its report when done.
	        if (selectedRowList.size() <= 20000) {
	            ConvertOperationResult result = ConvertServiceHelper.push(pushArg);
	            // A successful push that produced nothing falls through to the report. Otherwise
	            // the count of cached pages plus saved bills chooses the view: 0 + 1 = 1 opens one
	            // target bill, and 2 + 1 = 3 opens the multi-bill view.
	            if(result.isSuccess() && result.getCachePageIds().size()+result.getTargetBillIds().size() != 0 ) {
	                if(result.getCachePageIds().size()+result.getTargetBillIds().size() == 1) {
	                    Push.showTargetBill(this.getView(), pushArg, result, false);
	                } else {
	                    Push.showMultiTargetBills(this.getView(), pushArg, result, false);
	                }
	            }else {
	                Push.showReport(this.getView(),pushArg,result);
	            }
	        } else {
	            pushArg.setShowReport(true);
	            this.pushAndSaveBackGround(pushArg);
	        }
        	return;
        }
        // args is only a template: getPushArgs copies its source, target, autoSave, report and
        // rights settings and its custom params. Each group sets its own rows.
        args.setSourceEntityNumber("pm_purapplybill");
        Map<String, Map<String, Object>> propertyMap = new HashMap<>();
        // Groups the source rows by business attributes and builds one property map per group.
        // Each group becomes its own push, so one purchase order is never mixed across suppliers,
        // currencies and so on.
        Map<String, List<ListSelectedRow>> rowsMap = wrapRowsMapInfos(sourceInfo, propertyMap);
        Set<Map.Entry<String, List<ListSelectedRow>>> entries = rowsMap.entrySet();
        Iterator<Map.Entry<String, List<ListSelectedRow>>> iterator = entries.iterator();
        List<ConvertOperationResult> successResult = new ArrayList<ConvertOperationResult>();
        while (iterator.hasNext()) {
        	Map.Entry<String, List<ListSelectedRow>> next = iterator.next();
        	List<ListSelectedRow> value = next.getValue();
        	if (null != value && value.size() > 0) {
        		Map<String, Object> propertyInfos = propertyMap.get(next.getKey());
        		PushArgs pushArgs = getPushArgs(propertyInfos, args);
        		pushArgs.setSelectedRows(value);

        		// Successful and failed groups are kept apart so dealResult can show successes in
        		// preference to failures.
        		ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
        		if(result.isSuccess()) {
        			successResult.add(result);
        		} else {
        			results.add(result);
        		}
        	}
        }
        // The template args are passed on only for display; each group already carried its own
        // selected rows.
        dealResult(successResult,results,args);
    }

	/**
	 * Turns all group results into one result for display. If any group succeeded, the failures
	 * are dropped and only the successes are merged; otherwise the failures are merged.
	 */
	private void dealResult(List<ConvertOperationResult> successResult, List<ConvertOperationResult> results,
			PushArgs args) {
		if(successResult.size() > 0) {
			results.clear();
        	results.addAll(successResult);
        }
        ConvertOperationResult mergeResult = new ConvertOperationResult();
        if(results.size() > 0) {
        	// Merging goes into the first result object itself: messages are joined, success is
        	// ANDed, the id lists and reports are appended, and the last result's finished time
        	// wins. With no results at all, the empty new result is shown as a report.
        	mergeResult = results.get(0);
        	for (ConvertOperationResult result : results) {
            	if(mergeResult == result) {
            		continue;
            	}
            	mergeResult.setMessage(mergeResult.getMessage() + result.getMessage());
            	mergeResult.setSuccess(mergeResult.isSuccess() && result.isSuccess());
            	mergeResult.getCachePageIds().addAll(result.getCachePageIds());
            	mergeResult.getCacheTargetObjStr().putAll(result.getCacheTargetObjStr());
            	mergeResult.getTargetBillIds().addAll(result.getTargetBillIds());
            	mergeResult.getDataMutexSrcBillIds().addAll(result.getDataMutexSrcBillIds());
            	mergeResult.getBillReports().addAll(result.getBillReports());
            	mergeResult.setFinishedTime(result.getFinishedTime());
			}
        }
        // Same display rule as the direct route. For example, two successful groups with one saved
        // bill each merge into 0 + 2 = 2, which opens the multi-bill view.
        if(mergeResult.isSuccess() && mergeResult.getCachePageIds().size()+mergeResult.getTargetBillIds().size() != 0 ) {
            if(mergeResult.getCachePageIds().size()+mergeResult.getTargetBillIds().size() == 1) {
                Push.showTargetBill(this.getView(), args, mergeResult, false);
            } else {
                Push.showMultiTargetBills(this.getView(), args, mergeResult, false);
            }
        }else {
            Push.showReport(this.getView(),args,mergeResult);
        }
	}

	/**
	 * Queries this contract bill with one row per matching entry. Because the field list mixes
	 * header and entry fields, header values such as biztype repeat on every row.
	 */
	private DynamicObjectCollection getSourceInfo(
			QFilter qFilter) {
		String sb ="biztype,taxtype,entryentity.id,entryentity.entry_org,entryentity.supplier,entryentity.currency,entryentity.exratedate,entryentity.exratetable,entryentity.quotation,"
				+ "entryentity.sourcebillid,entryentity.sourceentryid";
		DynamicObjectCollection rows = QueryServiceHelper.query(srcBill, sb, new QFilter[]{qFilter}, null);
		return rows;
	}

	/**
	 * Builds a fresh PushArgs for one group from the template: entity numbers, save, report,
	 * rights and the template's custom params are copied, and the report display is always on.
	 */
	private PushArgs getPushArgs(Map<String, Object> propertyInfos, PushArgs args) {
		PushArgs pushArgs = new PushArgs();
		pushArgs.setTargetEntityNumber(args.getTargetEntityNumber());
		pushArgs.setSourceEntityNumber(args.getSourceEntityNumber());
		pushArgs.setAutoSave(args.isAutoSave());
		pushArgs.setShowReport(true);
		pushArgs.setBuildConvReport(args.isBuildConvReport());
		pushArgs.setHasRight(args.isHasRight());
		pushArgs.getCustomParams().putAll(args.getCustomParams());
		pushArgs.getCustomParams().put("formId", "src_contract");
		pushArgs.getCustomParams().put("issuppcolla", "true");
		// These parameters name the business service to run during conversion and carry the
		// group's JSON-serialised mapping under "data".
		pushArgs.getCustomParams().put("invokebizservice", "wrapOrder4src");
		pushArgs.getCustomParams().put("data", SerializationUtils.toJsonString(propertyInfos));
		return pushArgs;
	}

	/**
	 * Each source row becomes a selection on the purchase application bill, keyed by sourcebillid,
	 * with sourceentryid in the "billentry" entry. Rows with the same grouping key share one list.
	 */
	private Map<String, List<ListSelectedRow>> wrapRowsMapInfos(
			DynamicObjectCollection rows, Map<String, Map<String, Object>> propertyMap) {
		Map<String, List<ListSelectedRow>> rowsMap = new HashMap<>();
		for (DynamicObject contractColl : rows) {
			String splitType = makeRowKey(contractColl);
			List<ListSelectedRow> listSelectedRows = rowsMap.get(splitType);
			ListSelectedRow row = new ListSelectedRow();
			row.setPrimaryKeyValue(contractColl.getLong("entryentity.sourcebillid"));
	        row.setEntryEntityKey("billentry");
	        row.setEntryPrimaryKeyValue(contractColl.getLong("entryentity.sourceentryid"));

	        // The property map is built in the same pass, so every key in rowsMap has a matching
	        // entry in propertyMap.
	        wrapPropertyMap(splitType, propertyMap, contractColl);
	        if (listSelectedRows != null) {
	        	listSelectedRows.add(row);
			} else {
				listSelectedRows = new ArrayList<>();
				listSelectedRows.add(row);
				rowsMap.put(splitType, listSelectedRows);
			}
		}
		return rowsMap;
	}
    
	private PushArgs getPushArg(List<ListSelectedRow> selectedRowList, String srcBill, String tarBill) {
		PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(srcBill);
        pushArgs.setTargetEntityNumber(tarBill);
        pushArgs.setBuildConvReport(false);
        pushArgs.setSelectedRows(selectedRowList);
        pushArgs.setAutoSave(true);
        pushArgs.setShowReport(true);
        pushArgs.setBuildConvReport(true);
        pushArgs.setHasRight(false);
        pushArgs.getCustomParams().put("formId", "src_contract");
		return pushArgs;
	}
	
	/**
	 * For a group, maps the purchase application entry id (as a string) to the contract entry id.
	 * A repeated source entry id within one group overwrites the earlier mapping.
	 */
	private void wrapPropertyMap(String splitType, Map<String, Map<String, Object>> propertyMap,
			DynamicObject compareColl) {
		Map<String, Object> valuesMap = propertyMap.computeIfAbsent(splitType, k -> new HashMap<>());
		valuesMap.put(compareColl.getString("entryentity.sourceentryid"), compareColl.getLong("entryentity.id"));
	}

	/**
	 * Joins the seven grouping values with "|", for example biztype, org, supplier, currency, rate
	 * date, rate table and quotation give "b|o|s|c|d|t|q". Rows that differ in any single value
	 * land in different pushes.
	 */
	private String makeRowKey(DynamicObject contractColl) {
		String biztype = contractColl.getString("biztype");
		String entrypurorg = contractColl.getString("entryentity.entry_org");
		String supplier = contractColl.getString("entryentity.supplier");
		String currency = contractColl.getString("entryentity.currency");
		String exratedate = contractColl.getString("entryentity.exratedate");
		String exratetable = contractColl.getString("entryentity.exratetable");
		String quotation = contractColl.getString("entryentity.quotation");
		StringBuilder sb = new StringBuilder();
		sb.append(biztype).append("|").append(entrypurorg).append("|").append(supplier).append("|").append(currency).append("|").append(exratedate).append("|")
				.append(exratetable).append("|").append(quotation);
		return sb.toString();
	}
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // The source operate is read before calling super, so the "src_source" tag set in
        // beforeDoOperation is still reachable here.
        super.afterDoOperation(args);
        switch (key) {
            case "toorder":
            case "toeasorder":
                // A failed operation opens nothing and pushes nothing.
                if(!args.getOperationResult().isSuccess()) {
                    return;
                }
                // Both branches below open the same extension plugin; the tag only decides whether
                // anything is opened at all.
                String srcSource = (String) operate.getParameter().get("src_source");
                if("EAS".equals(srcSource)) {
                    SrcContractToOrderBotp botp = (SrcContractToOrderBotp) ExtPluginFactory
                            .getInstance().getExtPluginInstance(SrcContractToOrderBotp.class.getSimpleName());
                    if(botp != null) {
                        botp.openBotp(this, getView());
                    }
                }
                else if("XK".equals(srcSource)) {
                    SrcContractToOrderBotp botp = (SrcContractToOrderBotp) ExtPluginFactory
                            .getInstance().getExtPluginInstance(SrcContractToOrderBotp.class.getSimpleName());
                    if(botp != null) {
                        botp.openBotp(this, getView());
                    }
                }
                break;
            case "toxhorder":
                if(!args.getOperationResult().isSuccess()) {
                    return;
                }
                // The push runs only after the operation itself succeeded; the entry grid is then
                // refreshed so it shows the current entry data.
                pushXhOrder();
                this.getView().updateView("entryentity");
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evet) {
        super.closedCallBack(evet);
        String actionId = evet.getActionId();
        switch (actionId) {
            case "botpList":
                // XK configuration is checked first, so when both systems are configured only the
                // XK callback handles the close.
                if(ApiConfigUtil.hasXKScmConfig()) {
                    SrcContractToOrderCloseCallBack callBack = (SrcContractToOrderCloseCallBack) ExtPluginFactory.getInstance()
                            .getExtPluginInstance(SrcContractToOrderCloseCallBack.class.getSimpleName());
                    if(callBack != null) {
                        callBack.callBack(this, evet);
                    }
                }
                else if(ApiConfigUtil.hasEASScmConfig()) {
                    SrcContractToEasOrderCloseCallBack eascallBack = (SrcContractToEasOrderCloseCallBack) ExtPluginFactory.getInstance()
                            .getExtPluginInstance(SrcContractToEasOrderCloseCallBack.class.getSimpleName());
                    if(eascallBack != null) {
                        eascallBack.callBack(this, evet);
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Hands the prepared push arguments to a background job tied to this view and tells the user
     * the push continues in the background.
     */
    private void pushAndSaveBackGround(PushArgs args) {
        BackgroundTaskManager pushAndSaveJob = BackgroundTaskManager.newInstance(this.getView());
        pushAndSaveJob.dispatchBackgroundTask(args);
        this.getView().showTipNotification(ResManager.loadKDString("下推数量超过20000条, 已转后台执行。", "SrcContractToOrderEdit_0", "scm-src-formplugin", new Object[0]));
    }
}
