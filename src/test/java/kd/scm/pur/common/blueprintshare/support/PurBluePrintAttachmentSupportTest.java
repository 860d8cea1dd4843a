/*
 * Drives PurBluePrintAttachmentSupport.getAttachmentAndBind against the PLM test server: each test
 * resets the store and connector, passes comma-separated names and document ids for one record,
 * then loads the attachments bound to it. The tests also check that the PLM warehouse URL is saved
 * in pur_plmpath under billno K3_WAREHOUSE_PATH, that a stored URL which fails is queried again
 * and replaced, that download temp files are removed, and that one failing id does not keep the
 * others from binding.
 */
package kd.scm.pur.common.blueprintshare.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pur.common.PlmFixture;

class PurBluePrintAttachmentSupportTest {
    private final PurBluePrintAttachmentSupport support = new PurBluePrintAttachmentSupport();

    @BeforeEach
    void setUp() {
        PlmFixture.reset(201L, "secret");
    }

    /**
     * Reads the warehouse URL the support saved, the base it downloads documents from.
     */
    static String storedPath() {
        return BusinessDataServiceHelper.loadSingle("pur_plmpath", "path",
                new QFilter[]{new QFilter("billno", "=", "K3_WAREHOUSE_PATH")}).getString("path");
    }

    /** The download temp files in the system temp folder. */
    static Set<Path> tempFiles() throws IOException {
        // Try-with-resources closes the directory stream that Files.list opens.
        try (Stream<Path> files = Files.list(Paths.get(System.getProperty("java.io.tmpdir")))) {
            return files.filter(f -> f.getFileName().toString().startsWith("tempfile_")).collect(Collectors.toSet());
        }
    }

    @Test
    void bindsDownloadedDocumentsAsAttachments() throws Exception {
        Set<Path> before = tempFiles();

        // Spaces around the commas are part of the input, so each name and id has to be trimmed;
        // names pair with ids by position.
        support.getAttachmentAndBind(11L, "a.pdf , b.dwg", PlmFixture.A_ID + " , " + PlmFixture.B_ID);

        // Equal sets before and after show every tempfile_ download was deleted again.
        assertEquals(before, tempFiles());

        DynamicObject[] bound = PlmFixture.attachments(11L);
        assertEquals(2, bound.length);
        assertEquals("a.pdf", bound[0].getString("name"));
        assertEquals("pur_blueprint_share", bound[0].getString("formid"));
        assertEquals("attachmentpanelap", bound[0].getString("attachkey"));
        // The url field holds a local file path here, whose content must equal the bytes the
        // server holds for A_ID.
        assertArrayEquals(PlmFixture.A_BYTES, Files.readAllBytes(Paths.get(bound[0].getString("url"))));
        assertEquals("b.dwg", bound[1].getString("name"));
        assertArrayEquals(PlmFixture.B_BYTES, Files.readAllBytes(Paths.get(bound[1].getString("url"))));
        assertEquals("http://localhost:" + PlmFixture.PORT + "/PLMWarehouse", storedPath());
    }

    @Test
    void stalePathIsQueriedAgainAndStored() throws Exception {
        DynamicObject path = BusinessDataServiceHelper.newDynamicObject("pur_plmpath");
        path.set("billno", "K3_WAREHOUSE_PATH");
        // A URL the server does not serve: the download fails there, so the support must query the
        // path again and overwrite this record.
        path.set("path", "http://localhost:" + PlmFixture.PORT + "/stale");
        SaveServiceHelper.save(new DynamicObject[]{path});

        support.getAttachmentAndBind(12L, "b.dwg", PlmFixture.B_ID);

        assertEquals(1, PlmFixture.attachments(12L).length);
        assertEquals("http://localhost:" + PlmFixture.PORT + "/PLMWarehouse", storedPath());
    }

    @Test
    void unknownDocumentThrowsAfterTheOtherStillBinds() {
        // The unknown id comes first; b.dwg is still bound, and the 404 is raised only after the
        // other document was handled.
        Exception error = assertThrows(Exception.class,
                () -> support.getAttachmentAndBind(13L, "x.pdf , b.dwg", "no-such-id , " + PlmFixture.B_ID));

        DynamicObject[] bound = PlmFixture.attachments(13L);
        assertEquals(1, bound.length);
        assertEquals("b.dwg", bound[0].getString("name"));
        assertEquals("Failed to download file: HTTP error code: 404", error.getMessage());
    }
}
