/*
 * Contract for running a search with a query string plus an integer tag chosen by the caller.
 */
package org.evrania.business.main.callbacks;

public interface SearchCallback {
    void search(String searchString, int tag);
}
