// Replacement of the sourcing platform module's context of a "my task" request.
package kd.scm.pds.common.mytask;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.form.IFormView;

public class SrcMyTaskContext {

    private IFormView currView;
    private long projectId;
    private String compkey;
    private Set<Long> selectIds = new LinkedHashSet<>();
    private Set<Long> handleIds = new LinkedHashSet<>();
    private boolean verifyOk;
    private String verifyMessage;
    private String handleMessage;

    public IFormView getCurrView() {
        return currView;
    }

    public void setCurrView(IFormView currView) {
        this.currView = currView;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getCompkey() {
        return compkey;
    }

    public void setCompkey(String compkey) {
        this.compkey = compkey;
    }

    /** The tasks (src_mytask ids) the user selected. */
    public Set<Long> getSelectIds() {
        return selectIds;
    }

    public void setSelectIds(Set<Long> selectIds) {
        this.selectIds = selectIds;
    }

    /** The tasks a check passed for, to be handled. */
    public Set<Long> getHandleIds() {
        return handleIds;
    }

    public void setHandleIds(Set<Long> handleIds) {
        this.handleIds = handleIds;
    }

    public boolean isVerifyOk() {
        return verifyOk;
    }

    public void setVerifyOk(boolean verifyOk) {
        this.verifyOk = verifyOk;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public String getHandleMessage() {
        return handleMessage;
    }

    public void setHandleMessage(String handleMessage) {
        this.handleMessage = handleMessage;
    }
}
