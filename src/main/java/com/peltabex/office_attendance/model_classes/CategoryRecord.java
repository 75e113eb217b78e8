/*
 * Carries one category row as nineteen strings set once in the constructor. Six of them have
 * getters and none has a setter.
 */
package com.peltabex.office_attendance.model_classes;

public class CategoryRecord {
    String code;
    String label;
    String subCode;
    String parentCode;
    String sortOrder;

    /**
     * Second block of descriptive fields. Like the first block they are package-private, so code
     * outside this package sees them only through the getters below.
     */
    String category;
    String unit;
    String rate;
    String remarks;
    String status;
    String createdBy;
    String updatedAt;
    String flag;
    String type;
    String group;
    String region;
    String zone;
    String notes;
    String extra;

    /**
     * Parameter order differs from the field declarations: type_ comes before group_ and flag_,
     * while the fields declare flag before type and group. Callers match by position only, so
     * swapping two adjacent string arguments compiles and stores values in the wrong fields.
     */
    public CategoryRecord(
            String code_,
            String label_,
            String subCode_,
            String parentCode_,
            String sortOrder_,
            String category_,
            String unit_,
            String rate_,
            String remarks_,
            String status_,
            String createdBy_,
            String updatedAt_,
            String type_,
            String group_,
            String flag_,
            String region_,
            String zone_,
            String notes_,
           String extra_

    ){
        code=code_;
        label=label_;
        subCode=subCode_;
        parentCode=parentCode_;
        sortOrder=sortOrder_;
        category=category_;
        unit=unit_;
        rate=rate_;
        remarks=remarks_;
        status=status_;
        createdBy=createdBy_;
        updatedAt=updatedAt_;
        type=type_;
        group=group_;
        flag=flag_;
        region=region_;
        zone=zone_;
        notes=notes_;
        extra=extra_;
    }

    /**
     * Getters exist only for code, label, category, status, updatedAt and remarks; the other
     * fields are reachable only from this package.
     */
    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getCategory() {
        return category;
    }

    public String getStatus() {
        return status;
    }


    public String getUpdatedAt() {
        return updatedAt;
    }


    public String getRemarks() {
        return remarks;
    }
}
