/*
 * Lazily created shared holder, reached through Get(), that owns a CampaignDetailsData built in
 * its constructor.
 */
package org.evrania.ui.data;

public class AppFacade {

    private static AppFacade facade;
    public CampaignDetailsData CampaignDetailsData;
    public AppFacade() {
        CampaignDetailsData = new CampaignDetailsData();
    }

    public static AppFacade Get() {
        if (facade == null) {
            facade = new AppFacade();
        }
        return facade;
    }

}
