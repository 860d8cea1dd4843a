package kd.bos.schedule.form.event;

/**
 * Stand-in for the host platform's ItemClickEventArgs (kd.bos API), in its plainest form.
 */
public class ItemClickEventArgs {
}
