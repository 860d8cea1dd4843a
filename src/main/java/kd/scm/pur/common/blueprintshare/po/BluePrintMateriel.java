/*
 * Plain holder pairing a record id with a material number and material id. It has getters and
 * setters, and its only constructor takes all three values.
 */
package kd.scm.pur.common.blueprintshare.po;

public class BluePrintMateriel {
    private Long id;
    private String materielNumber;
    private Long materielId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMaterielNumber() {
        return materielNumber;
    }

    public void setMaterielNumber(String materielNumber) {
        this.materielNumber = materielNumber;
    }

    public Long getMaterielId() {
        return materielId;
    }

    public void setMaterielId(Long materielId) {
        this.materielId = materielId;
    }

    public BluePrintMateriel(Long id, String materielNumber, Long materielId) {
        this.id = id;
        this.materielNumber = materielNumber;
        this.materielId = materielId;
    }
}
