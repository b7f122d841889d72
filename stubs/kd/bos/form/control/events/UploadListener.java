// Stand-in for the host platform's listener of file uploads through a control.
package kd.bos.form.control.events;

public interface UploadListener {

    default void beforeUpload(BeforeUploadEvent evt) {
    }

    default void upload(UploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }
}
