package host;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * Stand-in for the host platform's client view: prints what it is asked to show and keeps the last
 * message and tip.
 */
public class HostFormView implements IFormView {
    private String message;
    private String tip;

    @Override
    public void showMessage(String message) {
        this.message = message;
        System.out.println(message);
    }

    @Override
    public void showTipNotification(String message) {
        this.tip = message;
        System.out.println(message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    public String getMessage() {
        return message;
    }

    public String getTip() {
        return tip;
    }
}
