// Stand-in for the Cloud Firestore SDK (a cloud document database, not available here): a collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Map;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document() {
        return document(newId());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path + "/" + id);
    }

    /**
     * Writes synchronously and returns an already finished task, while the library completes the
     * task only once the write is acknowledged.
     */
    public Task<DocumentReference> add(Object data) {
        @SuppressWarnings("unchecked")
        Map<String, Object> fields = (Map<String, Object>) BeanMapper.toValue(data);
        DocumentReference ref = document();
        firestore.write(ref.path, fields);
        return Tasks.forResult(ref);
    }

    private static String newId() {
        StringBuilder sb = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }
}
