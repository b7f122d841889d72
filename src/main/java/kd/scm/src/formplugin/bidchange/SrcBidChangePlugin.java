/*
 * Edit plugin for a bid change bill that takes over F7 selection and detail viewing on its link
 * fields. Lookups on apply, demand, project and currentnode are registered when those controls
 * exist, and template's lookup is always registered. Project lookups are narrowed to source types
 * taken from the show parameters, and the template filter is a hook left empty here. Viewing
 * details cancels the default dialog and opens the linked bill itself. For currentnode, it opens
 * the node's business object using the apply, demand or project id chosen by changesource.
 */
package kd.scm.src.formplugin.bidchange;

import java.util.EventObject;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsHyperLinkUtils;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * @功能描述：变更单F7选择过滤及查看详情
 */
public class SrcBidChangePlugin extends PdsBillCompTplEdit implements BeforeF7SelectListener, Consumer<BeforeF7ViewDetailEvent> {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit applyEdit = this.getView().getControl("apply");
        // Each optional control is null-checked so the plugin works on layouts without it;
        // template below is not checked, so the form must contain a template control.
        if (applyEdit != null) {
            applyEdit.addBeforeF7SelectListener(this);
            // The plugin itself is the Consumer that receives view-detail events, handled in
            // accept.
            applyEdit.addBeforeF7ViewDetailListener(this);
        }
        BasedataEdit demandEdit = this.getView().getControl("demand");
        if (demandEdit != null) {
            demandEdit.addBeforeF7SelectListener(this);
            demandEdit.addBeforeF7ViewDetailListener(this);
        }
        BasedataEdit projectEdit =(BasedataEdit) this.getView().getControl("project");
        if(projectEdit != null){
            projectEdit.addBeforeF7SelectListener(this);
            projectEdit.addBeforeF7ViewDetailListener(this);
        }
        BasedataEdit currentnodeEdit =(BasedataEdit)this.getView().getControl("currentnode");
        if(currentnodeEdit != null){
            currentnodeEdit.addBeforeF7SelectListener(this);
            currentnodeEdit.addBeforeF7ViewDetailListener(this);
        }
        BasedataEdit templateEdit = (BasedataEdit) this.getControl("template");
        templateEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property = evt.getProperty().getName();
        // apply, demand and currentnode also reach this method but match no case, so their lookups
        // get no extra filter.
        switch (property) {
            case "project":
                setProjectFilter(evt);
                break;
            case "template":
                setTemplateFilter(evt);
                break;
        }
    }

    protected void setProjectFilter(BeforeF7SelectEvent evt) {
        Set<String> sourceTypeNumberSet = SrcBidChangeUtil.getSourceTypeNumberSetByShowParams(this.getView(),false);
        // An empty source-type set adds no filter, so every project the lookup would otherwise
        // show remains selectable.
        if (sourceTypeNumberSet.size() > 0) {
            evt.addCustomQFilter(new QFilter("sourcetype.number", "in", sourceTypeNumberSet));
        }
    }

    /**
     * Empty here; being protected, a subclass can override it to restrict the template lookup.
     */
    protected void setTemplateFilter(BeforeF7SelectEvent evt) {
    }

    // BeforeF7ViewDetailListener
    @Override
    public void accept(BeforeF7ViewDetailEvent args) {
        BasedataEdit basedataEdit = (BasedataEdit) args.getSource();
        switch (basedataEdit.getKey()) {
            case "apply":
                openCurrentBill(args, "src_apply");
                break;
            case "demand":
                openCurrentBill(args, "src_demand");
                break;
            case "project":
                openCurrentBill(args, "src_project");
                break;
            case "currentnode":
                openCurrentNode(args);
                break;
        }
    }

    private void openCurrentBill(BeforeF7ViewDetailEvent args, String entityName) {
        // The default detail view is cancelled in every case, so when the id is not positive
        // nothing opens at all.
        args.setCancel(true);
        long pkId = PdsCommonUtils.object2Long(args.getPkId());
        if (pkId > 0) {
            PdsHyperLinkUtils.openTargetBill(this.getView(), entityName, pkId);
        }
    }

    private void openCurrentNode(BeforeF7ViewDetailEvent args) {
        args.setCancel(true);
        // With no current node the default view is still cancelled and nothing opens.
        if (null == this.getModel().getDataEntity().get("currentnode")) {
            return;
        }
        String entityName = this.getModel().getDataEntity().getString("currentnode.bizobject.number");
        // changesource picks which linked bill's id to open: "1" apply, "2" demand, "3" project,
        // with "3" supplied as the default value; any other value leaves pkId at 0.
        String changesource = PdsCommonUtils.object2String(this.getModel().getValue("changesource"), "3");
        long pkId = 0;
        switch (changesource) {
            case "1" :
                pkId = this.getModel().getDataEntity().getLong("apply.id");
                break;
            case "2" :
                pkId = this.getModel().getDataEntity().getLong("demand.id");
                break;
            case "3" :
                pkId = this.getModel().getDataEntity().getLong("project.id");
                break;
        }
        // Both a positive id and a non-blank business object number are needed, e.g. changesource
        // "2" with demand id 0 opens nothing.
        if (pkId > 0 && !StringUtils.isBlank(entityName)) {
            PdsHyperLinkUtils.openTargetBill(this.getView(), entityName, pkId);
        }
    }
}
