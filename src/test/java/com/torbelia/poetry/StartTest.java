/*
 * Robolectric tests of startup. One checks that AppStart.launch(false) brings up a list screen
 * with a signed-in user and a filled list. The other builds the screen directly with no user and
 * counts how many sign-in screens it starts.
 */
package com.torbelia.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.torbelia.poetry.ui.activity.PoetryListActivity;
import com.torbelia.poetry.ui.activity.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherScreenComesUpWithPoemsAsTheStartCommandRunsIt() throws Exception {
        PoetryListActivity list = AppStart.launch(false);

        assertFalse(list.isFinishing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        ListView items = list.findViewById(R.id.items_list_view);
        // A count above zero shows that poems were loaded into the list adapter by the time launch
        // returns.
        assertTrue(items.getAdapter().getCount() > 0);
    }

    @Test
    public void firstRunWithNoUserOpensOneSignInScreen() {
        AppStart.resetStatics();
        // Builds the screen directly rather than through AppStart.launch, and setup() runs it
        // through create, start and resume.
        Robolectric.buildActivity(PoetryListActivity.class).setup();
        int signIns = 0;
        Intent started;
        // Drains the whole start queue, so a duplicate SignInActivity start from any path is
        // counted. The stub FirebaseAuth calls a listener as soon as it is added, which is one
        // such path.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            signIns += started.getComponent().getClassName().equals(SignInActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, signIns);
    }
}
