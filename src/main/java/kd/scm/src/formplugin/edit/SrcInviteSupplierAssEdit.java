/*
 * Backs the invited-supplier entry grid that is embedded as a child form in a sourcing bill, with
 * many steps reading the parent view's model. When data binds, it copies the decision flag from
 * the parent, records the page relation in the cache, sets field visibility and locks, and runs
 * the supplier-loading extension. While editing, it narrows the supplier, supplier-user and
 * purchase-list F7 lookups and fills contact data or resets the agent flags when fields change.
 * Before operations it handles batch invite and Excel export, and it drops rows without a supplier
 * before save or submit. One instance field guards the agent-flag handler against re-entry.
 */
package kd.scm.src.formplugin.edit;

import com.alibaba.druid.util.StringUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.common.util.excel.ExcelUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.supplierfilter.SupplierFilterUtils;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.src.common.srcbotp.SrcProjectBotpSupplier;
import kd.scm.src.common.util.SrcAptitudeUtils;
import kd.scm.src.common.util.SrcSaveDate2CacheUtil;

public class SrcInviteSupplierAssEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    private static Log logger = LogFactory.getLog(SrcInviteSupplierAssEdit.class);
    /**
     * Re-entry guard for resetPurAgentValues: it is true only while
     * SupplierUtil.isPuragentChangedHandle runs. If that call sets one of the flag fields, the
     * propertyChanged event it raises skips the handler instead of recursing.
     */
    private boolean isPuragentChange = false;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit basedataEdit = this.getView().getControl("supplier");
        if (null != basedataEdit) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit supplieruserEdit = this.getView().getControl("supplieruser");
        if (null != supplieruserEdit) {
            supplieruserEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit purlistEdit = this.getView().getControl("purlists");
        if (null != purlistEdit) {
            purlistEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * @Description 字段值改变事件
     * @param evt
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String property = evt.getProperty().getName();
        // Only the first change-set entry is used, so a change spanning several rows acts on the
        // first row only.
        int currIndex = evt.getChangeSet()[0].getRowIndex();
        switch (property) {
            case "supplier":
                // 获取变更的供应商值
                SupplierUtil.supplierChangedHandle(this.getModel(), evt);
                // A supplier change resets all three flags on the row, while a change to a single
                // flag passes only its own field name and nulls for the other two.
                this.resetPurAgentValues(currIndex, "ispuragent", "isfeeagent", 
                        "ispuraptitude");
                break;
            case "ispuragent":
                this.resetPurAgentValues(currIndex, "ispuragent", null, null);
                break;
            case "isfeeagent":
                this.resetPurAgentValues(currIndex, null, "isfeeagent", null);
                break;
            case "ispuraptitude":
                this.resetPurAgentValues(currIndex, null, null, "ispuraptitude");
                break;
            case "supplieruser":
                // 取供应商对方操作用户的联系人电话
                Object newValue = evt.getChangeSet()[0].getNewValue();
                // Clearing the user field returns early, so the row keeps its previous linkman and
                // phone.
                if (Objects.isNull(newValue)) {
                    return;
                }
                // The multi-select value is a collection of link rows whose fbasedataid holds the
                // user; duplicates are removed before a qualified user is picked.
                List<DynamicObject> userList = ((DynamicObjectCollection) newValue).stream()
                        .map(col -> col.getDynamicObject("fbasedataid")).distinct()
                        .collect(Collectors.toList());
                DynamicObject userObj = SupplierUtil.getQualifiedSupplierUser(userList);
                if (Objects.nonNull(userObj)) {
                    // 获取用户id
                	long userId = userObj.getLong("user.id");
                	// Reads the platform user record by the chosen user's id and copies its name
                	// and phone into the same row's linkman and phone.
                	DynamicObject obj = QueryServiceHelper.queryOne("bos_user", "id,name,phone", new QFilter[] {new QFilter("id", "=", userId)});
                    this.getModel().setValue("linkman", obj.getString("name") , currIndex);
                    this.getModel().setValue("phone",obj.getString("phone") , currIndex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Returns before any binding work when the parent is not a valid bill type, so the flag
        // copy, cache entry, visibility changes and supplier loading all depend on the parent.
        IFormView parentView = this.getView().getParentView();
        if (!PdsCommonUtils.isValidBillType(parentView)) {
            return;
        }
        boolean isdecision = (Boolean) parentView.getModel().getValue("purdecision");
        this.getModel().setValue("purdecision", isdecision);
        // 保存一对多关系到缓存
        SrcSaveDate2CacheUtil.saveDate2Cache(this.getView(), "src_supplier_invite",
                "src_invitesupplier");
        // 设置风险详询
        setRiskinfoVisiable();
        // 清空管理方式字段的字段标识
        FieldEdit manageType = (FieldEdit) this.getControl("managetype");
        manageType.setFieldKey(null);
        
        loadSupplierFromDemand();
    }

	/**
     * @Description 带出需求单的邀请供应商
     */
    private void loadSupplierFromDemand() {
        // The extension point is identified by the SrcProjectBotpSupplier simple name, and its
        // full class name is passed as well. The context carries only this child view, so the
        // extension works on this grid.
        ExtPluginContext context = new ExtPluginContext();
        context.setView(getView());
        ExtPluginFactory.executeExtplugin(SrcProjectBotpSupplier.class.getSimpleName(),
                context, true, SrcProjectBotpSupplier.class.getName());
    }

    private void setRiskinfoVisiable() {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        String entityId = parentView.getEntityId();
        // Only a bid-publish parent hides the riskinfo field; every other parent leaves it as
        // configured.
        if (StringUtils.equals(entityId, "src_bidpublish")) {
            // 招标发布时隐藏风险详询
            this.getView().setVisible(false, "riskinfo");
        }
    }
    
    /**
     * 获取所有标段名
     * @return
     */
    private List<String> getPackageName(){
    	List<String> packagelist = new ArrayList<>();
    	// The entry's parentid is taken as the project id. The method returns the distinct package
    	// names from src_packagef7 for that project, and export uses them to fill empty package
    	// cells.
    	Object parentId =getModel().getDataEntity().getString("parentid");
    	QFilter qFilter = new QFilter("project.id","=",Long.parseLong(parentId.toString()));
    	DynamicObjectCollection rows = QueryServiceHelper.query("src_packagef7", "id,packagename", new QFilter[] {qFilter});
    	packagelist =rows.stream().map( row -> row.getString("packagename")).distinct().collect(Collectors.toList());
    	return packagelist;
    }

    private void batchinvite(Boolean isinvite) {
        EntryGrid grid = this.getView().getControl("entrysupplier");
        int[] selectedIds = grid.getSelectRows();
        // Needs two or more selected rows. The note from the first selected row with a non-empty
        // note is copied to all of them; for example, selected rows with notes "", "A", "B" all
        // get "A". If every note is empty, the blank value is written back.
        if (selectedIds == null || selectedIds.length < 2) {
            this.getView().showErrorNotification(ResManager.loadKDString("请至少选择两条分录。",
                    "SrcInviteSupplierAssEdit_0", "scm-src-formplugin", new Object[]{}));
            return;
        }
        // 获取第一个说明
        String note = "";
        for (int i = 0; i < selectedIds.length; i++) {
            note = this.getView().getModel().getEntryRowEntity("entrysupplier", selectedIds[i])
                    .getString("note");
            if (!StringUtils.isEmpty(note)) {
                break;
            }
        }
        // 设置说明和是否邀请
        for (int i = 0; i < selectedIds.length; i++) {
            this.getModel().setValue("isinvite", isinvite, selectedIds[i]);
            // When the chosen note is the auto-recommend text, notes are left untouched and only
            // isinvite changes.
            if (!note.equals(
                    ResManager.loadKDString("系统自动推荐入围", "SrcInviteSupplierAssEdit_11", "scm-src-formplugin", new Object[]{}))) {
                this.getModel().setValue("note", note, selectedIds[i]);
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        String operateKey = ((AbstractOperate) e.getSource()).getOperateKey();
        IFormView parentView = this.getView().getParentView();
        // Without a parent view, none of the branches run, including batch invite, export and row
        // cleanup. The operation is never cancelled here, so the platform operation still proceeds
        // afterwards.
        if (parentView == null) {
            return;
        }
        switch (operateKey) {
            case "batchinvite":
                batchinvite(Boolean.TRUE);
                break;
            case "batchnotinvite":
                batchinvite(Boolean.FALSE);
                break;
            case "export":
                this.exportTpl();
                break;
            case "save":
            case "submit":
                // Rows without a supplier are removed before save or submit continues, so they are
                // never persisted.
                deleteInvalidRows(this.getModel().getDataEntity(true));
                break;
            default:
                break;
        }
    }

    /**
     * 导出模板
     */
    protected void exportTpl() {
        IFormView view = this.getView();
        try {
            ExcelDataEntity excelDataEntity = new ExcelDataEntity();
            excelDataEntity.createSheet();
            // 单据实体标识
            String entityKey = this.getModel().getDataEntityType().getName();
            // The localized default file name is replaced by the entity's display name plus a
            // yyyyMMddHHmmss timestamp whenever metadata for the entity key is found. A failure to
            // write the file shows a message, while other exceptions propagate.
            String fileName = ResManager.loadKDString("邀请供应商名单",
                    "SrcInviteSupplierAssEdit_2", "scm-src-formplugin", new Object[]{});
            MainEntityType type = MetadataServiceHelper.getDataEntityType(entityKey);
            if (entityKey != null && null != type) {
                fileName = type.getDisplayName().toString() + DateUtil.date2str(new Date(), "yyyyMMddHHmmss");
            }
            excelDataEntity.setFileName(ResManager.loadKDString(fileName + ".xlsx",
                    "SrcInviteSupplierAssEdit_3", "scm-src-formplugin", new Object[]{}));
            // 单据实体ID
            excelDataEntity.setEntityKey(entityKey);
            // 分录实体ID
            excelDataEntity.setEntryKey("entrysupplier");
            // 设置表头
            ExcelUtil.setExcelHeader(excelDataEntity, this.getModel());
            // 设置表体
            this.setEexclBody(excelDataEntity);
            // 导出Excel
            ExcelUtil.exportExcel(view, excelDataEntity);
        } catch (IOException e) {
            this.getView().showMessage(ResManager.loadKDString("导出失败。",
                    "SrcInviteSupplierAssEdit_4", "scm-src-formplugin", new Object[]{}));
        }
    }

    /**
     * 设置行数据
     *
     * @throws IOException
     */
    private void setEexclBody(ExcelDataEntity excelDataEntity) throws IOException {
        // 表格行数，表体行的索引从1开始
        int rowCount = this.getModel().getEntryRowCount("entrysupplier");

        List<String> columnKeyList = excelDataEntity.getColumnKeyList();
        // Writes to sheet 0 at row i + 1 because row 0 holds the header, so entry row 0 lands on
        // sheet row 1.
        for (int i = 0; i < rowCount; i++) {
            // rowData can be null when a package cell is empty and there is no parent view; that
            // null is passed on to setRowValue.
            List<String> rowData = this.getRowDataByIndex(columnKeyList, i);
            excelDataEntity.createRow(0, i + 1);
            excelDataEntity.setRowValue(0, rowData, i + 1);
        }
    }

    /**
     * 一行数据
     *
     * @param columnKeyList
     * @param i
     * @return
     */
    private List<String> getRowDataByIndex(List<String> columnKeyList, int i) {
        // Turns each column value into a string by its type. Null becomes "", except a package
        // column, which is filled with project packages. References become the supplier number or
        // package name, a zero decimal becomes "", a boolean becomes localized yes or no, source
        // is mapped to its label, and anything else passes through String.valueOf.
        List<String> rowData = new ArrayList<>(columnKeyList.size());
        // 获取当前分录行
        DynamicObject dyObj = this.getModel().getEntryRowEntity("entrysupplier", i);
        for (String column : columnKeyList) {
            Object columnVal = dyObj.get(column);
            Object val = "";
            if (columnVal == null) {
                if("package".equals(column)) {
					IFormView parentView = this.getView().getParentView();
					if (parentView == null) {
						// Returns null for the whole row, not just this cell.
						return null;
					}
					String managetype = parentView.getModel().getDataEntity().getString("managetype");
					// Only management types "1" and "3" fill an empty package cell. Each name is
					// followed by two spaces, so packages P1 and P2 give "P1  P2  ".
					if("1".equals(managetype) || "3".equals(managetype)){
						List<String> packageNameList = getPackageName();
						for(int j = 0;j<packageNameList.size();j++){
							val =val+packageNameList.get(j)+"  ";
						}
					}
                }else {
                    val= "";
                }
            } else if (null != columnVal && columnVal instanceof DynamicObject) {
                if ("supplier".equals(column)) {
                    val = ((DynamicObject) columnVal).get("number");
                }
                if("package".equals(column)){
                    val = ((DynamicObject) columnVal).get("packagename");
                }
            } else if (columnVal instanceof BigDecimal) {
                // compareTo ignores scale, so 0.00 is blanked just like 0.
                if (((BigDecimal) columnVal).compareTo(new BigDecimal(0)) == 0) {
                    val = "";
                } else {
                    val = columnVal;
                }
            } else if (columnVal instanceof Boolean) {
                if ((Boolean) columnVal) {
                    val = ResManager.loadKDString("是", "SrcInviteSupplierAssEdit_5", "scm-src-formplugin", new Object[]{});
                } else {
                    val = ResManager.loadKDString("否", "SrcInviteSupplierAssEdit_6", "scm-src-formplugin", new Object[]{});
                }
            } else if ("source".equals(column)) {
                if ("1".equals(columnVal)) {
                    val = ResManager.loadKDString("来源采委会", "SrcInviteSupplierAssEdit_7", "scm-src-formplugin", new Object[]{});
                } else {
                    val = ResManager.loadKDString("立项新增", "SrcInviteSupplierAssEdit_8", "scm-src-formplugin", new Object[]{});
                }
            } else {
                val = columnVal;
            }
            rowData.add(String.valueOf(val));
        }
        return rowData;
    }

	/**
	 * @title getSupListByScene
	 * @description 取上级单据寻源场景中的供应商Id
	 * @return
	 */
    private List<Object> getSupListByScene() {
        // Returns null when there is no parent, no scene, or no supplier rows in the scene.
        // Otherwise it returns the distinct supplier ids in row order, skipping rows without a
        // supplier. The caller treats null and an empty list the same way.
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return null;
        }
        DynamicObject sceneobj = parentView.getModel().getDataEntity().getDynamicObject("scene");
        if(sceneobj == null) {
        	return null;
        }
        List<Object> suplist = new ArrayList<>();
        DynamicObjectCollection rows = sceneobj.getDynamicObjectCollection("entrysupplier");
        if(rows == null || rows.size() == 0) {
        	return null;
        }
        suplist = rows.stream().filter( row ->row.getDynamicObject("supplier")!= null).map( row -> row.getLong("supplier.id")).distinct().collect(Collectors.toList());
        logger.info("从寻源场景中拿到的供应商Id："+suplist);
        return suplist;
    }

    /**
     * @param beforeF7SelectEvent
     * @title beforeF7Select
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        QFilter qFilter = null;
        switch (key) {
            case "supplier":
                showParameter.setCustomParam("setSupStatusShowAll", "true");
                List<Object> suplist = getSupListByScene();
		        // Only when the parent's scene lists suppliers is the F7 limited to those ids;
		        // otherwise no id filter is added.
		        if(suplist!= null && suplist.size()>0) {
			        qFilter = new QFilter("id", "in",suplist);
			        showParameter.getListFilterParameter().setFilter(qFilter);
		        }
                showParameter.setCustomParam("setSupStatusShowAll", "true");
				//获取应邀供应商类型字段
				String supplierType = SupplierFilterUtils.inviteSupplierType();
				if(null != supplierType){
	  				Map<String, Object> paramMap = new HashMap<String, Object>(1);
	  				paramMap.put("ismustinput", true);
	  				// The filter key is built from the invite supplier type, so type T gives
	  				// "src_project_T_filter". It is applied with the projectf7 value and
	  				// ismustinput set to true.
	  				SupplierFilterUtils.setSupplierF7Filter(beforeF7SelectEvent,getModel().getDataEntity().getDynamicObject("projectf7"), "src_project_" + supplierType + '_' + "filter", paramMap);
	  			}
                break;
            case "supplieruser":
                Object currSupObj = this.getModel().getValue("supplier", beforeF7SelectEvent.getRow());
                // A supplier must be chosen on the same row first; otherwise a tip is shown and
                // the lookup is cancelled.
                if (null == currSupObj) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择供应商。",
                            "SrcInviteSupplierAssEdit_10", "scm-src-formplugin", new Object[]{}));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                // The row's supplier id is mapped to its business partner id, and the user list is
                // filtered to that partner.
                long bizPartnerId = BizPartnerUtil
                        .getBizPartnerBySupplier(((DynamicObject) currSupObj).getLong("id"));
                qFilter = new QFilter("bizpartner", "=", bizPartnerId);
                showParameter.getListFilterParameter().setFilter(qFilter);
                break;
            // 标的清单按项目、标段过滤
            case "purlists":
                // Purchase lists are limited to the row's project and bill type "1". When the
                // project's management type is "2", the row must also have a package, which is
                // added to the filter.
                QFilter purlistFilter = new QFilter("project", "=", this.getModel().getDataEntity().getLong("projectf7.id"));
                purlistFilter.and("billtype", "=", "1");
                if("2".equals(this.getModel().getDataEntity().getString("projectf7.managetype"))) {
                	Object packageObj = this.getModel().getValue("package", beforeF7SelectEvent.getRow());
                	if(null == packageObj) {
                        this.getView().showTipNotification(ResManager.loadKDString("请先选择标段。",
                                "SrcInviteSupplierAssEdit_12", "scm-src-formplugin", new Object[]{}));
                        beforeF7SelectEvent.setCancel(true);
                        return;
                	}
                	purlistFilter.and("package", "=", SrmCommonUtil.getPkValue((DynamicObject)packageObj));
                }
                // The supplier is required before the lookup opens, although it is not part of the
                // filter.
                Object supplierObj = this.getModel().getValue("supplier", beforeF7SelectEvent.getRow());
            	if(null == supplierObj) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择供应商。",
                            "SrcInviteSupplierAssEdit_10", "scm-src-formplugin", new Object[]{}));
                    beforeF7SelectEvent.setCancel(true);
                    return;
            	}
            	// Existence is checked against the project, bill-type and package filter before
            	// any scope narrowing. When nothing matches, the tip asks the user to fill in the
            	// quotation first and the lookup is cancelled.
            	if(!QueryServiceHelper.exists("src_purlistf7", purlistFilter.toArray())) {
                    this.getView().showTipNotification(ResManager.loadKDString("没有符合条件的标的，请先填写通用报价单并保存单据，再进行选择。",
                            "SrcInviteSupplierAssEdit_13", "scm-src-formplugin", new Object[]{}));
                    beforeF7SelectEvent.setCancel(true);
                    return;
            	} else {
            		// When the row's purlistscope holds ids, the list is further limited to them;
            		// an empty scope leaves the filter unchanged.
            		Set<Long> purlistIds = MultiBasedataUtils.getBasedataIdSet(this.getModel().getEntryRowEntity("entrysupplier", beforeF7SelectEvent.getRow()), "purlistscope");
            		if(null != purlistIds && purlistIds.size()>0) {
		                purlistFilter = purlistFilter.and("id", "in", purlistIds);
            		}
            		showParameter.getListFilterParameter().setFilter(purlistFilter);
            	}
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView parentView = this.getView().getParentView();
        if (!PdsCommonUtils.isValidBillType(parentView)) {
            return;
        }
        // 上层单据类型
        final String entityId = parentView.getEntityId();
        boolean isEnable = true;
        boolean isSourceSupplier = false;
        // 上级单据为项目时判断是否来源采委会
        if (!"src_bidpublish".equals(entityId) && "src_project".equals(entityId)) {
        	isSourceSupplier = parentView.getModel().getDataEntity().getBoolean("issourcesupplier");
            if (isSourceSupplier) {
                isEnable = false;
            }
        }
        if (!isEnable) {
            // Hides the advcontoolbarap toolbar and locks the listed fields, so rows can no longer
            // be added or edited through it.
            this.getView().setVisible(false, "advcontoolbarap");
            if(isSourceSupplier) {
            	// 来源采委会时仍可修改是否邀请
            	this.getView().setEnable(Boolean.FALSE, -1, "package", "supplier", "note", "isconfirm");
            }else {
            	this.getView().setEnable(Boolean.FALSE, -1, "package", "supplier", "isinvite", "note", "isconfirm");
            }
        }
	    // 项目单据是否多标段
        if ("src_invitesupplier".equals(entityId)) {
        	Boolean isMultiPackage = (Boolean) this.getModel().getValue("ismultipackage");
        	if(isMultiPackage) {
            	Boolean isByPackage = (Boolean) parentView.getModel().getValue("isbypackage");
            	if(isByPackage) {
            		this.getView().setVisible(Boolean.FALSE, new String[] { "package" });
            	}
        	}else {
        		this.getView().setVisible(Boolean.FALSE, new String[] { "package" });
        	}
        }
        // ispuraptitude is hidden unless the parent bill requires suppliers to reply with
        // aptitude.
        if (!SrcAptitudeUtils.isSupplierReplyAptitude(parentView.getModel().getDataEntity())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"ispuraptitude"});
        }
    }

    /**
     * Iterator.remove lets rows be deleted while walking the collection. A row is kept only if its
     * supplier reference exists and has a non-zero id; with three rows where the middle one lacks
     * a supplier, two remain. updateView then refreshes the grid.
     */
    private void deleteInvalidRows(DynamicObject billObj) {
        // 单据体
        DynamicObjectCollection rows = billObj
                .getDynamicObjectCollection("entrysupplier");
        if (rows == null || rows.size() == 0) {
            return;
        }
        // 迭代器
        Iterator<DynamicObject> ite = rows.iterator();
        while (ite.hasNext()) {
            DynamicObject obj = ite.next();
            // 去空行
            if (obj.getDynamicObject("supplier") != null && obj.getLong("supplier.id") != 0) {
                continue;
            }
            ite.remove();
        }
        this.getView().updateView();
    }
    
    /**
     * 重设联采标识、代采标识、代采资质标识的值
     * @param currIndex
     * @param isPurAgentField
     * @param isFeeAgentField
     * @param isPurAptitudeField
     */
    private void resetPurAgentValues(int currIndex, String isPurAgentField, String isFeeAgentField, String isPurAptitudeField) {
    	// Skips the call while one is already running, and resets the flag afterwards so later
    	// user edits are handled.
    	if(!isPuragentChange) {
    		isPuragentChange = true;
    		SupplierUtil.isPuragentChangedHandle(this.getView(), currIndex, isPurAgentField, isFeeAgentField, isPurAptitudeField);
    		isPuragentChange = false;
    	}
    }
}
