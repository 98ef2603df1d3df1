package com.aldenor.orpheodroidmodel.tourml;

/**
 * One file of an asset: its URI (absolute once loaded) and MIME format.
 */
public class Source {

    private String uri;
    private String format;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
