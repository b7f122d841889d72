// Replacement of the sourcing platform module's bidding helpers: the rounds of a project, the value
// fields of a bidding pattern and the shared bidding cache (a map in memory).
package kd.scm.pds.common.vie;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;

public class PdsVieHelper {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    /** The shared bidding cache. */
    public static Map<String, Object> getInstance() {
        return CACHE;
    }

    /** The negotiation bill of the project's highest round, or null. */
    public static DynamicObject getLastNegTurnsObj(long projectId) {
        return QueryServiceHelper.query("src_negotiatebill", "id,turns", new QFilter("project", "=", projectId).toArray())
                .stream().max(Comparator.comparingInt(e -> e.getInt("turns"))).orElse(null);
    }

    /** The round of a negotiation bill; "0" when there is none. */
    public static String getLastNegTurns(DynamicObject negObj) {
        return negObj == null ? "0" : negObj.getString("turns");
    }

    /** The round a project's first bidding runs in: the last negotiation round, else the first round. */
    public static String getFirstVieTurns(long projectId) {
        String negTurns = getLastNegTurns(getLastNegTurnsObj(projectId));
        return "0".equals(negTurns) ? QuoteTurnsEnums.NEGOTIATE00.getValue() : negTurns;
    }

    /** The bidding bill of the project (its id is the project's). */
    public static DynamicObject getVieBillObj(long projectId) {
        return BusinessDataServiceHelper.loadSingle(projectId, "src_competebill");
    }

    /** The last row of the bidding rounds (of that negotiation round when one is named), or null. */
    public static DynamicObject getLastVieTurnsObj(DynamicObject competeBillObj, String turns) {
        if (competeBillObj == null) {
            return null;
        }
        return competeBillObj.getDynamicObjectCollection("entryentityturns").stream()
                .filter(e -> turns == null || turns.equals(e.getString("turns")))
                .max(Comparator.comparingInt(e -> e.getInt("seq"))).orElse(null);
    }

    /** The last bidding round of the project; the first when none is recorded. */
    public static String getLastVieTurns(long projectId, String turns) {
        DynamicObject turnsObj = getLastVieTurnsObj(getVieBillObj(projectId), turns);
        return turnsObj == null ? VieTurnsEnums.VIE01.getValue() : turnsObj.getString("vieturns");
    }

    /** The field of a quoted row that a pattern bids on: ratio (2), difference (3), else the (taxed) price. */
    public static String getVieValueField(String viePattern, String taxType) {
        if ("2".equals(viePattern)) {
            return "vieratio";
        }
        if ("3".equals(viePattern)) {
            return "viediffer";
        }
        return "1".equals(taxType) ? "taxprice" : "price";
    }

    /** The bound the best quote sets: a falling bidding (type A) starts from it, a rising one ends at it. */
    public static String getVieRegionField(String viePattern, String vieType) {
        return "A".equals(vieType) ? "viefrom" : "vieto";
    }

    /** The captions of the two bounds of a bidding range for the pattern. */
    public static Map<String, String> getViePatternTitle(String viePattern, String taxType) {
        String field = getVieValueField(viePattern, taxType);
        String name = "vieratio".equals(field) ? ResManager.loadKDString("比例(%)", "PdsVieHelper_0", "scm-pds-common")
                : "viediffer".equals(field) ? ResManager.loadKDString("差额", "PdsVieHelper_1", "scm-pds-common")
                : "taxprice".equals(field) ? ResManager.loadKDString("含税单价", "PdsVieHelper_2", "scm-pds-common")
                : ResManager.loadKDString("单价", "PdsVieHelper_3", "scm-pds-common");
        Map<String, String> titles = new HashMap<>(2);
        titles.put("viefrom", ResManager.loadKDString("%s从", "PdsVieHelper_4", "scm-pds-common", name));
        titles.put("vieto", ResManager.loadKDString("%s至", "PdsVieHelper_5", "scm-pds-common", name));
        return titles;
    }

    /** Fills the entry of the view with one row per object of the entity that meets the filter. */
    public static void loadVieEntryData(PdsVieContext context, IFormView view, String entityName, QFilter filter,
            Set<String> excFields, String entryName) {
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        model.deleteEntryData(entryName);
        TableValueSetter ts = new TableValueSetter();
        int index = 0;
        for (DynamicObject obj : BusinessDataServiceHelper.load(entityName, null, filter.toArray())) {
            for (String field : obj.getDataEntityType().getProperties().keySet()) {
                if (!"id".equals(field) && !excFields.contains(field)) {
                    ts.set(field, obj.get(field), index);
                }
            }
            index++;
        }
        if (index > 0) {
            model.batchCreateNewEntryRow(entryName, ts);
        }
    }

    /** The page refreshes itself after that many seconds. */
    public static void setAutoRefreshTimes(IFormView view, int seconds) {
        CountDown countDown = view.getControl("autorefresh_cd");
        if (countDown != null && seconds > 0) {
            countDown.setDuration(seconds);
        }
    }

    /**
     * The bidding parameters of the bill the page shows: its rounds and time (minutes) as custom
     * parameters and its refresh interval on the page.
     */
    public static void setVieParameter(IFormView view) {
        DynamicObject vieBillObj = getVieBillObj(view.getModel().getDataEntity().getLong("viebill.id"));
        if (vieBillObj == null) {
            return;
        }
        DynamicObject turnsObj = getLastVieTurnsObj(vieBillObj, null);
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        params.putIfAbsent("turns", turnsObj == null ? getFirstVieTurns(vieBillObj.getLong("id")) : turnsObj.getString("turns"));
        params.putIfAbsent("vieturns", turnsObj == null ? VieTurnsEnums.VIE01.getValue() : turnsObj.getString("vieturns"));
        params.putIfAbsent("bidtime", vieBillObj.getInt("bidtime"));
        view.getModel().setValue("srcrefreshtimes", vieBillObj.getInt("srcrefreshtimes"));
    }

    private static String getCacheKey(PdsVieContext context) {
        return context.getProjectId() + "_" + context.getTurns() + "_" + context.getVieturns();
    }

    /** Marks that the cached data of the round may be built anew ("1"). */
    public static void allowInitializeRedisCache(PdsVieContext context, String flag) {
        CACHE.put("vieinit_" + getCacheKey(context), flag);
    }

    /** Marks that the cached data of the round may be refreshed ("1"). */
    public static void allowRefreshRedisCache(PdsVieContext context, String flag) {
        CACHE.put("vierefresh_" + getCacheKey(context), flag);
    }

    /** The suppliers taking part in the round's bidding: those with a bidding quote bill. */
    public static Set<Long> getAllVieSupplierIdSet(long projectId, String turns) {
        QFilter filter = new QFilter("project", "=", projectId).and("turns", "=", turns).and("iscompete", "=", "1");
        Set<Long> supplierIds = new TreeSet<>();
        QueryServiceHelper.query("tnd_quotebill", "supplier.id", filter.toArray()).forEach(e -> supplierIds.add(e.getLong("supplier.id")));
        return supplierIds;
    }

    /** The cache key of the suppliers' online status in the round. */
    public static String getSupplierVieOnlineKey(PdsVieContext context) {
        return "vieonline_" + getCacheKey(context);
    }

    /**
     * A supplier's online status in the round: {count of sign-ins, last sign-in time}, or {"0", null}
     * when offline. The round's statuses are read from the quote bills once and then cached.
     */
    @SuppressWarnings("unchecked")
    public static String[] getSupplierOnlineStatus(PdsVieContext context) {
        Map<Long, String[]> statuses = (Map<Long, String[]>) CACHE.computeIfAbsent(getSupplierVieOnlineKey(context), key -> {
            Map<Long, String[]> map = new HashMap<>();
            QFilter filter = new QFilter("project", "=", context.getProjectId()).and("turns", "=", context.getTurns());
            for (DynamicObject row : QueryServiceHelper.query("tnd_quotebill", "supplier.id,onlinecount,signintime", filter.toArray())) {
                if (row.getInt("onlinecount") > 0) {
                    map.put(row.getLong("supplier.id"), new String[] {row.getString("onlinecount"),
                        DateUtil.date2str(row.getDate("signintime"), "yyyy-MM-dd HH:mm:ss")});
                }
            }
            return map;
        });
        return statuses.getOrDefault(context.getSupplierId(), new String[] {"0", null});
    }
}
