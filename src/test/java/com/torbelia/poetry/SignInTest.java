/*
 * A Robolectric test of the sign-out and sign-in cycle, run against the in-memory Firebase stubs.
 * It signs out from the drawer, checks that the sign-in screen was requested for a result, and
 * signs in again with the Twitter button. It then checks that the static Firestore references on
 * PoetryApp point at the new user's favorites collection, through a document written and read
 * back.
 */
package com.torbelia.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torbelia.poetry.model.fPoetry;
import com.torbelia.poetry.ui.activity.PoetryListActivity;
import com.torbelia.poetry.ui.activity.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInShowsSignOutAndDrawerSignOutAsksForSignInAgain() throws Exception {
        PoetryListActivity list = AppStart.launch(false);

        // A user must already exist after launch, and only then is the sign-out item expected to
        // be visible.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(list.isFinishing());
        MenuItem signOut = ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_sign_out);
        assertTrue(signOut.isVisible());

        list.onNavigationItemSelected(signOut);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Sign-out must start SignInActivity for a result, with the list's own request code, not
        // as a plain start.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(PoetryListActivity.REQUEST_CODE, asked.requestCode);

        // Signing in again through the screen the drawer opened sets up Firestore for the new user.
        PoetryApp.mCollectionReference = null;
        // Both statics are cleared first, so the assertSame below passes only if this sign-in set
        // them again.
        PoetryApp.mQuery = null;
        Activity signIn = AppStart.start(asked.intent);
        // In the stubs, sign-in finishes at once and derives the uid from the provider and token,
        // so the user is available right after idling.
        signIn.findViewById(R.id.twitter_login_button).performClick();
        AppStart.idle();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertNotNull(user);
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // CollectionReference extends Query, so mQuery can be the collection itself, and the test
        // requires exactly that.
        assertSame(PoetryApp.mCollectionReference, PoetryApp.mQuery);
        fPoetry probe = new fPoetry();
        probe.setTitle("probe");
        // The stub add writes at once, so the get below sees the probe without waiting on the
        // task.
        PoetryApp.mCollectionReference.add(probe);
        List<fPoetry> inUsersFavorites = FirebaseFirestore.getInstance().collection("users").document(user.getUid())
                .collection("favorites").get().getResult().toObjects(fPoetry.class);
        // Reads users/<uid>/favorites directly to show that the reference points at the new user's
        // path. get(0) assumes the probe is the first document there.
        assertEquals("probe", inUsersFavorites.get(0).getTitle());
        // The query must return as many documents as the direct path, tying mQuery to the same
        // collection.
        assertEquals(inUsersFavorites.size(), PoetryApp.mQuery.get().getResult().toObjects(fPoetry.class).size());
    }
}
