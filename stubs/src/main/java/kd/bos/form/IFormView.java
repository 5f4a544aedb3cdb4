// Stand-in for the host platform: an open form as seen by plug-in code.
package kd.bos.form;

import kd.bos.form.control.Control;

/**
 * Only part of the platform interface, which also offers getModel and close.
 */
public interface IFormView {

    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    void cacheFormShowParameter();

    IPageCache getPageCache();

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    <T extends Control> T getControl(String key);

    void updateView(String key);

    void showForm(FormShowParameter parameter);

    void openUrl(String url);

    void showMessage(String message);

    void showTipNotification(String message);

    void showTipNotification(String message, int duration);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);
}
