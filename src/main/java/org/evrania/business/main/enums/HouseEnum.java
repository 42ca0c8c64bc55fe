package org.evrania.business.main.enums;

/**
 * Russian house-type labels, one per constant; toString returns the label text.
 */
public enum HouseEnum {

    one("владение"),
    two("дом"),
    three("домовладение");


    public String spinnerEnum;

    HouseEnum(String label) {
        this.spinnerEnum = label;
    }

    @Override
    public String toString() {
        return spinnerEnum;
    }
}
