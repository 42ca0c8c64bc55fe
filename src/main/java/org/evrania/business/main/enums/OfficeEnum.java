package org.evrania.business.main.enums;

/**
 * Russian room-type labels, one per constant; toString returns the label text.
 */
public enum OfficeEnum {

    one("квартира"),
    two("комната"),
    three("офис");


    public String spinnerEnum;

    OfficeEnum(String label) {
        this.spinnerEnum = label;
    }

    @Override
    public String toString() {
        return spinnerEnum;
    }
}
