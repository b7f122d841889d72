// Stand-in for the host platform's configuration of a form: the entity it shows.
package kd.bos.form;

public class FormConfig {

    private final String entityTypeId;

    public FormConfig(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }
}
