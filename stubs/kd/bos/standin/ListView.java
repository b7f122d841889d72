// Stand-in host: the view of an open list. Its rows come from the store, filtered by what the plug-ins
// set; it fires the list's events and prints what it is told to do.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

/**
 * Drives a list's plug-ins through opening, loading, hyperlink clicks, filter F7s, toolbar clicks
 * and operations, and prints each outcome through HostRunner instead of showing it. openList must
 * run first, since it fires the opening events and calls load, which fills rows from the data
 * provider; hyperLinkClick indexes into those rows, and invokeOperation acts on the rows that
 * select last ticked, reloading after delete or refresh. Only plug-ins extending
 * AbstractListPlugin hear the list-only events sent through fireList.
 */
public class ListView extends FormView {

    private static final int PAGE_SIZE = 10000;

    private final BillList billList;
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    public ListView(FormShowParameter showParameter, IFormView parentView) {
        super(showParameter, parentView);
        this.billList = new BillList("billlistap", showParameter.getFormId());
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** Fires the events of a list that opens and shows its rows; false when a plug-in stops the opening. */
    public boolean openList() {
        if (!preOpen(billList.getEntityId())) {
            return false;
        }
        EventObject e = new EventObject(this);
        fire(p -> p.initialize());
        fire(p -> p.registerListener(e));
        List<FilterColumn> columns = new ArrayList<>();
        String declared = Store.listLayout("filtercolumns", billList.getEntityId());
        for (String field : declared == null ? new String[0] : declared.split(",")) {
            columns.add(new FilterColumn(field.trim()));
        }
        FilterContainerInitArgs init = new FilterContainerInitArgs(this, columns);
        fireList(p -> p.filterContainerInit(init));
        columns.stream().filter(c -> c.getDefaultValue() != null)
                .forEach(c -> HostRunner.print("filterdefault: " + c.getFieldName() + " = " + Values.format(c.getDefaultValue())));
        fire(p -> p.afterCreateNewData(e));
        load();
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
        return true;
    }

    /** Gathers the filters, builds the columns and the data provider, and shows the rows. */
    private void load() {
        SetFilterEvent setFilter = new SetFilterEvent(billList, null);
        fireList(p -> p.setFilter(setFilter));
        List<QFilter> filters = new ArrayList<>(setFilter.getQFilters());
        filters.addAll(setFilter.getCustomQFilters());
        filters.removeIf(f -> f == null);
        filters.forEach(f -> HostRunner.print("filter: " + f));
        List<IListColumn> columns = new ArrayList<>();
        for (String name : Store.type(billList.getEntityId()).getProperties().keySet()) {
            columns.add(new ListColumn(name));
        }
        BeforeCreateListColumnsArgs columnArgs = new BeforeCreateListColumnsArgs(this, columns);
        fireList(p -> p.beforeCreateListColumns(columnArgs));
        if (columns.size() != Store.type(billList.getEntityId()).getProperties().size()) {
            HostRunner.print("listcolumns: " + columns);
        }
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(providerArgs));
        ListDataProvider provider = providerArgs.getListDataProvider() != null ? providerArgs.getListDataProvider() : new ListDataProvider();
        provider.setQuery(billList.getEntityId(), filters);
        rows = provider.getData(0, PAGE_SIZE);
        StringJoiner shown = new StringJoiner(", ");
        rows.forEach(row -> shown.add(Values.format(row)));
        HostRunner.print("listrows: " + shown);
        String opColumn = Store.listLayout("opcolumns", billList.getEntityId());
        if (opColumn != null) {
            packageOperationColumn(opColumn.split(":")[0], opColumn.split(":")[1].split(","));
        }
    }

    /** Each row's operation column is packed; prints the buttons the plug-ins leave visible. */
    private void packageOperationColumn(String key, String[] operationKeys) {
        for (DynamicObject row : rows) {
            List<OperationColItem> items = new ArrayList<>();
            for (String operationKey : operationKeys) {
                items.add(new OperationColItem(operationKey.trim()));
            }
            PackageDataEvent evt = new PackageDataEvent(new ListOperationColumnDesc(key), row, items);
            fireList(p -> p.packageData(evt));
            StringJoiner visible = new StringJoiner(",", "[", "]");
            items.stream().filter(OperationColItem::isVisible).forEach(item -> visible.add(item.getOperationKey()));
            HostRunner.print("opcolumn: " + Values.format(row) + " " + key + " " + visible);
        }
    }

    /** The user ticks these rows of the list. */
    public void select(String[] pks) {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        for (String pk : pks) {
            selected.add(new ListSelectedRow(Values.parse(pk)));
        }
        billList.setSelectedRows(selected);
    }

    /** The user clicks the hyperlink of a field in a row; the host opens the row's bill unless a plug-in cancels. */
    public void hyperLinkClick(String field, int row) {
        Object pk = rows.get(row).getPkValue();
        billList.setCurrentSelectedRowInfo(new ListSelectedRow(pk));
        HyperLinkClickArgs args = new HyperLinkClickArgs(billList, field, row);
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter parameter = new BillShowParameter();
            parameter.setFormId(billList.getEntityId());
            parameter.setPkId(pk);
            showForm(parameter);
        }
    }

    /** The F7 of a field of the list's filter panel: the filters the plug-ins set on its choices. */
    public void filterF7(String field) {
        SetFilterEvent columnFilter = new SetFilterEvent(billList, field);
        fireList(p -> p.filterColumnSetFilter(columnFilter));
        BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(billList, field);
        fireList(p -> p.filterContainerBeforeF7Select(evt));
        columnFilter.getCustomQFilters().forEach(f -> HostRunner.print("filter: " + f));
        evt.getCustomQFilters().forEach(f -> HostRunner.print("filter: " + f));
    }

    /** The list's toolbar: its plug-ins hear each item click; a cancelled beforeItemClick stops it. */
    @Override
    public void fireItemClick(String itemKey) {
        BeforeItemClickEvent before = new BeforeItemClickEvent(billList, itemKey);
        fire(p -> p.beforeItemClick(before));
        if (before.isCancel()) {
            HostRunner.print("cancel: item " + itemKey);
            return;
        }
        ItemClickEvent click = new ItemClickEvent(billList, itemKey);
        fire(p -> p.itemClick(click));
    }

    /** A list operation runs on the selected rows: delete removes them, refresh shows the rows again. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(operate);
        args.setListSelectedData(billList.getSelectedRows());
        fire(p -> p.beforeDoOperation(args));
        OperationResult result = new OperationResult();
        if (args.isCancel()) {
            HostRunner.print("cancel: " + operateKey + (args.getCancelMessage() == null ? "" : " " + args.getCancelMessage()));
            result.setSuccess(false);
            return result;
        }
        for (Object pk : billList.getSelectedRows().getPrimaryKeyValues()) {
            if (operateKey.equals("delete")) {
                Store.delete(billList.getEntityId(), pk);
                HostRunner.print("deleted: " + billList.getEntityId() + "#" + pk);
            } else if (Store.statusAfter(operateKey) != null) {
                for (DynamicObject obj : Store.select(billList.getEntityId(), new QFilter("id", "=", pk).toArray())) {
                    Store.operate(operateKey, billList.getEntityId(), obj);
                }
            }
        }
        HostRunner.print("success: " + operateKey);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        fire(p -> p.afterDoOperation(after));
        if (operateKey.equals("refresh") || operateKey.equals("delete")) {
            load();
        }
        return result;
    }

    /** A list is a form of the host's list template; its entity is the list control's. */
    @Override
    public String getEntityId() {
        return "bos_list";
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return "billlistap".equals(key) ? (T) billList : super.getControl(key);
    }
}
