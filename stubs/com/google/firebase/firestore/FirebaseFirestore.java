// Stand-in for the Cloud Firestore SDK (a cloud document database, not available here): a small in-memory document store.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Documents keyed by full path ("users/abc/favorites/xyz"), in insertion order. */
    private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    private volatile FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("settings must not be null");
        }
        this.settings = settings;
    }

    FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, checkPath(path, true));
    }

    /** Trims slashes and checks the segment count: odd for a collection, even for a document. */
    static String checkPath(String path, boolean collection) {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.isEmpty() || p.contains("//")) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
        int segments = p.split("/").length;
        if ((segments % 2 == 1) != collection) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document")
                    + " reference, it has " + segments + " segments: " + path);
        }
        return p;
    }

    synchronized void write(String documentPath, Map<String, Object> fields) {
        documents.put(documentPath, new LinkedHashMap<>(fields));
    }

    /** Replaces the document with a copy holding the new field; false when the document does not exist. */
    synchronized boolean updateField(String documentPath, String field, Object value) {
        Map<String, Object> old = documents.get(documentPath);
        if (old == null) {
            return false;
        }
        Map<String, Object> copy = new LinkedHashMap<>(old);
        copy.put(field, value);
        documents.put(documentPath, copy);
        return true;
    }

    synchronized void remove(String documentPath) {
        documents.remove(documentPath);
    }

    /** The documents directly inside the collection, in insertion order. Stored maps are never changed in place. */
    synchronized List<Map<String, Object>> documentsIn(String collectionPath) {
        String prefix = collectionPath + "/";
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
            String key = e.getKey();
            if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0) {
                result.add(e.getValue());
            }
        }
        return result;
    }
}
