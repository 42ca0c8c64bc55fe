/*
 * Lazily creates one shared RealmHelper on the first getRealInstance call and returns that same
 * instance afterwards.
 */
package org.evrania.business.main.models.data_base;

public class RealmHelper<T, C extends Class> {

    private static RealmHelper realmHelper;
    public static final int USER_INFO_INDEX = 0;

    public static RealmHelper getRealInstance(){
        if(realmHelper == null)
            realmHelper = new RealmHelper();
        return realmHelper;
    }
}
