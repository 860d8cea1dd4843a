package kd.scm.pur.common.blueprintshare.po;

/**
 * Mutable holder for a document id, material number, document name and an int index, with getters
 * and setters only. The index starts at 0 and the other fields at null until set.
 */
public class DocumentSaveMessage {
    private String id;
    private String materielNumber;
    private String documentName;
    private int index;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getMaterielNumber() {
        return materielNumber;
    }
    public void setMaterielNumber(String materielNumber) {
        this.materielNumber = materielNumber;
    }
    public String getDocumentName() {
        return documentName;
    }
    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
}
