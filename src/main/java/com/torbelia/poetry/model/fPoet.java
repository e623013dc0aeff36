package com.torbelia.poetry.model;

import java.io.Serializable;

/**
 * The poet inside a favourite's Firestore document.
 */
public class fPoet implements Serializable {

    private int id;
    private String name;

    public fPoet() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
