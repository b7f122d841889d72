// Stand-in for the host platform's form view.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getEntityId();

    String getPageId();

    IFormView getParentView();

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showForm(FormShowParameter parameter);

    void updateView();
}
