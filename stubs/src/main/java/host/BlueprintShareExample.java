package host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.scm.pur.common.blueprintshare.po.BluePrintDTO;
import kd.scm.pur.common.blueprintshare.support.PurGetBlueprintSupport;
import kd.scm.pur.common.blueprintshare.task.SaveBluePrintTask;
import kd.scm.pur.common.blueprintshare.task.SaveBluePrintTaskClick;

/**
 * The start: does the host's part and no more. It starts the PLM stand-in on loopback with the
 * drawings of two materials, sets the context and the connector record, looks up the drawings,
 * runs the "get" task on them, clicks the task's notice and prints the message, the saved records
 * and their attachments.
 */
public class BlueprintShareExample {

    public static void main(String[] args) throws Exception {
        PlmServer plm = new PlmServer("dc01", "plm", "secret");
        plm.addDocument("MAT-1", "housing.dwg", "V2", "housing drawing".getBytes(StandardCharsets.UTF_8));
        plm.addDocument("MAT-1", "housing.pdf", "V2", "housing print".getBytes(StandardCharsets.UTF_8));
        plm.addDocument("MAT-2", "shaft.dwg", "V1", "shaft drawing".getBytes(StandardCharsets.UTF_8));
        int port = plm.start();
        try {
            Host.setContext(1L, 2L, "buyer");
            Host.saveConnector(port, "dc01", "plm", "secret");

            Map<String, List<BluePrintDTO>> drawings = new PurGetBlueprintSupport().getBluePrintDTOS(new HashSet<>(Arrays.asList("MAT-1", "MAT-2")));
            List<Map<String, Object>> rows = new ArrayList<>();
            long materielId = 1000L;
            for (Map.Entry<String, List<BluePrintDTO>> entry : drawings.entrySet()) {
                Map<String, Object> materiel = new HashMap<>();
                materiel.put("id", ++materielId);
                materiel.put("name", Collections.singletonMap("zh_CN", entry.getKey()));
                Map<String, Object> row = new HashMap<>();
                row.put("materiel", materiel);
                row.put("version", entry.getValue().get(0).getVersion());
                row.put("documentname", entry.getValue().stream().map(BluePrintDTO::getDocumentName).collect(Collectors.joining(" , ")));
                row.put("documentids", entry.getValue().stream().map(BluePrintDTO::getFileId).collect(Collectors.joining(" , ")));
                rows.add(row);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("getType", "get");
            params.put("sender", "sender_view");
            params.put("pur_get_blueprint", rows);
            String taskId = TaskRunner.submit(new SaveBluePrintTask());
            TaskRunner.run(taskId, params);

            SaveBluePrintTaskClick click = new SaveBluePrintTaskClick();
            click.setTaskId(taskId);
            click.setMainView(new HostFormView());
            click.click(new ClickEventArgs());

            for (DynamicObject record : BusinessDataServiceHelper.load("pur_blueprint_share", "id", null)) {
                System.out.println(record);
                for (DynamicObject attachment : BusinessDataServiceHelper.load(AttachmentServiceHelper.ATTACHMENT, "name,url",
                        new QFilter[]{new QFilter("interid", "=", record.getPkValue())})) {
                    System.out.println("  attachment " + attachment.getString("name") + " -> " + attachment.getString("url"));
                }
            }
        } finally {
            plm.stop();
        }
    }
}
