/*
 * Runs SaveBluePrintTask through the test task runner with rows shaped like the get-blueprint
 * list, then checks the pur_blueprint_share records, their attachments and the task result, and
 * reads that result through SaveBluePrintTaskClick. getType "get" creates records, while "update"
 * rewrites the record named by each row's sourceid and rebinds its documents. Before the task
 * finishes the click shows a wait tip and keeps the task; afterwards it shows the collected
 * messages and asks to clear it. Binding errors do not stop the task and reach the click message.
 */
package kd.scm.pur.common.blueprintshare.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.HostFormView;
import host.TaskRunner;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pur.common.PlmFixture;

class SaveBluePrintTaskTest {
    private static final long USER_ID = 401L;

    @BeforeEach
    void setUp() {
        PlmFixture.reset(USER_ID, "secret");
    }

    /**
     * Builds one row: materiel carries an id and a localised name map whose zh_CN value is the
     * material code; documentname and documentids are comma-separated lists paired by position.
     */
    private static Map<String, Object> row(long materielId, String code, String version, String names, String ids) {
        Map<String, Object> materiel = new HashMap<>();
        materiel.put("id", materielId);
        materiel.put("name", Collections.singletonMap("zh_CN", code));
        Map<String, Object> row = new HashMap<>();
        row.put("materiel", materiel);
        row.put("version", version);
        row.put("documentname", names);
        row.put("documentids", ids);
        return row;
    }

    /**
     * Submits and runs a task with the parameters it reads; group is copied onto created records,
     * as the get test shows.
     */
    private static String run(String getType, List<Map<String, Object>> rows) {
        Map<String, Object> params = new HashMap<>();
        params.put("getType", getType);
        params.put("sender", "sender_view");
        params.put("group", "G1");
        params.put("pur_get_blueprint", rows);
        String taskId = TaskRunner.submit(new SaveBluePrintTask());
        TaskRunner.run(taskId, params);
        return taskId;
    }

    /**
     * Feeds the task id and a fresh view to the click handler; the returned view holds the tip or
     * message it showed.
     */
    private static HostFormView click(String taskId, ClickEventArgs args) {
        SaveBluePrintTaskClick click = new SaveBluePrintTaskClick();
        HostFormView view = new HostFormView();
        click.setTaskId(taskId);
        click.setMainView(view);
        click.click(args);
        return view;
    }

    @Test
    void getCreatesRecordsAndBindsTheirDocuments() {
        String taskId = run("get", Arrays.asList(
                row(1001L, "MAT-1", "V3", "a.pdf , b.dwg", PlmFixture.A_ID + " , " + PlmFixture.B_ID),
                row(1002L, "MAT-2", "V1", "c.dwg", null)));

        // The MAT-2 row has no document ids, so no record is made for it and only the MAT-1 record
        // exists.
        DynamicObject[] records = BusinessDataServiceHelper.load("pur_blueprint_share", "id", null);
        assertEquals(1, records.length);
        DynamicObject record = records[0];
        // A created record starts unaudited ("A"), with source type "B" and the latest-version
        // flag set, owned by the context's org and user.
        assertEquals("A", record.getString("status"));
        assertEquals("B", record.getString("sourcetype"));
        assertTrue(record.getBoolean("islatestversion"));
        assertEquals(1001L, record.getLong("materiel.id"));
        assertEquals(PlmFixture.ORG_ID, record.getLong("createorg.id"));
        assertEquals(USER_ID, record.getLong("creator"));
        assertEquals("G1", record.getString("group"));
        assertEquals(2, PlmFixture.attachments(record.getPkValue()).length);
        // The task result is a JSON object whose keys are the messages; success gives one key with
        // an empty value.
        assertEquals("{\"执行操作成功\":\"\"}", TaskRunner.query(taskId).getData());
    }

    /** An audited V1 record of the material with one attachment, old.pdf. */
    private static DynamicObject saveAuditedWithFile(long materielId) {
        DynamicObject old = BusinessDataServiceHelper.newDynamicObject("pur_blueprint_share");
        old.set("version", "V1");
        old.set("status", "C");
        old.set("auditor", USER_ID);
        old.set("materiel", materielId);
        SaveServiceHelper.save(new DynamicObject[]{old});
        Map<String, Object> oldFile = new HashMap<>();
        oldFile.put("name", "old.pdf");
        AttachmentServiceHelper.upload("pur_blueprint_share", old.getPkValue(), "attachmentpanelap", Collections.singletonList(oldFile));
        return old;
    }

    @Test
    void updateRewritesRecordsAndRebindsTheirDocuments() {
        DynamicObject old = saveAuditedWithFile(1001L);
        Map<String, Object> update = row(1001L, "MAT-1", "V3", "b.dwg", PlmFixture.B_ID);
        update.put("sourceid", old.getPkValue());
        DynamicObject kept = saveAuditedWithFile(1002L);
        Map<String, Object> noDocuments = row(1002L, "MAT-2", "V1", "c.dwg", "");
        noDocuments.put("sourceid", kept.getPkValue());
        // noSource has no sourceid and noDocuments an empty id string; neither changes a record,
        // and putting them first shows skipping them does not stop the update row.
        Map<String, Object> noSource = row(1003L, "MAT-3", "V1", "c.dwg", PlmFixture.C_ID);

        String taskId = run("update", Arrays.asList(noSource, noDocuments, update));

        DynamicObject record = BusinessDataServiceHelper.loadSingle("pur_blueprint_share", "id",
                new QFilter[]{new QFilter("id", "=", old.getPkValue())});
        assertEquals("V3", record.getString("version"));
        assertEquals("A", record.getString("status"));
        // Rewriting a record resets it to unaudited and clears the auditor, so it must be audited
        // again.
        assertNull(record.get("auditor"));
        assertEquals(PlmFixture.B_ID, record.getString("documentids"));
        DynamicObject[] bound = PlmFixture.attachments(old.getPkValue());
        // old.pdf is gone: an update replaces the record's attachments instead of adding to them.
        assertEquals(1, bound.length);
        assertEquals("b.dwg", bound[0].getString("name"));
        // A skipped row keeps its record's attachments.
        assertEquals("old.pdf", PlmFixture.attachments(kept.getPkValue())[0].getString("name"));
        assertEquals("{\"执行操作成功\":\"\"}", TaskRunner.query(taskId).getData());
    }

    @Test
    void clickShowsTipWhileRunningThenTheResult() {
        String taskId = TaskRunner.submit(new SaveBluePrintTask());
        ClickEventArgs early = new ClickEventArgs();
        // Before the task has run, a click only shows a wait tip and keeps the task so a later
        // click can read its result.
        assertEquals("正在执行任务，请稍等。", click(taskId, early).getTip());
        assertFalse(early.isClearTask());

        Map<String, Object> params = new HashMap<>();
        params.put("getType", "get");
        params.put("pur_get_blueprint", Collections.singletonList(row(1001L, "MAT-1", "V3", "b.dwg", PlmFixture.B_ID)));
        TaskRunner.run(taskId, params);
        ClickEventArgs done = new ClickEventArgs();
        assertEquals("执行操作成功\n", click(taskId, done).getMessage());
        // Once the result has been shown, the click asks for the task to be cleared.
        assertTrue(done.isClearTask());
    }

    @Test
    void failedBindingReachesTheClickMessage() {
        String taskId = run("get", Collections.singletonList(row(1001L, "MAT-1", "V3", "", PlmFixture.B_ID)));

        // An empty names string with a document id fails the binding; the message names the
        // material code and the exception message, which is null here.
        assertEquals("附件绑定，物料：MAT-1： 失败: null。\n", click(taskId, new ClickEventArgs()).getMessage());
    }
}
