package com.torbelia.poetry.model;

import java.io.Serializable;

/**
 * A poem as stored in the local poetry table; isFavorite is 1 for a favourite, else 0.
 */
public class Poetry implements Serializable {

    private int id;
    private String title;
    private String content;
    private int poetId;
    private int isFavorite;

    public Poetry(int id, String title, String content, int poetId) {
        this(id, title, content, poetId, 0);
    }

    public Poetry(int id, String title, String content, int poetId, int isFavorite) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.poetId = poetId;
        this.isFavorite = isFavorite;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getPoetId() {
        return poetId;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }
}
