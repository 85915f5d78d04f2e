package com.samsung.android.app.simplesharing;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource pipeline: the app's own table loads, and the literal id of the first commit keeps its value. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Share by link", context.getString(R.string.app_name));
    }

    @Test
    public void pinnedLibraryIdKeepsItsValue() {
        assertEquals(2131165460, R.id.view_tree_lifecycle_owner);
        assertEquals(R.id.view_tree_lifecycle_owner, androidx.lifecycle.runtime.R$id.view_tree_lifecycle_owner);
        assertEquals("view_tree_lifecycle_owner",
                RuntimeEnvironment.getApplication().getResources().getResourceEntryName(2131165460));
    }
}
