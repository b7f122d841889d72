// Replacement of the sourcing platform module's common helpers: conversions and form checks.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Store;
import kd.bos.standin.Values;
import kd.scm.common.util.SrmCommonUtil;

public class PdsCommonUtils {

    /** A number, a numeric text or an object's id as a long; anything empty is 0. */
    public static long object2Long(Object value) {
        if (value instanceof DynamicObject) {
            return object2Long(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return Long.parseLong(value.toString().trim());
    }

    /** A number or a numeric text as an int; anything empty is 0. */
    public static int object2Integer(Object value) {
        return (int) object2Long(value);
    }

    /** The value as text, or the default when it is null. */
    public static String object2String(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /** A value as a boolean: true, a non-zero number or the text "true" / "1". */
    public static boolean object2Boolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString().trim()) || "1".equals(value.toString().trim()));
    }

    /** A custom parameter the form was opened with, or null. */
    public static Object getCustomParamValue(IFormView view, String key) {
        return view.getFormShowParameter().getCustomParam(key);
    }

    /** Whether the project is divided into packages (management type "2"). */
    public static boolean isByPackage(DynamicObject project) {
        return project != null && "2".equals(project.getString("managetype"));
    }

    /** The parent form shows its data again. */
    public static void refreshParentView(IFormView view) {
        if (view.getParentView() != null) {
            view.getParentView().updateView();
        }
    }

    /**
     * The other-factor ratio field is shown and editable only when the flow configuration of the
     * parent bill's source type enables it (isEnableOthRatio).
     */
    public static void isEnableOthRatio(IFormView view, String field) {
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return;
        }
        view.setVisible(isFlowConfigOn(parentView.getModel().getDataEntity(), "isEnableOthRatio"), field);
    }

    /** Whether the flow configuration (pds_flowconfig) of the bill's source type (srctype) turns the parameter on. */
    private static boolean isFlowConfigOn(DynamicObject bill, String parameter) {
        return ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                SrmCommonUtil.getPkValue(bill.getDynamicObject("srctype")), parameter, Boolean.FALSE, SrmCommonUtil.getPkValue(bill)));
    }

    /** The id of the base data object with that number, 0 for none. */
    public static long getBasedataIdByNumber(String entityName, String number) {
        DynamicObject row = QueryServiceHelper.queryOne(entityName, "id", new QFilter("number", "=", number).toArray());
        return row == null ? 0L : row.getLong("id");
    }

    public static void saveDynamicObjects(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] {obj});
    }

    public static void saveDynamicObjects(DynamicObject[] objs) {
        SaveServiceHelper.save(objs);
    }

    public static void saveDynamicObjects(List<DynamicObject> objs) {
        SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
    }

    /** The stored objects of the entity that meet the filter. */
    public static DynamicObject[] loadBillObjsByQFilter(String entityName, QFilter filter) {
        return BusinessDataServiceHelper.load(entityName, "id", filter.toArray());
    }

    /** A new object or entry row gets its id before it is saved. */
    public static void setPrimaryKey(DynamicObject obj) {
        obj.set("id", Store.nextId());
    }

    /** The items of the first list that the second holds too, in the first's order. */
    public static List<String> getIntersectList(List<String> first, List<String> second) {
        return first.stream().filter(second::contains).distinct().collect(Collectors.toList());
    }

    /**
     * Copies the named fields (less the excluded ones and the primary key) from one object to
     * another; each prefix is put before the name on its side.
     */
    public static void copyDynamicObjectValue(DynamicObject source, DynamicObject target, List<String> properties,
            Set<String> excludes, int row, String sourcePrefix, String targetPrefix) {
        for (String property : properties) {
            if (!excludes.contains(property) && !"id".equals(property)) {
                target.set(targetPrefix + property, source.get(sourcePrefix + property));
            }
        }
    }

    /** The same copy into a form's model: each value set is an edit of the form. */
    public static void copyDynamicObjectValue(DynamicObject source, List<String> properties, Set<String> excludes,
            IDataModel model, String sourcePrefix, String targetPrefix) {
        for (String property : properties) {
            if (!excludes.contains(property) && !"id".equals(property)) {
                model.setValue(targetPrefix + property, source.get(sourcePrefix + property));
            }
        }
    }

    /** The key under which a form opened from the view for that entity and key keeps its page id. */
    public static String getPageIdKey(IFormView view, String entityName, String key) {
        return (view == null ? "" : view.getPageId()) + "_" + entityName + "_" + key;
    }

    public static Set<String> buildSet(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    public static Set<Long> buildSet(Long[] values) {
        return new HashSet<>(Arrays.asList(values));
    }

    /** Whether the flow of the bill's source type (pds_flowconfig) opens the bids by supplier (isopenbysupplier). */
    public static boolean isOpenBySupplier(DynamicObject bill) {
        return isFlowConfigOn(bill, "isopenbysupplier");
    }

    /** Whether suppliers' tenders may be seen: once the bid is opened, or before when the flow config allows it. */
    public static boolean isShowTenderBeforeBidOpen(DynamicObject bill) {
        return bill.getBoolean("isopened") || isFlowConfigOn(bill, "isShowTenderBeforeBidOpen");
    }

    /** The users of the project's members who hold the role of that number, or null for none. */
    public static Set<Long> getBiddersByRoleNumber(long projectId, String roleNumber) {
        QFilter filter = new QFilter("project", "=", projectId).and("role.number", "=", roleNumber);
        Set<Long> users = new LinkedHashSet<>();
        QueryServiceHelper.query("src_projectmember", "user.id", filter.toArray()).forEach(row -> users.add(row.getLong("user.id")));
        return users.isEmpty() ? null : users;
    }

    /** Whether the view is an open bill. */
    public static boolean isValidBillType(IFormView view) {
        return view instanceof IBillView;
    }

    /** The field of the form must be filled in, or need not be. */
    public static void setFieldMastInput(IFormView view, String key, boolean mustInput) {
        kd.bos.form.field.FieldEdit edit = view.getControl(key);
        if (edit != null) {
            edit.setMustInput(mustInput);
        }
    }

    /** Whether the project is closed (bizstatus D) or terminated (E). */
    public static boolean isCloseOrTerminated(long projectId) {
        QFilter filter = new QFilter("id", "=", projectId).and("bizstatus", "in", buildSet(new String[] {"D", "E"}));
        return QueryServiceHelper.exists("src_project", filter.toArray());
    }

    /** A copy of the object's multi-reference (or entry) rows of that name, each row's values copied. */
    public static kd.bos.dataentity.entity.DynamicObjectCollection cloneCols(DynamicObject obj, String key) {
        kd.bos.dataentity.entity.DynamicObjectCollection source = obj.getDynamicObjectCollection(key);
        kd.bos.dataentity.entity.DynamicObjectCollection copy = new kd.bos.dataentity.entity.DynamicObjectCollection(source.getDynamicObjectType());
        for (DynamicObject row : source) {
            DynamicObject newRow = copy.addNew();
            row.getDataEntityType().getProperties().keySet().forEach(name -> newRow.set(name, row.get(name)));
        }
        return copy;
    }

    /** Whether the entity is another bill than the sourcing project itself. */
    public static boolean isNotProjectBill(String entityId) {
        return !"src_project".equals(entityId);
    }

    /** Whether the value is the text, or a collection or comma list holding it. */
    public static boolean isEqualOrContain(Object value, String text) {
        if (value instanceof java.util.Collection) {
            return ((java.util.Collection<?>) value).stream().anyMatch(item -> text.equals(String.valueOf(item)));
        }
        return value != null && Arrays.asList(value.toString().split(",")).contains(text);
    }

    /** The custom parameter "sourcetype" the form was opened with, as text ("" when none). */
    public static String getCustomParams(IFormView view) {
        return object2String(view.getFormShowParameter().getCustomParam("sourcetype"), "");
    }

    /** The ids of the rows selected in the list, under "billid", as custom parameters of a bill to open. */
    public static Map<String, Object> getSelectPrimaryKeysMap(IFormView view) {
        Map<String, Object> params = new HashMap<>();
        params.put("billid", new ArrayList<>(ListSelectUtils.getListSelectPrimaryKeys(view)));
        return params;
    }

    /** A collection, an array or a comma list of ids as a set of longs. */
    public static Set<Long> object2Set(Object value) {
        List<?> items = value instanceof java.util.Collection ? new java.util.ArrayList<>((java.util.Collection<?>) value)
                : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value == null ? Arrays.asList() : Arrays.asList(value.toString().split(","));
        return items.stream().map(PdsCommonUtils::object2Long).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** The parts joined into one text. */
    public static String buildString(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(part);
        }
        return text.toString();
    }

    /** A number or a numeric text as a decimal; anything empty is 0. */
    public static java.math.BigDecimal object2BigDecimal(Object value) {
        return Values.toBigDecimal(value);
    }

    /**
     * Of an entry's price fields only the one the user enters is editable: by amount (decision type
     * "2") the amount, else the unit price; with tax type "2" the one without tax, else the one with
     * tax. The others are locked on each row (header false) or on the form; after a user's change
     * (isChange) the entry is shown again.
     */
    public static void setPriceProByTaxType(String taxType, String decisionType, IFormView view, boolean header,
            boolean isChange) {
        boolean byAmount = "2".equals(decisionType);
        boolean noTax = "2".equals(taxType);
        String editable = byAmount ? (noTax ? "amount" : "taxamount") : (noTax ? "price" : "taxprice");
        String[] locked = Arrays.stream(new String[] {"price", "taxprice", "amount", "taxamount"})
                .filter(field -> !field.equals(editable)).toArray(String[]::new);
        if (header) {
            view.setEnable(true, editable);
            view.setEnable(false, locked);
            return;
        }
        int rows = view.getModel().getEntryRowCount("entryentity");
        for (int row = 0; row < rows; row++) {
            view.setEnable(true, row, editable);
            view.setEnable(false, row, locked);
        }
        if (isChange) {
            view.updateView("entryentity");
        }
    }

    /**
     * The list permission of the current user: the entity's bills of the orgs the user holds
     * permissions in for the application (see setOrgFilter).
     */
    public static QFilter setListPermissionFilter(String entityName, String appId) {
        return setOrgFilter("org", appId, entityName);
    }

    /** The organisations (field) the current user holds permissions in for the entity: all of them, or those granted. */
    public static QFilter setOrgFilter(String field, String entityId) {
        return setOrgFilter(field, null, entityId);
    }

    private static QFilter setOrgFilter(String field, String appId, String entityId) {
        kd.bos.permission.api.HasPermOrgResult orgs = kd.bos.servicehelper.permission.PermissionServiceHelper
                .getAllPermOrgs(kd.bos.context.RequestContext.get().getCurrUserId(), appId, entityId, null);
        return orgs.hasAllOrgPerm() ? new QFilter(field, "!=", 0L) : new QFilter(field, "in", orgs.getHasPermOrgs());
    }

    /** A new bill's organisation (org, and the org_tmp the user edits) is the organisation the user works in. */
    public static void setDefaultOrg(IDataModel model, String entityId) {
        long orgId = kd.bos.context.RequestContext.get().getOrgId();
        if (model.getValue("org") == null && orgId != 0L) {
            model.setValue("org", orgId);
        }
    }

    /** The purchase organisation the user chose (org_tmp) is stored as the bill's organisation (org). */
    public static void savePurOrg(IDataModel model) {
        model.setValue("org", model.getDataEntity().getDynamicObject("org_tmp"));
    }

    /** Whether the form is used on the tender side: a form of the tender application, or a supplier user (user type 3). */
    public static boolean isTnd(String appId, String userType) {
        return "tnd".equals(appId) || userType != null && userType.contains("3");
    }

    /** The project of a component form: its parent's bill if that is a project, else that bill's project; 0 without a parent. */
    public static long getProjectIdByCompView(IFormView view) {
        IFormView parent = view.getParentView();
        if (parent == null) {
            return 0L;
        }
        DynamicObject bill = parent.getModel().getDataEntity();
        return isNotProjectBill(parent.getEntityId()) ? bill.getLong("project.id") : bill.getLong("id");
    }

    /** The source flow (srctype) of the component form's project, 0 for none. */
    public static long getSourceFlowIdByCompView(IFormView view) {
        return object2Long(getProjectValueByCompView(view, "srctype.id"));
    }

    /** The tiered quote type (tieredtype: 1 none, 2 by the purchase list, 3 by the supplier) of the component form's project. */
    public static String getTieredTypeByCompView(IFormView view) {
        return (String) getProjectValueByCompView(view, "tieredtype");
    }

    /** The tax type (taxtype: 2 quoted without tax) of the component form's project. */
    public static String getTaxTypeByCompView(IFormView view) {
        return (String) getProjectValueByCompView(view, "taxtype");
    }

    private static Object getProjectValueByCompView(IFormView view, String field) {
        DynamicObject project = BusinessDataServiceHelper.loadSingle(getProjectIdByCompView(view), "src_project");
        return project == null ? null : project.get(field);
    }

    /** The ids kept in the page cache under the key (a comma list), an empty set for none. */
    public static Set<Long> getPageCache(kd.bos.form.IPageCache pageCache, String key) {
        Set<Long> ids = new LinkedHashSet<>();
        String value = pageCache.get(key);
        if (value != null && !value.isEmpty()) {
            Arrays.stream(value.split(",")).forEach(id -> ids.add(Long.valueOf(id)));
        }
        return ids;
    }

    /** The page cache keeps these ids under the key, in place of those it kept. */
    public static void setPageCache(kd.bos.form.IPageCache pageCache, String key, Set<Long> ids) {
        pageCache.put(key, ids.stream().map(String::valueOf).collect(Collectors.joining(",")));
    }

    /** The page cache adds the id to those it keeps under the key. */
    public static void setPageCache(kd.bos.form.IPageCache pageCache, String key, String id) {
        Set<Long> ids = getPageCache(pageCache, key);
        ids.add(Long.valueOf(id));
        setPageCache(pageCache, key, ids);
    }

    /** The quantity rounded (half up) to the precision of the unit is set to the field of the row. */
    public static void setScaleByUnit(IDataModel model, DynamicObject unit, java.math.BigDecimal qty, String field, int row) {
        if (qty != null) {
            model.setValue(field, PdsCalculateUtils.setScaleByUnit(unit, qty), row);
        }
    }

    /**
     * The fields (ENTRY.FIELD) of the field mapper of that number (pds_fieldmapper: entryentity rows'
     * fieldkey), of the source and target entities given (each when not null); null without such a mapper.
     */
    public static List<String> getPropertiesFromFieldMapper(String number, String srcEntity, String tgtEntity) {
        QFilter filter = new QFilter("number", "=", number);
        if (srcEntity != null) {
            filter.and("srcentity", "=", srcEntity);
        }
        if (tgtEntity != null) {
            filter.and("tgtentity", "=", tgtEntity);
        }
        DynamicObject mapper = BusinessDataServiceHelper.loadSingle("pds_fieldmapper", "entryentity", filter.toArray());
        return mapper == null ? null : mapper.getDynamicObjectCollection("entryentity").stream()
                .map(row -> row.getString("fieldkey")).collect(Collectors.toList());
    }

    /** The suppliers of the business partners the current user belongs to (enabled ones). */
    public static List<Long> getSupplierByUserOfBizPartner() {
        return kd.scm.common.util.BizPartnerUtil.getSupplierByUserOfBizPartner(buildSet("1"), null);
    }

    /** The title a component shows in the bill: the name of its registration, else the name of its entity. */
    public static String getShowCompTitle(String entityKey, String compKey, DynamicObject compRegObj) {
        return compRegObj != null && compRegObj.getString("name") != null ? compRegObj.getString("name") : Store.caption(compKey);
    }

    /** The filters given (nulls left out) all to be met; null where none is given. */
    public static QFilter joinFilterByAnd(QFilter[] filters) {
        QFilter result = null;
        for (QFilter filter : filters) {
            if (filter != null) {
                result = result == null ? filter : result.and(filter);
            }
        }
        return result;
    }

    /** The new value of the (first) change of the event. */
    public static Object getPropertyChangedNewValue(kd.bos.entity.datamodel.events.PropertyChangedArgs evt) {
        return evt.getChangeSet()[0].getNewValue();
    }

    /** The value of the field on the object (bill or entry row) whose value changed. */
    public static Object getPropertyChangedRowObject(kd.bos.entity.datamodel.events.PropertyChangedArgs evt, String field) {
        return evt.getChangeSet()[0].getDataEntity().get(field);
    }

    /**
     * Appends to the target's entry a copy of each row of the source's entry: each field but the
     * row's id and the excluded ones (null: none), under the name the field map gives it (null:
     * the same name).
     */
    public static void copyDynamicObjectEntryValue(Map<String, String> fieldMap, DynamicObject source, String sourceEntry,
            DynamicObject target, String targetEntry, Set<String> excludes) {
        DynamicObjectCollection targetRows = target.getDynamicObjectCollection(targetEntry);
        for (DynamicObject sourceRow : source.getDynamicObjectCollection(sourceEntry)) {
            DynamicObject targetRow = targetRows.addNew();
            for (String field : sourceRow.getDataEntityType().getProperties().keySet()) {
                if (!"id".equals(field) && (excludes == null || !excludes.contains(field))) {
                    targetRow.set(fieldMap == null ? field : fieldMap.getOrDefault(field, field), sourceRow.get(field));
                }
            }
        }
    }

    /** Copies the named fields (less the excluded ones and the primary key) that the source holds to the target. */
    public static void copyDynamicObjectValue(DynamicObject source, DynamicObject target, List<String> properties,
            Set<String> excludes, int row) {
        for (String property : properties) {
            Object value = source.containsProperty(property) ? source.get(property) : null;
            // an entry is no header field: its rows are the source's own and are copied apart
            boolean isEntry = value instanceof DynamicObjectCollection
                    && ((DynamicObjectCollection) value).getDynamicObjectType().getProperty("fbasedataid") == null;
            if (!excludes.contains(property) && !"id".equals(property) && source.containsProperty(property) && !isEntry) {
                target.set(property, value);
            }
        }
    }

    /**
     * New rows for the multi-reference attachment field of the object: each attachment is stored
     * again as a new object of its entity (same file), so that no two owners share one.
     */
    public static kd.bos.dataentity.entity.DynamicObjectCollection cloneAttachment(DynamicObject obj, String field) {
        kd.bos.dataentity.entity.DynamicObjectCollection source = obj.getDynamicObjectCollection(field);
        kd.bos.dataentity.entity.DynamicObjectCollection rows = new kd.bos.dataentity.entity.DynamicObjectCollection(
                source.getDynamicObjectType());
        for (DynamicObject sourceRow : source) {
            DynamicObject attachment = sourceRow.getDynamicObject("fbasedataid");
            if (attachment == null) {
                continue;
            }
            DynamicObject copy = new DynamicObject(attachment.getDataEntityType());
            attachment.getDataEntityType().getProperties().keySet().stream().filter(name -> !"id".equals(name))
                    .forEach(name -> copy.set(name, attachment.get(name)));
            SaveServiceHelper.save(new DynamicObject[] {copy});
            rows.addNew().set("fbasedataid", copy);
        }
        return rows;
    }

    /**
     * The object's developer (isv) where it has none: the stand-in host is its own developer,
     * known by its tenant.
     */
    public static void setIsvId(IFormView view) {
        if (view.getModel().getValue("isv") == null || view.getModel().getValue("isv").toString().isEmpty()) {
            view.getModel().setValue("isv", kd.bos.context.RequestContext.get().getTenantId());
        }
    }

    /** Fills the entry anew with the rows of the entity that meet the filter, fields of the same name but the excluded ones. */
    public static void createEntryEntity(IFormView view, String entityName, QFilter filter, Set<String> excFields, String entryKey) {
        TemplateUtil.loadCompEntryData(view, entityName, filter, excFields, entryKey, "id", false);
    }

    /** Runs the host's operation on the bill. */
    public static void doOperation(DynamicObject billObj, String operateKey) {
        kd.bos.servicehelper.operation.OperationServiceHelper.executeOperate(operateKey, billObj.getDataEntityType().getName(),
                new DynamicObject[] {billObj}, kd.bos.dataentity.OperateOption.create());
    }

    /**
     * Whether two rows hold the same values of the fields: {"succed": false, "message": the rows}
     * for the first repeat, else {"succed": true}.
     */
    public static Map<String, Object> isRepeatForEntry(kd.bos.dataentity.entity.DynamicObjectCollection rows, String... fields) {
        Map<String, Object> result = new java.util.HashMap<>(2);
        int[] repeat = SrmCommonUtil.getFirstRepeatRows(rows, fields);
        result.put("succed", repeat == null);
        if (repeat != null) {
            result.put("message", kd.bos.dataentity.resource.ResManager.loadKDString("第%1$s行与第%2$s行重复，请修改。",
                    "PdsCommonUtils_repeat", "scm-pds-common", repeat[0], repeat[1]));
        }
        return result;
    }

    /** A bill without a number gets the next one of its entity: the entity's prefix and a sequence of 4 digits. */
    public static void setBillNo(String entityName, DynamicObject billObj) {
        if (billObj.getString("billno") == null || billObj.getString("billno").isEmpty()) {
            int count = QueryServiceHelper.query(entityName, "id", null).size();
            billObj.set("billno", String.format("%s-%04d", entityName.substring(entityName.indexOf('_') + 1).toUpperCase(), count + 1));
        }
    }

    /** The options of the combo field are the fields of the entity (none without one), by their captions. */
    public static void setCombListValue(IFormView view, String entityName, String comboField) {
        List<kd.bos.form.field.ComboItem> items = new ArrayList<>();
        if (entityName != null) {
            for (String field : kd.bos.servicehelper.MetadataServiceHelper.getDataEntityType(entityName).getProperties().keySet()) {
                items.add(new kd.bos.form.field.ComboItem(new kd.bos.dataentity.entity.LocaleString(Store.caption(field)), field));
            }
        }
        kd.bos.form.field.ComboEdit combo = view.getControl(comboField);
        if (combo != null) {
            combo.setComboItems(items);
        }
    }

    /**
     * Each plug-in the form's rows name (entryentity "pluginname") must be a class that can be
     * loaded; the first that is not is shown as an error and the check fails.
     */
    public static boolean verifyEntryExtPlugin(IFormView view) {
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            String name = row.getString("pluginname");
            if (name != null && !name.trim().isEmpty() && !isLoadablePlugin(view, name)) {
                return false;
            }
        }
        return true;
    }

    /** The entity of the business node (the number of its pds_biznode row), null where there is none. */
    public static String getNodeEntityNameById(long nodeId) {
        DynamicObject node = QueryServiceHelper.queryOne("pds_biznode", "number", new QFilter("id", "=", nodeId).toArray());
        return node == null ? null : node.getString("number");
    }

    /** The purchase org of the user (the org the user works in), null where none. */
    public static Object getPurchaseOrg() {
        long orgId = kd.bos.context.RequestContext.get().getOrgId();
        return orgId == 0L ? null : orgId;
    }

    /** The plug-in the form names (pluginname) must be a class that can be loaded; else it is shown as an error and the check fails. */
    public static boolean verifyExtPlugin(IFormView view) {
        return isLoadablePlugin(view, view.getModel().getDataEntity().getString("pluginname"));
    }

    private static boolean isLoadablePlugin(IFormView view, String name) {
        try {
            Class.forName(name.trim());
            return true;
        } catch (ClassNotFoundException e) {
            view.showErrorNotification(String.format(kd.bos.dataentity.resource.ResManager.loadKDString(
                    "插件%s不存在，请检查。", "PdsCommonUtils_0", "scm-pds-common"), name.trim()));
            return false;
        }
    }

    /** The header of the column fieldKey of the entry grid becomes the title. */
    public static void setEntryGridTitle(IFormView view, String entryKey, String fieldKey, String title) {
        ((kd.bos.form.control.EntryGrid) view.getControl(entryKey)).setColumnProperty(fieldKey, "header",
                new kd.bos.dataentity.entity.LocaleString(title));
    }

    /**
     * The bills that refer to a project (their "project" field) and keep their own settings, such
     * as whether a bid document is needed, instead of taking those of the project's source flow.
     */
    public static Set<String> getNotProjectBill() {
        return buildSet("src_preproject", "src_bidchange");
    }

    /** The values both sets hold. */
    public static <T> Set<T> getIntersectSet(Set<T> first, Set<T> second) {
        Set<T> result = new java.util.HashSet<>(first);
        result.retainAll(second);
        return result;
    }

    /** The registration (pds_compreg: bizobject, compkey, name) of the component in the bill of that entity, or null. */
    public static DynamicObject getCompRegData(String entityKey, String compKey) {
        return BusinessDataServiceHelper.loadSingle("pds_compreg", "bizobject,compkey,name",
                new QFilter("bizobject", "=", entityKey).and("compkey", "=", compKey).toArray());
    }

    /** The package (src_package) of the project that stands for "no package" (isnopackage), or null. */
    public static DynamicObject getNoPackageNameObj(long projectId) {
        return BusinessDataServiceHelper.loadSingle("src_package", "id,name",
                new QFilter("project", "=", projectId).and("isnopackage", "=", Boolean.TRUE).toArray());
    }
}
