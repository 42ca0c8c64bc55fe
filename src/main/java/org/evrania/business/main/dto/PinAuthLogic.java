/*
 * Collects PIN characters one at a time. Once the configured length is reached, the subclass's
 * pinIsValid judges the entry, and the buffer then starts over empty.
 */
package org.evrania.business.main.dto;

public abstract class PinAuthLogic {
    public int getEnteredCount() {
        return valuesEntered.length();
    }

    public enum PushResult {
        ACCEPTED,
        TIMEOUT,
        OK
    }

    int maxValuesEntered;
    String valuesEntered = "";

    public PinAuthLogic(int maxValuesEntered) {
        this.maxValuesEntered = maxValuesEntered;
    }

    /**
     * With a maximum of 4, entering 1, 2 and 3 returns OK each time. Entering 4 then calls
     * pinIsValid("1234") and returns ACCEPTED or TIMEOUT. The finally block empties the buffer
     * even if pinIsValid throws.
     */
    public PushResult enter(char value) {
        valuesEntered += value;
        if (valuesEntered.length() == maxValuesEntered) {
            try {
                return pinIsValid(valuesEntered) ? PushResult.ACCEPTED : PushResult.TIMEOUT;
            } finally {
                valuesEntered = "";
            }
        }
        return PushResult.OK;
    }

    public PushResult clear() {
       valuesEntered = "";
        return PushResult.OK;
    }

    protected abstract boolean pinIsValid(String pin);
}
