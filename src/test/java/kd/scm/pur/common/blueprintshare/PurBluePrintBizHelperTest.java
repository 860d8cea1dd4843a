/*
 * Checks how PurBluePrintBizHelper keeps the sort key and the islatestversion flag of
 * pur_blueprint_share records, on an in-memory store emptied before each test. Records are saved
 * for one organisation and material; a test then calls setGroupSort,
 * refreshVersionAfterDeleteAndUnAudit or isLatestVersion and reloads the records to read what the
 * helper stored. Status "C" stands for an audited record and "A" for an unaudited one, as the
 * expectations show. VersionComparator is checked on its own with mixed version strings.
 */
package kd.scm.pur.common.blueprintshare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.MemoryStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pur.common.blueprintshare.support.VersionComparator;

class PurBluePrintBizHelperTest {
    private static final long ORG = 7L;
    private static final long MATERIEL = 300L;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
    }

    /**
     * Saves one record of the given material under ORG and returns the saved copy, whose primary
     * key the reload and filters use.
     */
    private static DynamicObject save(long materiel, String version, String status, boolean latest, Date modifyTime) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("pur_blueprint_share");
        record.set("materiel", materiel);
        record.set("createorg", ORG);
        record.set("version", version);
        record.set("status", status);
        record.set("islatestversion", latest);
        record.set("modifytime", modifyTime);
        return SaveServiceHelper.save(new DynamicObject[]{record})[0];
    }

    /**
     * Loads only sort and islatestversion again by primary key, so assertions read what the helper
     * stored rather than the objects held in the test.
     */
    private static DynamicObject reload(DynamicObject record) {
        return BusinessDataServiceHelper.loadSingle("pur_blueprint_share", "sort,islatestversion",
                new QFilter[]{new QFilter("id", "=", record.getPkValue())});
    }

    @Test
    void setGroupSortRewritesKeysAndClearsOlderAuditedFlags() {
        Date modifyTime = new Date(1700000000000L);
        DynamicObject v1 = save(MATERIEL, "V1", "C", true, modifyTime);
        DynamicObject v2 = save(MATERIEL, "V2", "C", true, modifyTime);
        DynamicObject v3 = save(MATERIEL, "V3", "A", true, modifyTime);

        // Only v2 is passed, yet the whole group of the material is reworked: v1 loses its flag
        // because the newer audited v2 keeps it, while the unaudited v3 keeps its own.
        PurBluePrintBizHelper.setGroupSort(new DynamicObject[]{v2});

        assertFalse(reload(v1).getBoolean("islatestversion"));
        assertTrue(reload(v2).getBoolean("islatestversion"));
        assertTrue(reload(v3).getBoolean("islatestversion"));
        // The sort key is modifytime in milliseconds, then 1 for audited or 0 for unaudited, then
        // the version: 1700000000000 + "_1_" + "V1".
        assertEquals("1700000000000_1_V1", reload(v1).getString("sort"));
        assertEquals("1700000000000_1_V2", reload(v2).getString("sort"));
        assertEquals("1700000000000_0_V3", reload(v3).getString("sort"));
    }

    @Test
    void setGroupSortFlagsHighestAuditedVersionWhenGroupHasNoFlag() {
        DynamicObject v2 = save(MATERIEL, "V2", "C", false, null);
        DynamicObject v10 = save(MATERIEL, "V10", "C", false, null);

        // No record is flagged, so the helper flags the highest audited version by number; V10
        // wins although "V10" is lower than "V2" as text.
        PurBluePrintBizHelper.setGroupSort(new DynamicObject[]{v2});

        assertFalse(reload(v2).getBoolean("islatestversion"));
        assertTrue(reload(v10).getBoolean("islatestversion"));
    }

    @Test
    void refreshFlagsHighestAuditedVersionOfEachGroupOnce() {
        DynamicObject deletedUnflagged = save(MATERIEL, "V8", "C", false, null);
        save(MATERIEL, "V9", "C", false, null);
        save(MATERIEL, "V10", "C", false, null);
        save(MATERIEL, "V11", "A", false, null);
        DynamicObject deleted = save(MATERIEL, "V12", "C", true, null);
        // V8 and V12 are removed from the store but still passed in, as after a delete; V12 held
        // the flag, so the group has no flagged record left.
        MemoryStore.remove("pur_blueprint_share", new QFilter[]{new QFilter("id", "in",
                Arrays.asList(deletedUnflagged.getPkValue(), deleted.getPkValue()))});
        // Material 400 has only an unaudited record, so it gives no update.
        DynamicObject unaudited = save(400L, "V1", "A", true, null);

        // The unflagged record of the group comes first and must not stand for the whole group.
        List<DynamicObject> updates = PurBluePrintBizHelper.refreshVersionAfterDeleteAndUnAudit(
                new DynamicObject[]{deletedUnflagged, deleted, deleted, unaudited});

        // Duplicate and same-group inputs give one pass per group: V9 comes back unflagged and
        // V10, the highest remaining audited version, flagged; the unaudited V11 and material 400
        // give nothing.
        assertEquals(Arrays.asList("V9", "V10"), updates.stream().map(o -> o.getString("version")).collect(Collectors.toList()));
        assertFalse(updates.get(0).getBoolean("islatestversion"));
        assertTrue(updates.get(1).getBoolean("islatestversion"));
    }

    @Test
    void isLatestVersionComparesWithTheFlaggedVersion() {
        save(MATERIEL, "V9", "C", true, null);

        // Against the flagged V9, V10 counts as latest and V8 does not; the empty version is
        // lowest, and a material with no records accepts any version.
        assertTrue(PurBluePrintBizHelper.isLatestVersion("V10", ORG, MATERIEL));
        assertFalse(PurBluePrintBizHelper.isLatestVersion("V8", ORG, MATERIEL));
        assertFalse(PurBluePrintBizHelper.isLatestVersion("", ORG, MATERIEL));
        assertTrue(PurBluePrintBizHelper.isLatestVersion("V1", ORG, 999L));
    }

    @Test
    void versionComparatorOrdersByNumbersWithEmptyLowest() {
        List<String> versions = new ArrayList<>(Arrays.asList("V10", "V1.10", "", "V2", "V1.2", "V1"));

        versions.sort(new VersionComparator());

        // Numbers are compared part by part as numbers, so V1.10 follows V1.2, and the empty
        // string comes first.
        assertEquals(Arrays.asList("", "V1", "V1.2", "V1.10", "V2", "V10"), versions);
    }
}
