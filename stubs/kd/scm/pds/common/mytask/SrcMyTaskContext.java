// Replacement of the sourcing platform module's context of a "my task" request.
package kd.scm.pds.common.mytask;

import kd.bos.form.IFormView;

public class SrcMyTaskContext {

    private IFormView currView;
    private long projectId;
    private String compkey;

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
}
