// Stand-in for the host platform's step of a wizard control: title, description and status.
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class StepsOption {

    private LocaleString title;
    private LocaleString description;
    private String status;

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return title + (description == null || description.toString().isEmpty() ? "" : " " + description) + "(" + status + ")";
    }
}
