/*
 * Tests the PLM drawing lookup through PurGetBlueprintSupport and the K3cloudPLMRequestService
 * beneath it. The first test runs three lookups in order, each depending on what the earlier ones
 * cached: a live query, a query with a code the server does not know, and one with a refused login
 * that only the cache can answer. The other tests cover a refused login on its own and a missing
 * connector record, which throws rather than returning empty.
 */
package kd.scm.pur.common.blueprintshare.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.Host;
import host.MemoryStore;
import kd.bos.exception.KDException;
import kd.scm.pur.common.PlmFixture;
import kd.scm.pur.common.blueprintshare.po.BluePrintDTO;
import kd.scm.pur.common.blueprintshare.support.plmservice.impl.K3cloudPLMRequestService;

class PurGetBlueprintSupportTest {

    @Test
    void looksUpDrawingsAndServesCachedCodesWithoutTheServer() {
        PlmFixture.reset(101L, "secret");
        PurGetBlueprintSupport support = new PurGetBlueprintSupport();

        // Results are keyed by material code, each list in the server's document order, so a.pdf
        // comes before b.dwg for MAT-1.
        Map<String, List<BluePrintDTO>> drawings = support.getBluePrintDTOS(new HashSet<>(Arrays.asList("MAT-1", "MAT-2")));

        assertEquals(2, drawings.get("MAT-1").size());
        BluePrintDTO first = drawings.get("MAT-1").get(0);
        assertEquals(PlmFixture.A_ID, first.getFileId());
        assertEquals("a.pdf", first.getDocumentName());
        assertEquals("V3", first.getVersion());
        assertEquals("MAT-1", first.getMaterielName());
        assertEquals(Long.valueOf(PlmFixture.A_BYTES.length), first.getFileSize());
        assertNotNull(first.getCreateDate());
        assertEquals(PlmFixture.C_ID, drawings.get("MAT-2").get(0).getFileId());

        // A code the server has no drawings for does not drop the cached ones.
        Map<String, List<BluePrintDTO>> withUnknown = support.getBluePrintDTOS(new HashSet<>(Arrays.asList("MAT-1", "MAT-9")));
        assertEquals(PlmFixture.A_ID, withUnknown.get("MAT-1").get(0).getFileId());

        // With the login refused, a cached code can only come from the cache.
        PlmFixture.reset(101L, "wrong");
        // The password is now wrong, so B_ID and a non-null create date can only come from the
        // entry cached by the first lookup.
        Map<String, List<BluePrintDTO>> cached = support.getBluePrintDTOS(Collections.singleton("MAT-1"));
        assertEquals(PlmFixture.B_ID, cached.get("MAT-1").get(1).getFileId());
        assertNotNull(cached.get("MAT-1").get(1).getCreateDate());
    }

    @Test
    void refusedLoginGivesEmptyMap() {
        PlmFixture.reset(102L, "wrong");

        // A refused login gives an empty map rather than an exception.
        assertTrue(new PurGetBlueprintSupport().getBluePrintDTOS(Collections.singleton("MAT-1")).isEmpty());
    }

    @Test
    void noConnectorRecordThrowsKDException() {
        MemoryStore.clear();
        Host.setContext(PlmFixture.ORG_ID, 103L, "buyer");

        // With no connector record in the store the request service throws KDException with this
        // message instead of contacting the server.
        KDException error = assertThrows(KDException.class,
                () -> new K3cloudPLMRequestService().getDocumentMessageRes(Collections.singleton("MAT-1")));
        assertEquals("无有效集成云连接器数据，无法执行集成云请求。", error.getMessage());
    }
}
