/*
 * Contract with one no-argument method asking the implementer to refresh its data.
 */
package org.evrania.business.main.callbacks;

public interface UpdateDataFromBank {
     void updateData();
}
