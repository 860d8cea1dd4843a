package kd.scm.pur.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import host.Host;
import host.MemoryStore;
import host.PlmServer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * One PLM stand-in for the whole test run, since the connection values are cached, with the
 * drawings of MAT-1 (a.pdf, b.dwg) and MAT-2 (c.dwg).
 */
public final class PlmFixture {
    public static final long ORG_ID = 7L;
    public static final byte[] A_BYTES = "drawing a".getBytes(StandardCharsets.UTF_8);
    public static final byte[] B_BYTES = "drawing b".getBytes(StandardCharsets.UTF_8);
    private static final PlmServer PLM = new PlmServer("dc01", "plm", "secret");
    public static final String A_ID = PLM.addDocument("MAT-1", "a.pdf", "V3", A_BYTES);
    public static final String B_ID = PLM.addDocument("MAT-1", "b.dwg", "V3", B_BYTES);
    public static final String C_ID = PLM.addDocument("MAT-2", "c.dwg", "V1", "drawing c".getBytes(StandardCharsets.UTF_8));
    public static final int PORT;

    static {
        try {
            PORT = PLM.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private PlmFixture() {
    }

    /** An empty store, the context of the user, and the connector record with the password. */
    public static void reset(long userId, String password) {
        MemoryStore.clear();
        Host.setContext(ORG_ID, userId, "buyer");
        Host.saveConnector(PORT, "dc01", "plm", password);
    }

    /** The attachments bound to a record. */
    public static DynamicObject[] attachments(Object pk) {
        return BusinessDataServiceHelper.load(AttachmentServiceHelper.ATTACHMENT, "name,url",
                new QFilter[]{new QFilter("interid", "=", pk)});
    }
}
