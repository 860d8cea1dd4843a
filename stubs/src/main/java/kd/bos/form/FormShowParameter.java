/*
 * Form id, caption and callback are stored without getters, and each instance gets a random UUID
 * page id.
 */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the host platform's FormShowParameter (kd.bos API), in its plainest form.
 */
public class FormShowParameter {
    private String formId;
    private String caption;
    private Object closeCallBack;
    private final String pageId = UUID.randomUUID().toString();
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new HashMap<>();

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCloseCallBack(Object closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public String getPageId() {
        return pageId;
    }
}
