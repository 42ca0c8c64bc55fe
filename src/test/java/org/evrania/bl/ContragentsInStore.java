package org.evrania.bl;

import org.evrania.ui.connectivitylayer.Types;

import java.util.ArrayList;
import java.util.List;

/** Reads the signed-in firm's contragents from the BL stand-in's store, for tests' assertions. */
public final class ContragentsInStore {

    private ContragentsInStore() {
    }

    public static List<Types.ContractorInfo> all() {
        List<Types.ContractorInfo> list = new ArrayList<>();
        for (Types.ContractorInfo.Builder contractor : BusinessLogic.get().store().firm().contractors) {
            list.add(contractor.build());
        }
        return list;
    }

    /** The contragent with this name, or null. */
    public static Types.ContractorInfo named(String name) {
        for (Types.ContractorInfo contractor : all()) {
            if (contractor.getName().equals(name)) {
                return contractor;
            }
        }
        return null;
    }
}
