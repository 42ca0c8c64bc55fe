/*
 * In-memory store of the business-logic stand-in: what the firm's server would hold. It starts
 * from the plain data file stubs/data/bl-store.json (registered accounts, their firms and
 * reference data) and changes as requests are answered.
 */
package org.evrania.bl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Store {

    /** A registered user. */
    static final class Account {
        String login;
        String password;
        String pin;
        int firmId;
    }

    final List<Account> accounts = new ArrayList<>();
    /** The signed-in account, or null. */
    Account session;

    private final JsonObject data;

    private Store(JsonObject data) {
        this.data = data;
        for (JsonElement element : array("accounts")) {
            JsonObject json = element.getAsJsonObject();
            Account account = new Account();
            account.login = json.get("login").getAsString();
            account.password = json.get("password").getAsString();
            account.firmId = json.get("firmId").getAsInt();
            accounts.add(account);
        }
    }

    static Store load() throws Exception {
        try (Reader reader = new InputStreamReader(
                Store.class.getResourceAsStream("/bl-store.json"), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    Account account(String login) {
        for (Account account : accounts) {
            if (account.login.equalsIgnoreCase(login)) {
                return account;
            }
        }
        return null;
    }

    private JsonArray array(String section) {
        JsonElement element = data.get(section);
        return element == null ? new JsonArray() : element.getAsJsonArray();
    }

    /** The section of the data file as messages of the prototype's type. */
    @SuppressWarnings("unchecked")
    <T extends Message> List<T> messages(String section, T prototype) {
        List<T> list = new ArrayList<>();
        for (JsonElement element : array(section)) {
            Message.Builder builder = prototype.newBuilderForType();
            try {
                JsonFormat.parser().merge(element.toString(), builder);
            } catch (InvalidProtocolBufferException e) {
                throw new IllegalStateException("bad " + section + " in bl-store.json", e);
            }
            list.add((T) builder.build());
        }
        return list;
    }
}
