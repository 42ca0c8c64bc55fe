/*
 * In-memory store of the business-logic stand-in: what the firm's server would hold. It starts
 * from the plain data file stubs/data/bl-store.json (registered accounts with their firms, and
 * reference data: banks, cities and streets with post indexes, measure units, goods and services
 * catalogues) and changes as requests are answered. Entities are kept as protobuf messages of the
 * app's own schema (Types); the data file spells them in protobuf's JSON form.
 */
package org.evrania.bl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;

import org.evrania.ui.connectivitylayer.Types;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Store {

    /** Items in one page of a paged list. */
    static final int PAGE_SIZE = 20;

    /** A registered user. */
    static final class Account {
        String login;
        String password;
        String pin = "";
        Firm firm;
    }

    /** A firm and what belongs to it. */
    public static final class Firm {
        Types.FirmRequisitesInfo.Builder requisites;
        Types.TaxetionSystem taxSystem = Types.TaxetionSystem.UnknownTaxetionSystem;
        boolean envd;
        boolean professionalEdition;
        boolean stockEnabled;
        final List<Types.SettlementAccountInfo.Builder> settlementAccounts = new ArrayList<>();
        /** Per settlement account id: its bank integration status and operations, newest first. */
        final Map<Integer, Types.BankIntegrationStatus> integration = new HashMap<>();
        final Map<Integer, List<Types.OperationInfo>> operations = new HashMap<>();
        final List<Types.ContractorInfo.Builder> contractors = new ArrayList<>();
        final List<Types.ProjectInfo> projects = new ArrayList<>();
        public final List<Types.BillInfo.Builder> bills = new ArrayList<>();
        /** The bill being created (id 0, items saved on it by docId 0) until it is saved, or null. */
        Types.BillInfo.Builder draft;
        final List<Chat> chats = new ArrayList<>();
        /** Bank statements asked for (time of each request). */
        final List<Long> statementRequests = new ArrayList<>();
    }

    /** A support chat: its head and its posts, oldest first. */
    static final class Chat {
        Types.KayakoChatInfo.Builder info;
        final List<Types.KayakoPost.Builder> posts = new ArrayList<>();
    }

    final List<Account> accounts = new ArrayList<>();
    /** The signed-in account, or null. */
    Account session;

    final List<Types.BankInfo> banks;
    final List<Types.CityInfo> cities;
    /** Streets per city code. */
    final Map<String, List<Types.StreetInfo>> streets = new LinkedHashMap<>();
    /** Post index per street code, and per city code for a city that has its own. */
    final Map<String, String> postIndexes = new HashMap<>();
    final List<Types.MeasureUnitInfo> units;
    final List<Types.ServiceGoodInfo> services;
    final List<Types.ServiceGoodInfo> goods;
    final List<Types.StockGoodInfo> stock;
    /** E-mails sent on the user's behalf (bills, requisites), as the requests that sent them. */
    public final List<Message> mails = new ArrayList<>();

    private int lastId = 1000;

    private Store(JsonObject data) {
        banks = messages(data, "banks", Types.BankInfo.getDefaultInstance());
        cities = messages(data, "cities", Types.CityInfo.getDefaultInstance());
        for (JsonElement element : array(data, "cities")) {
            JsonObject city = element.getAsJsonObject();
            List<Types.StreetInfo> list = new ArrayList<>();
            for (JsonElement street : array(city, "streets")) {
                list.add(parse(street, Types.StreetInfo.getDefaultInstance()));
                postIndexes.put(street.getAsJsonObject().get("code").getAsString(),
                        street.getAsJsonObject().get("postIndex").getAsString());
            }
            streets.put(city.get("code").getAsString(), list);
            if (city.has("postIndex")) {
                postIndexes.put(city.get("code").getAsString(), city.get("postIndex").getAsString());
            }
        }
        units = messages(data, "units", Types.MeasureUnitInfo.getDefaultInstance());
        services = messages(data, "services", Types.ServiceGoodInfo.getDefaultInstance());
        goods = messages(data, "goods", Types.ServiceGoodInfo.getDefaultInstance());
        stock = messages(data, "stock", Types.StockGoodInfo.getDefaultInstance());
        for (JsonElement element : array(data, "accounts")) {
            JsonObject json = element.getAsJsonObject();
            Account account = new Account();
            account.login = json.get("login").getAsString();
            account.password = json.get("password").getAsString();
            account.firm = firm(json.getAsJsonObject("firm"));
            accounts.add(account);
        }
    }

    private Firm firm(JsonObject json) {
        Firm firm = new Firm();
        firm.requisites = parse(json.get("requisites"), Types.FirmRequisitesInfo.getDefaultInstance()).toBuilder();
        firm.taxSystem = Types.TaxetionSystem.valueOf(json.get("taxSystem").getAsString());
        firm.stockEnabled = json.get("stockEnabled").getAsBoolean();
        for (JsonElement element : array(json, "settlementAccounts")) {
            Types.SettlementAccountInfo account = parse(element, Types.SettlementAccountInfo.getDefaultInstance());
            firm.settlementAccounts.add(account.toBuilder());
            JsonObject accountJson = element.getAsJsonObject();
            firm.integration.put(account.getId(), Types.BankIntegrationStatus.valueOf(
                    accountJson.get("bankIntegrationStatus").getAsString()));
            firm.operations.put(account.getId(),
                    messages(accountJson, "operations", Types.OperationInfo.getDefaultInstance()));
        }
        for (Types.ContractorInfo contractor : messages(json, "contractors", Types.ContractorInfo.getDefaultInstance())) {
            firm.contractors.add(contractor.toBuilder());
        }
        firm.projects.addAll(messages(json, "projects", Types.ProjectInfo.getDefaultInstance()));
        for (JsonElement element : array(json, "chats")) {
            Chat chat = new Chat();
            chat.info = parse(element, Types.KayakoChatInfo.getDefaultInstance()).toBuilder();
            for (Types.KayakoPost post : messages(element.getAsJsonObject(), "posts", Types.KayakoPost.getDefaultInstance())) {
                chat.posts.add(post.toBuilder());
            }
            firm.chats.add(chat);
        }
        for (Types.BillInfo bill : messages(json, "bills", Types.BillInfo.getDefaultInstance())) {
            firm.bills.add(bill.toBuilder());
        }
        return firm;
    }

    static Store load() throws Exception {
        try (Reader reader = new InputStreamReader(
                Store.class.getResourceAsStream("/bl-store.json"), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /** A new firm for a registered account, with no accounts, contragents or bills yet. */
    Firm newFirm(Types.FirmRequisitesInfo.Builder requisites) {
        Firm firm = new Firm();
        firm.requisites = requisites.setFirmId(nextId());
        return firm;
    }

    Account account(String login) {
        for (Account account : accounts) {
            if (account.login.equalsIgnoreCase(login)) {
                return account;
            }
        }
        return null;
    }

    /** The signed-in account's firm, or null when nobody is signed in. */
    public Firm firm() {
        return session == null ? null : session.firm;
    }

    int nextId() {
        return ++lastId;
    }

    /** The items of pages pageFrom..pageTo (1-based, PAGE_SIZE each). */
    static <T> List<T> page(List<T> items, int pageFrom, int pageTo) {
        int from = (Math.max(pageFrom, 1) - 1) * PAGE_SIZE;
        int to = Math.max(pageTo, pageFrom) * PAGE_SIZE;
        return new ArrayList<>(items.subList(Math.min(from, items.size()), Math.min(to, items.size())));
    }

    /** Whether the filter is empty or any of the fields contains it, ignoring case. */
    static boolean matches(String filter, String... fields) {
        if (filter == null || filter.trim().isEmpty()) {
            return true;
        }
        String needle = filter.trim().toLowerCase(Locale.ROOT);
        for (String field : fields) {
            if (field != null && field.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /** A DateTime of the given moment, as the app's DateTimeUtils reads it. */
    static Types.DateTime date(long millis) {
        return Types.DateTime.newBuilder().setValue(millis)
                .setScale(Types.DateTime.TimeSpanScale.MILLISECONDS).build();
    }

    private static JsonArray array(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null ? new JsonArray() : element.getAsJsonArray();
    }

    private static <T extends Message> List<T> messages(JsonObject json, String name, T prototype) {
        List<T> list = new ArrayList<>();
        for (JsonElement element : array(json, name)) {
            list.add(parse(element, prototype));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Message> T parse(JsonElement json, T prototype) {
        Message.Builder builder = prototype.newBuilderForType();
        try {
            JsonFormat.parser().ignoringUnknownFields().merge(json.toString(), builder);
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalStateException("bad entry in bl-store.json: " + json, e);
        }
        return (T) builder.build();
    }
}
