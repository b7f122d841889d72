// Stand-in for the host platform's context of the current request: the signed-in user and the tenant.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /** The host's part: the user who signs in (the data file's "$user"). */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userField("name");
    }

    /** The kinds of the current user (usertype of its bos_user row: "1" staff, "3" supplier, comma-separated), or null. */
    public String getUserType() {
        return userField("usertype");
    }

    /** A field of the current user's bos_user row, or null where the store holds no such user. */
    private String userField(String field) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> users = kd.bos.standin.Store.select("bos_user",
                new kd.bos.orm.query.QFilter("id", "=", currUserId).toArray());
        return users.isEmpty() ? null : users.get(0).getString(field);
    }

    private long orgId;

    /** The organisation the user works in (the data file's "$org"). */
    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return "standin";
    }

    public String getTenantId() {
        return "standin";
    }

    /** The browser of the request: the stand-in has none. */
    public String getUserAgent() {
        return "standin";
    }
}
