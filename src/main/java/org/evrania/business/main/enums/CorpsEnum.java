/*
 * Russian building-part labels, one per constant; toString gives the label instead of the constant
 * name.
 */
package org.evrania.business.main.enums;

public enum CorpsEnum {

    one("корпус"),
    two("строение"),
    three("сооружение"),
    four("литер");


    public String spinnerEnum;

    CorpsEnum(String label) {
        this.spinnerEnum = label;
    }

    @Override
    public String toString() {
        return spinnerEnum;
    }
}
