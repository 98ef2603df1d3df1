package com.aldenor.orpheodroidmodel.tourml;

/**
 * A stop's reference to an asset, with the use the stop makes of it.
 */
public class AssetRef {

    private String id;
    private String usage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }
}
