package com.torbelia.poetry.model;

import java.io.Serializable;

/**
 * A poet as stored in the local poet table; passed between screens as the "item" extra.
 */
public class Poet implements Serializable {

    private int id;
    private String name;
    private String about;

    public Poet(int id) {
        this.id = id;
    }

    public Poet(int id, String name) {
        this(id, name, null);
    }

    public Poet(int id, String name, String about) {
        this.id = id;
        this.name = name;
        this.about = about;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }
}
