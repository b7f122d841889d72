// Stand-in for the host platform's form view.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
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
    void close();


    void updateView(String key);

    void setEnable(Boolean enable, String... keys);

    void showMessage(String message);

    OperationResult invokeOperation(String operateKey);

    void sendFormAction(IFormView view);

    IPageCache getPageCache();

    void updateView(String key, int row);

    void download(String url);

    /** Opens the URL in a new browser window. */
    void openUrl(String url);

    void showSuccessNotification(String message);

    /** A success notification shown for that many milliseconds. */
    void showSuccessNotification(String message, int duration);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener callBack);

    void returnDataToParent(Object data);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener callBack);

    void showMessage(String title, String message, MessageTypes type);

    /** The open page of that id (without running its plug-ins), or null. */
    IFormView getViewNoPlugin(String pageId);

    /** The open page of that id, or null. */
    IFormView getView(String pageId);

    /** The main page that the form is opened in. */
    IFormView getMainView();

    void setFormTitle(kd.bos.dataentity.entity.LocaleString title);
}
