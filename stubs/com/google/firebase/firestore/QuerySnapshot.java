// Stand-in for the Cloud Firestore SDK (a cloud document database, not available here): the documents read by a query.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuerySnapshot {
    private final List<Map<String, Object>> documents;

    QuerySnapshot(List<Map<String, Object>> documents) {
        this.documents = documents;
    }

    public <T> List<T> toObjects(Class<T> clazz) {
        List<T> result = new ArrayList<>(documents.size());
        for (Map<String, Object> fields : documents) {
            result.add(BeanMapper.toObject(fields, clazz));
        }
        return result;
    }
}
