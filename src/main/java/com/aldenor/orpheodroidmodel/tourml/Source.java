package com.aldenor.orpheodroidmodel.tourml;

/**
 * One file of an asset: its URI (absolute once loaded).
 */
public class Source {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
