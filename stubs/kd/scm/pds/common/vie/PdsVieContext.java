// Replacement of the sourcing platform module's bidding context: what a bidding action works on and
// what it reports back.
package kd.scm.pds.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class PdsVieContext {

    private IFormView view;
    private long projectId;
    private DynamicObject vieBillObj;
    private String bidStatus;
    private String turns;
    private String vieturns;
    /** The bidding time of the round, in seconds. */
    private int bidtimes;
    private String handleType;
    private String opinion;
    /** The minutes a round is extended by. */
    private int delayTimes;
    private long supplierId;
    private String message;
    private boolean succed = true;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public DynamicObject getVieBillObj() {
        return vieBillObj;
    }

    public void setVieBillObj(DynamicObject vieBillObj) {
        this.vieBillObj = vieBillObj;
    }

    public String getBidStatus() {
        return bidStatus;
    }

    public void setBidStatus(String bidStatus) {
        this.bidStatus = bidStatus;
    }

    public String getTurns() {
        return turns;
    }

    public void setTurns(String turns) {
        this.turns = turns;
    }

    public String getVieturns() {
        return vieturns;
    }

    public void setVieturns(String vieturns) {
        this.vieturns = vieturns;
    }

    public int getBidtimes() {
        return bidtimes;
    }

    public void setBidtimes(int bidtimes) {
        this.bidtimes = bidtimes;
    }

    public String getHandleType() {
        return handleType;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public int getDelayTimes() {
        return delayTimes;
    }

    public void setDelayTimes(int delayTimes) {
        this.delayTimes = delayTimes;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }
}
