package kd.bos.form;

/**
 * Stand-in for the host platform's IFormView (kd.bos API): a view that shows messages and tips.
 */
public interface IFormView {

    void showMessage(String message);

    void showTipNotification(String message);

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);
}
