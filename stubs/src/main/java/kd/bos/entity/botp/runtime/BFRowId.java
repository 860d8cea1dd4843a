package kd.bos.entity.botp.runtime;

/**
 * Stand-in for the host platform's BFRowId (kd.bos API), in its plainest form.
 */
public class BFRowId {
    private Long entryId;

    public Long getEntryId() {
        return entryId;
    }
}
