/*
 * Holds one drawing row for a material as plain get/set pairs with no logic and no checks, so
 * every field may be null. The get-blueprint lookup returns these grouped by material code, as the
 * tests' Map<String, List<BluePrintDTO>> results show, one entry per PLM document in the order the
 * server lists them.
 */
package kd.scm.pur.common.blueprintshare.po;

import java.util.Date;

/**
 * One drawing of a material as the get-blueprint list shows it. Written to the "scm" app cache
 * as JSON and read back, so every property has a getter.
 */
public class BluePrintDTO {
    /**
     * The server's id for the document, the same value the tests add to the PLM server and later
     * hand to the attachment binding to download the file; it must reach this field unchanged.
     */
    private String fileId;
    /**
     * Despite the name, the tests read the material code here ("MAT-1"), not a material name.
     */
    private String materielName;
    private String documentNumber;
    private String documentName;
    private String bizType;
    private String creatorName;
    /**
     * Must survive the JSON cache round trip: the tests read a non-null createDate from an entry
     * that could only have come from the cache.
     */
    private Date createDate;
    private Date modifyDate;
    /**
     * Plain text, so ordering by it needs VersionComparator; by String order "V10" would sort
     * before "V2".
     */
    private String version;
    /**
     * Boxed so a missing size stays null rather than 0; for a stored drawing it equals the byte
     * length of its file, e.g. 9 for "drawing a".
     */
    private Long fileSize;
    private String notes;
    private String drawingNo;
    private String specifications;
    private String materialQuality;
    private String colour;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getMaterielName() {
        return materielName;
    }

    public void setMaterielName(String materielName) {
        this.materielName = materielName;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDrawingNo() {
        return drawingNo;
    }

    public void setDrawingNo(String drawingNo) {
        this.drawingNo = drawingNo;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getMaterialQuality() {
        return materialQuality;
    }

    public void setMaterialQuality(String materialQuality) {
        this.materialQuality = materialQuality;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }
}
