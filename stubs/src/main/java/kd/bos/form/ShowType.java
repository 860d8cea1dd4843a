package kd.bos.form;

/**
 * Stand-in for the host platform's ShowType (kd.bos API), in its plainest form.
 */
public enum ShowType {
    Modal
}
