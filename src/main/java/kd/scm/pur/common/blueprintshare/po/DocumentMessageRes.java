/*
 * Carries one document's fields as the PLM lookup returns them, with a get/set pair per property
 * and no logic, so fastjson can fill it by property name. The property names must keep the
 * spelling of the server's JSON keys, which differ from BluePrintDTO's: verNO against version,
 * remark against notes, drawNumber against drawingNo, color against colour. Renaming a property
 * here would leave it null after parsing.
 */
package kd.scm.pur.common.blueprintshare.po;

import java.util.Date;

/**
 * One document of the PLM answer to a lookup by ERP material code, parsed by fastjson.
 */
public class DocumentMessageRes {
    /**
     * The server's own id for the document, the value the tests receive when they add a document
     * to the PLM test server.
     */
    private String fileId;
    private String code;
    private String name;
    private String categoryName;
    private String creatorName;
    /**
     * Filled by fastjson from the JSON answer; a key missing from the answer leaves this and the
     * other Date null.
     */
    private Date createDate;
    private Date modifyDate;
    /**
     * Kept as text, so by plain String order "V10" sorts before "V2".
     */
    private String verNO;
    /**
     * Boxed, so a document whose answer has no size gives null rather than 0.
     */
    private Long fileSize;
    private String remark;
    private String drawNumber;
    private String specification;
    private String materialQuality;
    private String color;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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

    public String getVerNO() {
        return verNO;
    }

    public void setVerNO(String verNO) {
        this.verNO = verNO;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDrawNumber() {
        return drawNumber;
    }

    public void setDrawNumber(String drawNumber) {
        this.drawNumber = drawNumber;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getMaterialQuality() {
        return materialQuality;
    }

    public void setMaterialQuality(String materialQuality) {
        this.materialQuality = materialQuality;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
