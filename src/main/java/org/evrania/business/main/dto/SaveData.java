/*
 * Bundles chat state kept between sessions: local messages, two lists of attachment paths,
 * attachment bytes and a first-start flag. toJSON turns each field into its own Gson JSON string
 * under a fixed key. fromJSON reads the same keys back, so the two methods must keep identical key
 * names and types. Because the map holds each part separately, the parts can be stored and
 * restored one by one.
 */
package org.evrania.business.main.dto;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveData implements Serializable {
    ArrayList<MessageDTO> listMessagesLocal;
    ArrayList<String> attachmentsPath;
    ArrayList<String>attachmentsPathForSend;
    ArrayList<byte[]>attachmentsBitmap;
    boolean firstActivityStart;

    /**
     * Each TypeToken keeps the generic element type, so Gson writes the list with the right
     * element type and can read it back the same way. A null field is written as the JSON text
     * null. Gson writes byte arrays as JSON arrays of numbers.
     */
    public  HashMap<String,String>toJSON(){
        Gson gson = new Gson();
        HashMap<String,String> result = new HashMap<>();
        result.put("attachmentsPath",gson.toJson(attachmentsPath,new TypeToken<ArrayList<String>>(){}.getType()));
        result.put("attachmentsPathForSend",gson.toJson(attachmentsPathForSend,new TypeToken<ArrayList<String>>(){}.getType()));
        result.put("attachmentsBitmap",gson.toJson(attachmentsBitmap,new TypeToken<ArrayList<byte[]>>(){}.getType()));
        result.put("listMessagesLocal",gson.toJson(listMessagesLocal,new TypeToken<ArrayList<MessageDTO>>(){}.getType()));
        result.put("firstActivityStart",gson.toJson(firstActivityStart,boolean.class));

        return result;
    }
    /**
     * Overwrites every field from the map. A key that is absent makes gson.fromJson receive null,
     * which gives null for the list fields, as does a stored null value. The map should come from
     * toJSON so that each key holds the type read here.
     */
    public  void fromJSON(HashMap<String,String> json){
        Gson gson = new Gson();
        attachmentsPath = gson.fromJson(json.get("attachmentsPath"),new TypeToken<ArrayList<String>>(){}.getType());
        attachmentsPathForSend = gson.fromJson(json.get("attachmentsPathForSend"),new TypeToken<ArrayList<String>>(){}.getType());
        attachmentsBitmap = gson.fromJson(json.get("attachmentsBitmap"),new TypeToken<ArrayList<byte[]>>(){}.getType());
        listMessagesLocal = gson.fromJson(json.get("listMessagesLocal"),new TypeToken<ArrayList<MessageDTO>>(){}.getType());
        firstActivityStart = gson.fromJson(json.get("firstActivityStart"),boolean.class);
    }

    public ArrayList<byte[]> getAttachmentsBitmap() {
        return attachmentsBitmap;
    }

    public void setAttachmentsBitmap(ArrayList<byte[]> attachmentsBitmap) {
        this.attachmentsBitmap = attachmentsBitmap;
    }

    public ArrayList<String> getAttachmentsPath() {
        return attachmentsPath;
    }

    public void setAttachmentsPath(ArrayList<String> attachmentsPath) {
        this.attachmentsPath = attachmentsPath;
    }

    public ArrayList<String> getAttachmentsPathForSend() {
        return attachmentsPathForSend;
    }

    public void setAttachmentsPathForSend(ArrayList<String> attachmentsPathForSend) {
        this.attachmentsPathForSend = attachmentsPathForSend;
    }

    public boolean isFirstActivityStart() {
        return firstActivityStart;
    }

    public void setFirstActivityStart(boolean firstActivityStart) {
        this.firstActivityStart = firstActivityStart;
    }

    public List<MessageDTO> getListMessagesLocal() {
        return listMessagesLocal;
    }

    public void setListMessagesLocal(ArrayList<MessageDTO> listMessagesLocal) {
        this.listMessagesLocal = listMessagesLocal;
    }
}
