package com.torbelia.poetry.model;

import java.io.Serializable;

/**
 * A favourite poem as a Firestore document; keyId is the id of its own document.
 */
public class fPoetry implements Serializable {

    private int id;
    private String title;
    private String content;
    private String keyId;
    private fPoet poet;

    public fPoetry() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public fPoet getPoet() {
        return poet;
    }

    public void setPoet(fPoet poet) {
        this.poet = poet;
    }
}
