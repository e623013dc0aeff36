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
    private FirebaseFirestoreSettings settings;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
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
