package com.aldenor.orpheodroidmodel;

/**
 * A source made local: its URI and the path of the file that holds it.
 */
public class SourceDB {

    private String uri;
    private String filePath;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
