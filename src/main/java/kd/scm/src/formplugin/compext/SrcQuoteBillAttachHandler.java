/*
 * Adds the attachments of audited quote bills to the view's entryentity once the selected project
 * has been opened for bidding. loadQuoteBillAttach loads the project's audited tnd_quotebill rows.
 * getBillAttachMap fetches the attachment-panel entries of those bills. getAttachMap turns each
 * uid into a bd_attachment object, creating or re-saving records whose creator does not match,
 * after addCreateId has filled missing uploader ids from bos_attachment. Each bill with
 * attachments becomes one entry row, added between beginInit and endInit, and the entry grid is
 * refreshed at the end.
 */
package kd.scm.src.formplugin.compext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 报价单附件加载
 *
 */
public class SrcQuoteBillAttachHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        loadQuoteBillAttach(context);
    }

    private void loadQuoteBillAttach(ExtPluginContext context) {
    	// 获取projectf7的开标状态
        String openstatus = context.getView().getModel().getDataEntity().getString("projectf7.openstatus");
        // With no open status on projectf7, nothing is loaded.
        if (StringUtils.isBlank(openstatus)) {
            return;
        }
        
        // Unopened or negotiate-state projects get no rows; any other non-blank status continues.
        if (openstatus.equals(BidOpenStatusEnums.NOOPEN.getValue())
                || openstatus.equals(BidOpenStatusEnums.NEGOTIATE.getValue())) {
            return;
        }
        long projectId = context.getView().getModel().getDataEntity().getLong("projectf7.id");
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        String selectFields = "project,suppliertype,supplier,billdate,billno,turns,supplierip";
        // Only audited quote bills of the project are read, sorted by supplier and then bill date,
        // and this order becomes the order of the new entry rows.
        DynamicObject[] rows = BusinessDataServiceHelper.load("tnd_quotebill", selectFields,
                qfilter.toArray(), "supplier,billdate");
        if (rows == null || rows.length == 0) {
            return;
        }

        DynamicObjectCollection docRows = context.getView().getModel().getEntryEntity("entryentity");
        // Both lookups run once for all bills before any row is added, so attachment records are
        // created or updated before the rows reference them.
        Map<String, List<Map<String, Object>>> attachmentsMap = getBillAttachMap(rows);
        Map<String, DynamicObject> attachObjMap = getAttachMap(attachmentsMap);
        // Rows are added between beginInit and endInit of the model, and the updateView call after
        // endInit is what displays them.
        context.getView().getModel().beginInit();
        for (DynamicObject row : rows) {
            long billId = row.getLong("id");
            List<Map<String, Object>> attachments = attachmentsMap.get(String.valueOf(billId));
            // A bill with no attachment gets no row.
            if (null == attachments || attachments.size() == 0) {
                continue;
            }
            DynamicObject docRow = docRows.addNew();
            // Each row is marked as a bd_supplier supplier with file type "8" and no package,
            // while supplier, date, turns and IP are copied from the quote bill.
            docRow.set("suppliertype", "bd_supplier");
            docRow.set("supplier", row.get("supplier"));
            docRow.set("package", null);
            docRow.set("packfiletype", "8");
            docRow.set("billdate", row.get("billdate"));
            docRow.set("turns", row.get("turns"));
            docRow.set("supplierip", row.get("supplierip"));
            DynamicObjectCollection attachRows = docRow.getDynamicObjectCollection("bidattach");
            Set<Long> basedataidSet = new HashSet<>(attachments.size());
            for (Map<String, Object> attachment : attachments) {
                // An attachment whose uid produced no bd_attachment object is left out.
                DynamicObject attObj = attachObjMap.get((String) attachment.get("uid"));
                if (null == attObj) {
                    continue;
                }
                // The set holds one line per attachment id, so a file listed twice on one bill
                // appears once.
                if (!basedataidSet.add(attObj.getLong("id"))) {
                    continue;
                }
                DynamicObject attachRow = attachRows.addNew();
                attachRow.set("fbasedataid", attObj);
            }
            docRow.set("bidattach", attachRows);
            // The pack file name fills the localized template SrcQuoteBillAttachHandler_1 with the
            // names that AttachmentUtils builds from the collected attachment rows.
            String fileName = String.format(ResManager.loadKDString("单据附件:%1$s", "SrcQuoteBillAttachHandler_1", "scm-src-formplugin", new Object[0]),
                    AttachmentUtils.getAttachFileName(attachRows));
            // 需要设置供应商附件名称
            docRow.set("packfilename", fileName);
        }
        context.getView().getModel().endInit();
        // 刷新欲加载的动态表单视图
        context.getView().updateView("entryentity");
    }

    /**
     * Collects the bill ids and asks AttachmentServiceHelper for the attachmentpanel contents of
     * those tnd_quotebill bills; the caller looks each list up by String.valueOf of the bill id.
     */
    private Map<String, List<Map<String, Object>>> getBillAttachMap(DynamicObject[] rows) {
        List<Object> billIdList = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            billIdList.add(row.getLong("id"));
        }
        Map<String, List<Map<String, Object>>> attachmentsMap = AttachmentServiceHelper
                .getAttachments("tnd_quotebill", billIdList.toArray(new Object[0]), "attachmentpanel", false);
        return attachmentsMap;
    }

    /**
     * Returns a uid-to-bd_attachment map for the attachments that can be matched. A uid with no
     * stored record gets a new one through saveAttachments. A record whose creator differs from
     * createUserId takes that creator and the panel's createdate. A record that has a creator
     * while createUserId is null is reset to creator 0. Changed records are saved in one call and
     * reloaded, and unchanged ones are used as loaded. Example: uid u1 with createUserId 100 and
     * stored creator 200 is saved with creator 100 and then reloaded into the result.
     */
    private Map<String, DynamicObject> getAttachMap(Map<String, List<Map<String, Object>>> attachmentsMap) {
        Map<String, DynamicObject> attachObjMap = new HashMap<>();
        if (null == attachmentsMap || attachmentsMap.size() == 0) {
            return attachObjMap;
        }
        Set<String> uidSet = new HashSet<>();
        Map<String, Map<String, Object>> uidAttachMap = new HashMap<>();
        // If one uid sits on several bills, the attachment map kept for it is the last one seen.
        for (Entry<String, List<Map<String, Object>>> attachmentEntry : attachmentsMap.entrySet()) {
            for (Map<String, Object> attachment : attachmentEntry.getValue()) {
                String uid = (String) attachment.get("uid");
                uidSet.add(uid);
                uidAttachMap.put(uid, attachment);
            }
        }
        // This call must come before the comparison loop, because createUserId decides which
        // records are updated.
        addCreateId(uidAttachMap);
        QFilter[] filters = {new QFilter("uid", "in", uidSet)};

        String selectFields = DynamicObjectUtil.getSelectfields("bd_attachment", false);
        DynamicObject[] attCols = BusinessDataServiceHelper.load("bd_attachment", selectFields, filters);
        Map<String, DynamicObject> bdAttachMap = new HashMap<>(attCols.length);
        for (DynamicObject attchObj : attCols) {
            bdAttachMap.put(attchObj.getString("uid"), attchObj);
        }

        List<Map<String, Object>> newAttchMapList = new ArrayList<>();
        List<DynamicObject> needUpdateObj = new ArrayList<>();
        Set<String> updateUidSet = new HashSet<>();
        for (Entry<String, Map<String, Object>> uidAttachMapEntry : uidAttachMap.entrySet()) {
            String uid = uidAttachMapEntry.getKey();
            DynamicObject bdAttach = bdAttachMap.get(uid);
            if (null == bdAttach) {
                updateUidSet.add(uid);
                newAttchMapList.add(uidAttachMapEntry.getValue());
                continue;
            }
            Map<String, Object> attachMap = uidAttachMapEntry.getValue();
            Long creatorId = bdAttach.getLong("creator.id");
            Object createUserId = attachMap.get("createUserId");
            // A createUserId that is set but is not a Long matches neither update branch, and the
            // record is reused unchanged.
            if (null != createUserId && createUserId instanceof Long
                    && ((Long) createUserId).compareTo(creatorId) != 0) {
                updateUidSet.add(uid);
                bdAttach.set("creator", createUserId);
                bdAttach.set("createtime", attachMap.get("createdate"));
                needUpdateObj.add(bdAttach);
                continue;
            }
            // Example: a missing createUserId with a stored creator of 5 gives creator 0.
            if (null == createUserId && creatorId != 0) {
                updateUidSet.add(uid);
                bdAttach.set("creator", 0L);
                bdAttach.set("createtime", attachMap.get("createdate"));
                needUpdateObj.add(bdAttach);
                continue;
            }
            attachObjMap.put(uid, bdAttach);
        }

        if (newAttchMapList.size() > 0) {
            // New records are saved with empty entity and app arguments; a returned object whose
            // uid is not in the panel data is skipped.
            List<DynamicObject> attObjs = AttachmentFieldServiceHelper.saveAttachments("", "", newAttchMapList);
            for (DynamicObject attObj : attObjs) {
                String uid = attObj.getString("uid");
                Map<String, Object> attachMap = uidAttachMap.get(uid);
                if (null == attachMap) {
                    continue;
                }
                Object createUserId = attachMap.get("createUserId");
                if (null != createUserId && createUserId instanceof Long) {
                    attObj.set("creator", createUserId);
                } else {
                    attObj.set("creator", 0L);
                }
                attObj.set("createtime", attachMap.get("createdate"));
                needUpdateObj.add(attObj);
            }
        }

        // Every uid in updateUidSet belongs to a created or changed record, none of which were put
        // into attachObjMap earlier, so the reload adds their saved versions.
        if (needUpdateObj.size() > 0) {
            SaveServiceHelper.save(needUpdateObj.toArray(new DynamicObject[0]));
            filters = new QFilter[] {new QFilter("uid", "in", updateUidSet)};
            DynamicObject[] updateAttCols = BusinessDataServiceHelper.load("bd_attachment", selectFields, filters);
            for (DynamicObject updateAttObj : updateAttCols) {
                String uid = updateAttObj.getString("uid");
                attachObjMap.put(uid, updateAttObj);
            }
        }
        return attachObjMap;
    }

    /**
     * Fills createUserId from the FCREATEMEN column of bos_attachment rows whose FNUMBER equals
     * the uid key. The query runs only when no attachment carries a createUserId; as soon as one
     * does, the method returns and the others stay unset.
     */
    private void addCreateId(Map<String, Map<String, Object>> attachmentsMap) {
        if (null == attachmentsMap) {
            return;
        }
        for (Entry<String, Map<String, Object>> uidAttachMapEntry : attachmentsMap.entrySet()) {
            Map<String, Object> attachMap = uidAttachMapEntry.getValue();
            Object createUserId = attachMap.get("createUserId");
            if (null != createUserId) {
                return;
            }
        }
        QFilter filter = new QFilter("FNUMBER", "in", attachmentsMap.keySet());
        DynamicObjectCollection cols = QueryServiceHelper.query("bos_attachment",
                "id,FNUMBER,FCREATEMEN", filter.toArray());
        for (DynamicObject col : cols) {
            String number = col.getString("FNUMBER");
            Map<String, Object> attachMap = attachmentsMap.get(number);
            if (null == attachMap) {
                continue;
            }
            Long createMenId = col.getLong("FCREATEMEN");
            attachMap.put("createUserId", createMenId);
        }
    }
}
