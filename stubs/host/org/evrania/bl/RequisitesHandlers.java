/*
 * Business-logic stand-in: the signed-in firm's requisites, the address directory (cities,
 * streets, post indexes) and sharing the requisites by e-mail (see BusinessLogic).
 */
package org.evrania.bl;

import org.evrania.ui.connectivitylayer.Types;

import java.util.List;

final class RequisitesHandlers {

    private RequisitesHandlers() {
    }

    static void register(BusinessLogic bl) {
        bl.on(Types.ModelGetFirmRequisites.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            return request.toBuilder().setFirmRequisitesInfo(firm.requisites).build();
        });

        // Stores the requisites as sent, for the signed-in firm and keeping its legal form. The
        // address is held by its directory codes, so the city and street take their names from
        // the directory.
        bl.on(Types.ModelSaveFirmRequisites.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.FirmRequisitesInfo sent = request.getFirmRequisitesInfo();
            if (sent.getFirmId() != firm.requisites.getFirmId()) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Фирма не найдена");
            }
            if (!sent.getInn().matches("|\\d{10}|\\d{12}") || !sent.getKpp().matches("|\\d{9}")) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND,
                        "ИНН должен содержать 10 или 12 цифр, КПП — 9 цифр");
            }
            Types.AddressInfo.Builder address = sent.getAddressInfo().toBuilder();
            String cityCode = address.getCityInfo().getCode();
            if (!cityCode.isEmpty()) {
                Types.CityInfo city = city(store, cityCode);
                if (city == null) {
                    return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Город не найден");
                }
                address.setCityInfo(city);
            }
            String streetCode = address.getStreetInfo().getCode();
            if (!streetCode.isEmpty()) {
                Types.StreetInfo street = street(store.streets.get(cityCode), streetCode);
                if (street == null) {
                    return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Улица не найдена");
                }
                address.setStreetInfo(street);
            }
            firm.requisites = sent.toBuilder().setLegalType(firm.requisites.getLegalType()).setAddressInfo(address);
            return request.toBuilder().setFirmRequisitesInfo(firm.requisites).build();
        });

        bl.on(Types.ModelGetCityList.class, (request, store) -> {
            Types.ModelGetCityList.Builder answer = request.toBuilder().clearItems();
            for (Types.CityInfo city : store.cities) {
                if (Store.matches(request.getTextFilter(), city.getFormalName(), city.getFullName())) {
                    answer.addItems(city);
                }
            }
            return answer.build();
        });

        bl.on(Types.ModelGetStreetList.class, (request, store) -> {
            List<Types.StreetInfo> streets = store.streets.get(request.getCityCode());
            if (streets == null) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Город не найден");
            }
            Types.ModelGetStreetList.Builder answer = request.toBuilder().clearItems();
            for (Types.StreetInfo street : streets) {
                if (Store.matches(request.getTextFilter(), street.getFormalName(), street.getFullName())) {
                    answer.addItems(street);
                }
            }
            return answer.build();
        });

        // The code is a city's or a street's.
        bl.on(Types.ModelGetPostIndex.class, (request, store) -> {
            String postIndex = store.postIndexes.get(request.getCode());
            if (postIndex == null) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Адрес не найден");
            }
            return request.toBuilder().setPostIndex(postIndex).build();
        });

        bl.on(Types.ModelShareFirmRequisites.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            if (request.getFirmId() != firm.requisites.getFirmId()) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Фирма не найдена");
            }
            if (request.getAddressesCount() == 0 || request.getAddresses(0).trim().isEmpty()) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Не указан адрес");
            }
            store.mails.add(request);
            return request;
        });
    }

    private static Types.CityInfo city(Store store, String code) {
        for (Types.CityInfo city : store.cities) {
            if (city.getCode().equals(code)) {
                return city;
            }
        }
        return null;
    }

    private static Types.StreetInfo street(List<Types.StreetInfo> streets, String code) {
        if (streets != null) {
            for (Types.StreetInfo street : streets) {
                if (street.getCode().equals(code)) {
                    return street;
                }
            }
        }
        return null;
    }
}
