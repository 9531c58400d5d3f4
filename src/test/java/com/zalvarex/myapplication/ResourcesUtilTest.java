/*
 * Checks that ResourcesUtil resolves layout, view and string names to the same values as the
 * generated R constants, and what it returns for names that do not exist: 0 for a string, an empty
 * array for a styleable and -1 for a styleable field.
 */
package com.zalvarex.myapplication;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalvarex.myapplication.utils.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findsIdsByNameAndZeroOrEmptyForMissingOnes() {
        assertEquals(R.layout.my_activity_main, ResourcesUtil.getLayoutId(context, "my_activity_main"));
        assertEquals(R.id.root_web_view, ResourcesUtil.getViewId(context, "root_web_view"));
        assertEquals(R.string.zy_app_url, ResourcesUtil.getStringId(context, "zy_app_url"));

        assertEquals(0, ResourcesUtil.getStringId(context, "no_such_string"));
        assertEquals(0, ResourcesUtil.getStyleableId(context, "no_such_styleable").length);
        assertEquals(-1, ResourcesUtil.getStyleableFieldId(context, "no_such_styleable"));
    }
}
