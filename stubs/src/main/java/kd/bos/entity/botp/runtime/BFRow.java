package kd.bos.entity.botp.runtime;

/**
 * Stand-in for the host platform's BFRow (kd.bos API), in its plainest form.
 */
public class BFRow {
    private final BFRowId id = new BFRowId();
    private final BFRowId sId = new BFRowId();

    public BFRowId getId() {
        return id;
    }

    public BFRowId getSId() {
        return sId;
    }
}
