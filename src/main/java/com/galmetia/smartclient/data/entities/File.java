/*
 * Holds an id, a file name and a hash, all marked @Expose for Gson. It has a field-by-field copy
 * constructor and parses JSON through JsonUtils.
 */
package com.galmetia.smartclient.data.entities;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class File {

    @Expose
    public UUID Id;

    @Expose
    public String FileName;

    @Expose
    public String Hash;

    public File() {
    }

    /**
     * The copy shares the UUID and strings, which are immutable, so the two objects stay
     * independent.
     */
    public File(File copyFrom) {
        this.Id = copyFrom.Id;
        this.FileName = copyFrom.FileName;
        this.Hash = copyFrom.Hash;
    }

    public static File fromJson(String val) {
        return JsonUtils.fromJson(val, File.class);
    }

}
