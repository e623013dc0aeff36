package com.torbelia.poetry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.torbelia.poetry.ui.activity.PoetryListActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherScreenComesUpWithPoemsAsTheStartCommandRunsIt() throws Exception {
        PoetryListActivity list = AppStart.launch(false);

        assertFalse(list.isFinishing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        ListView items = list.findViewById(R.id.items_list_view);
        assertTrue(items.getAdapter().getCount() > 0);
    }
}
