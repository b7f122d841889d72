/*
 * Keeps an entry of a project's purchase lists, where each row carries a multi-select supplier
 * field. Before binding and on save, buildData syncs the rows with the project's active purchase
 * lists, and setDefaultSupplier fills in suppliers. After binding, optional checkbox columns
 * supplier1..supplierN show one candidate supplier each. The page cache maps each column key to
 * its supplier ID, and propertyChanged uses that map to turn a tick into an add or remove on the
 * row's supplier field. Candidates come from the entry's own suppliers when the parent is in
 * getModelSupEntityKey; otherwise they are the confirmed src_bidopensupplier records of the
 * project. The supplier F7 is narrowed by the invite supplier type and, where source suppliers are
 * required, by the source list of the row's material.
 */
package kd.scm.src.formplugin.comp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.supplierfilter.SupplierFilterUtils;
import kd.scm.pds.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;
import kd.scm.src.common.util.SrcPurListUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>
 *   采购清单分录的供应商选择，支持按列显示供应商并勾选
 * 
 */
public class SrcItemSupplierEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

	/** 是否按列显示供应商字段 **/
	private static final String ISBYCOLUMN = "isbycolumn";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The F7 listener is attached only when the form actually has a supplier control.
		BasedataEdit supControl = (BasedataEdit) getView().getControl("supplier");
		if (null != supControl) {
			supControl.addBeforeF7SelectListener(this);
		}	
	}

    @Override
    public void beforeBindData(EventObject e) {
    	super.beforeBindData(e);
    	
    	// Rows are synced first so that the defaults below are applied to the final set of rows.
    	buildData();
    	setDefaultSupplier();
    }
    
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		// 获取当前操作标识
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (operateKey) {
			case "save":
				// 保存时重新构造数据，防止页面保留旧数据
				buildData();
				// On save, only rows without suppliers are filled, so the user's existing choices
				// survive the rebuild.
				setDefaultSupplier(false);
				break;
		}
	}
	
    /**
     * <p>
     *   根据项目下有效的采购清单，生成分录数据
     */
	private void buildData() {
		String projectId = getProjectId();
		// 项目下已终止的采购清单
		Set<Long> purListEndIds = PdsPurlistUtils.getPurilstEndIds(Long.parseLong(projectId));
		QFilter filter = new QFilter("project", "=", Long.parseLong(projectId));
		filter.and("purlist.id", "not in", purListEndIds);
		filter.and("isbizitem", "=", "0");
		DynamicObjectCollection cols = QueryServiceHelper.query("src_purlistf7",
				"purlist", filter.toArray());
		// This distinct list is used as a work list: each existing row removes its own ID, so
		// whatever is left still has no row.
		List<Long> purListIds = cols.stream().map(col -> (col.getLong("purlist"))).distinct()
				.collect(Collectors.toList());

		DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
		List<Long> itemPurListIds = rows.stream().map(row -> (row.getLong("purlist.id")))
				.collect(Collectors.toList());

		// 删除已不在项目有效采购清单中的分录
		Set<Integer> seqSet = new HashSet<>();
		int i = 0;
		// Example: the project has lists A and B, and the rows hold B then C. B is removed from
		// the work list; C is not found, so row index 1 is marked. Row 1 is deleted and a new row
		// is added for A.
		for (Long itemPurListId : itemPurListIds) {
			// 若项目清单没该，则标识需要删除
			if (!purListIds.remove(itemPurListId)) {
				seqSet.add(i);
			}
			i++;
		}
		if (CollectionUtils.isNotEmpty(seqSet)) {
			// Indexes are gathered first and deleted in one call, so deletions do not shift the
			// positions still being checked.
			getModel().deleteEntryRows("entryentity", seqSet.stream().mapToInt(Integer::valueOf).toArray());
		}
		// 分录中还没有的采购清单，新增分录
		if (CollectionUtils.isNotEmpty(purListIds)) {
			DynamicObjectCollection purRows = getModel().getEntryEntity("entryentity");

			// Full src_purlistf7 objects are loaded so each new row's purlist reference carries
			// its fields, such as material, used later by the F7 filter.
			DynamicObject[] purObjs = BusinessDataServiceHelper.load(purListIds.toArray(), BusinessDataServiceHelper
					.newDynamicObject("src_purlistf7").getDynamicObjectType());
			for (DynamicObject purObj : purObjs) {
				DynamicObject col = purRows.addNew();
				col.set("purlist", purObj);
			}
		}
	}

    /**
     * 实体数据绑定完成后的处理
     * @param e
     */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		// 设置是否可用
		setEnable();
		showSupplierByColumn();
		setSupColumnVal();
		getView().updateView("entryentity");
	}

    /**
     * <p>
     *   设置当前是否可用
     *     父单为项目发布且勾选了issourcesupplier时，不可编辑
     *     其它情况，可以编辑
     */
	private void setEnable() {
		IFormView parentView = getView().getParentView();
		// Without a parent view the entry stays editable.
		if (null == parentView) {
			return;
		}
		boolean isEnable = true;
		String entityKey = parentView.getEntityId();
		if ("src_bidpublish".equals(entityKey)) {
			boolean isSourceSupplier = parentView.getModel().getDataEntity().getBoolean("issourcesupplier");
			if (isSourceSupplier) {
				isEnable = false;
			}
		}

		if (!isEnable) {
			// Both the column toggle and the whole entry are locked together.
			getView().setEnable(false, new String[] { ISBYCOLUMN, "entryentity" });
		}
	}
	
	/**
	 * <p>
	 *   设置默认供应商，单据未保存过或分录行没有供应商时，默认带出全部供应商
	 */
	private void setDefaultSupplier() {
		// An ID of zero means the bill has never been saved, so every row is overwritten with the
		// default suppliers.
		setDefaultSupplier(getModel().getDataEntity().getLong("id") == 0);
	}

	/**
	 * <p>
	 *   设置默认供应商，overwriteAll为true时覆盖全部分录行，否则只填充没有供应商的分录行
	 */
	private void setDefaultSupplier(boolean overwriteAll) {
		int rowcount = getModel().getEntryRowCount("entryentity");
		Set<Long> supIdSet = getSupIds();
		IDataModel model = getModel();
		for (int i = 0; i < rowcount; i++) {
			Object supObj = model.getValue("supplier", i);
			// A row is filled when overwriting, or when its supplier value is null or empty. It is
			// given every candidate supplier ID from getSupIds.
			if (overwriteAll || null == supObj || ((DynamicObjectCollection) supObj).size() <= 0) {
				model.setValue("supplier", supIdSet.toArray(new Object[] {}), i);
			}
		}
	}

	/*
	 * 供应商F7
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String proName = evt.getProperty().getName();
		switch (proName) {
		case "supplier":
			IFormView parentView = getView().getParentView();
			
			// 操作列表，启用状态都显示出来
			ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
			// The custom parameter is read by the supplier list so suppliers of all enable states
			// are listed.
			showParameter.setCustomParam("setSupStatusShowAll", "true");
			
			//按邀请供应商类型设置F7过滤条件
			String supplierType = SupplierFilterUtils.inviteSupplierType();
			// A null invite type means no invite-type filter is added.
			if (null != supplierType) {
				Map<String, Object> paramMap = new HashMap<>(1);
				paramMap.put("ismustinput", true);
				SupplierFilterUtils.setSupplierF7Filter(evt,
						this.getModel().getDataEntity().getDynamicObject("projectf7"),
						"src_project_" + supplierType + "_" + "filter", paramMap);
			}

			// 父单为项目发布或寻源项目
			if (null != parentView && ("src_bidpublish".equals(parentView.getEntityId()) || "src_project".equals(parentView.getEntityId()))) {
				DynamicObject obj = parentView.getModel().getDataEntity();
				boolean isSourceSup = obj.getBoolean("issourcesupplier");
				if (isSourceSup) {
					int rowIndex = evt.getRow();
					Object purList = this.getModel().getValue("purlist", rowIndex);
					// A row with no purchase list gets no source-list restriction; only the
					// filters above apply.
					if (null == purList) {
						return;
					}

					// 采购清单的物料
					DynamicObject purListObj = (DynamicObject) purList;
					DynamicObject material = purListObj.getDynamicObject("material");
					Set<Long> matIdSet = new HashSet<>(2);
					matIdSet.add(material.getLong("id"));

					// 只能选择货源清单中该物料的供应商
					QFilter supFilter = new QFilter("id", "in", getSupIdsBySourceList(obj, matIdSet));
					evt.getCustomQFilters().add(supFilter);
				}
			}
			break;
		}
	}

	/**
	 * 获取项目ID
	 * 
	 * @return 项目ID
	 */
	private String getProjectId() {
		String projectId = getModel().getDataEntity().getString("parentid");
		// A blank parentid falls back to the parent bill's primary key. With no parent either, "0"
		// is used, and callers parse it as a long.
		if (null == projectId || projectId.trim().length() == 0) {
			IFormView parentView = getView().getParentView();
			if (null != parentView) {
				projectId = String.valueOf(parentView.getModel().getDataEntity().getPkValue());
			} else {
				projectId = "0";
			}
		}
		return projectId;
	}

	/**
	 * <p>
	 *   获取供应商ID
	 * @return Set<Long> 供应商ID
	 */
	private Set<Long> getSupIds() {
		Set<Long> supIdsSet = new HashSet<>(1);
		DynamicObject[] supplierCompDatas = getSupplierCompDatas();
		if (supplierCompDatas != null) {
			Set<String> supEntityKeySet = getModelSupEntityKey();
			// 数据包为供应商时直接取ID，否则取数据包中的供应商字段
			if (supEntityKeySet.contains(getView().getParentView().getEntityId())) {
				// For these parents, the loaded objects are bd_supplier records whose key is the
				// supplier ID. Otherwise they are src_bidopensupplier records, and the ID is taken
				// from their supplier field.
				supIdsSet = Arrays.stream(supplierCompDatas).filter(Objects::nonNull)
						.map(col -> (Long) col.getPkValue()).collect(Collectors.toSet());
			} else {
				supIdsSet = Arrays.stream(supplierCompDatas)
						.filter(col -> (col.getDynamicObject("supplier") != null))
						.map(col -> (Long) col.getDynamicObject("supplier").getPkValue())
						.collect(Collectors.toSet());
			}
		}
		return supIdsSet;
	}

	/**
	 * <p>
	 *   属性变更处理：切换按列显示时刷新供应商列，勾选供应商列时同步供应商字段
	 * 
	 * @param e
	 *                           属性关联的参数
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String fieldName = e.getProperty().getName();
		switch (fieldName) {
			case "supplier":
				// 供应商字段变更不处理
				return;
			// This case falls through to supColumnChange. The isbycolumn name matches no supplierN
			// column, so nothing further changes there.
			case ISBYCOLUMN:
				showSupplierByColumn();
				setSupColumnVal();
				// 直接走supColumnChange逻辑
			default:
				break;
		}
		supColumnChange(e);
	}

	private void supColumnChange(PropertyChangedArgs e) {
		// Only the first change in the set is used.
		ChangeData changeData = e.getChangeSet()[0];
		int rowIndex = changeData.getRowIndex();
		// A negative row index means the change is not tied to an entry row, so no row's suppliers
		// are touched.
		if (rowIndex < 0) {
			return;
		}

		// 获取当前行中选中的供应商
		IDataModel model = getModel();
		DynamicObjectCollection supCols = (DynamicObjectCollection) model.getValue("supplier", rowIndex);
		// These are the row's currently selected supplier IDs; a null result is replaced by an
		// empty list so add and remove still work.
		List<Long> supIdList = DynamicObjectUtil.getMulId(supCols);
		if (null == supIdList) {
			supIdList = new ArrayList<>(10);
		}

		IPageCache cache = this.getPageCache();
		String fieldName = e.getProperty().getName();
		int maxSupColumnSize = getMaxSupplierColumnSize();
		// This loop finds which supplierN column fired, then reads the supplier ID cached for it
		// by showSupplierByColumn.
		for (int size = 1; size <= maxSupColumnSize; size++) {
			String supColumnKey = "supplier" + size;
			if (fieldName.equals(supColumnKey)) {
				String supIdStr = cache.get(supColumnKey);
				if (null != supIdStr) {
					Object newValue = changeData.getNewValue();
					// supId is a primitive long, which cannot widen to int. The remove below
					// therefore boxes it and removes by value, not by index. Example: selection
					// [101, 102] with supplier2=102 unticked becomes [101].
					long supId = Long.parseLong(supIdStr);
					if ((boolean) newValue) {
						// 选中时，加入到供应商集合中
						supIdList.add(supId);
					} else {
						// 未选中时，删除集合中的供应商
						supIdList.remove(supId);
					}

					// 设置当前行供应商选中值
					model.setValue("supplier", supIdList.toArray(new Object[] {}), rowIndex);
					break;
				}
			}
		}
	}

	/**
	 * <p>
	 * 按列显示供应商：勾选后为每个供应商显示一列
	 */
	private void showSupplierByColumn() {
		boolean isByColumn = this.getModel().getDataEntity().getBoolean(ISBYCOLUMN);
		// 查找供应商数据，构造供应商列头
		DynamicObject[] supObjs = getSupplierCompDatas();

		// 隐藏所有供应商列
		int maxSupColumnSize = getMaxSupplierColumnSize();
		// Every column is hidden and its cache entry cleared first, so a column left over from an
		// earlier supplier set never stays mapped.
		IFormView view = getView();
		IPageCache cache = this.getPageCache();
		String supColumnKey = "";
		for (int i = 1; i <= maxSupColumnSize; i++) {
			supColumnKey = "supplier" + i;
			view.setVisible(false, new String[] { supColumnKey });
			cache.remove(supColumnKey);
		}
		if (!isByColumn) {
			return;
		}

		// Columns stay hidden when there is no parent view, even with the toggle on.
		IFormView parentView = getView().getParentView();
		if (Objects.isNull(parentView)) {
			return;
		}

		DynamicObject obj = parentView.getModel().getDataEntity();
		boolean isSourceSupplier = obj.getBoolean("issourcesupplier");

		if (null != supObjs) {
			EntryGrid entryGrid = this.getControl("entryentity");
			if (null == entryGrid) {
				return;
			}
			// 超出供应商列数的供应商没有对应列
			Set<String> supEntityKeySet = getModelSupEntityKey();
			// The i-th candidate gets column i+1, and a column is shown only if a control with
			// that key exists. A null supplier at position i leaves column i+1 hidden.
			for (int i = 0; i < supObjs.length; i++) {
				DynamicObject supObj = supObjs[i];
				DynamicObject supplier = null;
				if (supEntityKeySet.contains(parentView.getEntityId())) {
					supplier = supObj;
				} else {
					supplier = supObj.getDynamicObject("supplier");
				}
				if (null != supplier) {
					supColumnKey = "supplier" + (i + 1);
					FieldEdit fieldEditControl = this.getControl(supColumnKey);
					if (null != fieldEditControl) {
						// 设置供应商显示列名称
						String supName = supplier.getString("name");
						fieldEditControl.setCaption(new LocaleString(supName));
						view.setVisible(true, new String[] { supColumnKey });
						// 供应商ID
						String supIdStr = String.valueOf(supplier.getPkValue());
						cache.put(supColumnKey, supIdStr);
						// When source suppliers are required, every other entry property is
						// disabled on every row. The loop runs again for each column shown.
						if (isSourceSupplier) {
							// 仅供应商字段可编辑
							List<String> properties = kd.scm.common.util.DynamicObjectUtil.getContainerProperties(entryGrid);
							for (String property : properties) {
								if (Objects.equals(property, "supplier")) {
									continue;
								}
								for (int row = 0; row < getModel().getEntryRowCount("entryentity"); row++) {
									view.setEnable(false, row, new String[] { property });
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * <p>
	 *   设置供应商对应列的值，每一行中，比较供应商是否与供应商列对应的供应商一致
	 */
	private void setSupColumnVal() {
		boolean isByColumn = this.getModel().getDataEntity().getBoolean(ISBYCOLUMN);
		if (!isByColumn) {
			return;
		}
		IPageCache cache = this.getPageCache();
		int maxSupColumnSize = getMaxSupplierColumnSize();
		DynamicObjectCollection entryCols = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection("entryentity");
		for (int i = 0; i < entryCols.size(); i++) {
			DynamicObject col = entryCols.get(i);
			// 当前行的供应商与供应商列的ID一样，将其勾选，否则不勾选
			DynamicObjectCollection supCols = col.getDynamicObjectCollection("supplier");
			if (null != supCols) {
				// The map is keyed by the supplier primary key as a string, matching how column
				// IDs are stored in the cache.
				Map<String, Object> supplierIDMap = new HashMap<>(16);
				for (int j = 0; j < supCols.size(); j++) {
					DynamicObject supplier = supCols.get(j);
					// 取多选基础资料行中的基础资料对象
					DynamicObject obj = (DynamicObject) supplier.get(1);
					if (obj != null) {
						supplierIDMap.put(String.valueOf(obj.getPkValue()), supplier);
					}
				}
				for (int size = 1; size <= maxSupColumnSize; size++) {
					String supColumnKey = "supplier" + size;
					String supIdStr = cache.get(supColumnKey);
					if (null != supIdStr) {
						boolean isSelect = false;
						// Example: a row holds suppliers 101 and 105, with supplier1=101 and
						// supplier2=102 cached. supplier1 is ticked and supplier2 is cleared.
						if (null != supplierIDMap.get(supIdStr)) {
							isSelect = true;
						}
						// 设置供应商对应的列值
						this.getModel().setValue(supColumnKey, isSelect, i);
					}
				}
			}
		}
	}

	/**
	 * <p>
	 *   供应商最大列数目
	 * @return		20个供应商列
	 */
	protected int getMaxSupplierColumnSize() {
		// Column loops throughout this class run from 1 to this value; a subclass can override it.
		return 20;
	}

	/**
	 * 以本单分录中的供应商作为数据来源的父单标识
	 * 
	 * @return {"src_project","src_invitesupplier","src_bidpublish"}
	 */
	public Set<String> getModelSupEntityKey() {
		// A new set is built on each call, so callers may not rely on sharing it.
		Set<String> supEntityKey = new HashSet<>();
		supEntityKey.add("src_project");
		supEntityKey.add("src_invitesupplier");
		supEntityKey.add("src_bidpublish");
		return supEntityKey;
	}

	/**
	 * <p>
	 *   根据货源清单数据获取供应商
	 * @param obj
	 * @param matrialIdSet
	 * @return
	 */
	private Set<Long> getSupIdsBySourceList(DynamicObject obj, Set<Long> matrialIdSet) {
		// 根据物料集合查询货源清单数据
		List<Map<String, Long>> dataList = SrcPurListUtil.getPmSourceListData(obj, matrialIdSet);

		Set<Long> supIdSet = new HashSet<>(dataList.size());
		for (Map<String, Long> dataMap : dataList) {
			Object supplierId = dataMap.get("supplierId");
			// The instanceof check skips entries whose supplierId is missing.
			if (!(supplierId instanceof Long)) {
				continue;
			}
			supIdSet.add((Long) supplierId);
		}
		return supIdSet;
	}

	/**
	 * <p>
	 *   根据父单获取供应商数据
	 *   	1父单在getModelSupEntityKey中：取本单分录中的供应商
	 *   	2其它：取项目下已确认的src_bidopensupplier数据
	 * 
	 * @return DynamicObject[]						返回数据包对象
	 */
	private DynamicObject[] getSupplierCompDatas() {
		IFormView parentView = getView().getParentView();
		if (Objects.isNull(parentView)) {
			return null;
		}
		Set<String> supEntityKeySet = getModelSupEntityKey();
		if (supEntityKeySet.contains(parentView.getEntityId())) {
			//从本单分录中汇总供应商
			DynamicObjectCollection rows = this.getModel().getDataEntity(true)
					.getDynamicObjectCollection("entryentity");
			// An empty entry yields null, so no columns are shown and no default suppliers are
			// set.
			if (null == rows || rows.size() == 0) {
				return null;
			}
			Set<Long> supplierSet = new HashSet<Long>(16);
			for (DynamicObject row : rows) {
				supplierSet.addAll(MultiBasedataUtils.getBasedataIdSet(row, "supplier"));
			}
			// Only id and name are loaded; name becomes the column caption.
			DynamicObject[] supplierCompDatas = BusinessDataServiceHelper.load("bd_supplier", "id,name", new QFilter[] { new QFilter("id", "in", supplierSet) });
			return supplierCompDatas;
		}
		String projectID = getProjectId();
		String selectFiled = "suppliertype,supplier,isinvite";
		//按项目ID查询已确认的供应商
		QFilter filter = new QFilter("entryparentid", "=", projectID);
		filter.or(new QFilter("billid", "=", Long.parseLong(projectID)));
		filter.and(new QFilter("isconfirm", "=", true));
		DynamicObject[] supplierCompDatas = BusinessDataServiceHelper.load("src_bidopensupplier", selectFiled,
				new QFilter[] { filter });
		return supplierCompDatas;
	}
}
