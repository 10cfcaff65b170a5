/*
 * Checks by reflection that every id in the generated R class names a resource of the matching
 * type and entry name, then pins the total, the icon styleable, the free-version flag and a
 * bundled asset.
 */
package com.calvaza.camerafun.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyIdOfRResolvesToAResourceOfItsTypeAndName() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			// R.styleable holds int arrays and attribute indexes, not resource ids, so it is
			// skipped here and checked below.
			if (type == R.styleable.class)
				continue;
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				assertEquals(type.getSimpleName(), resources.getResourceTypeName(id));
				assertEquals(field.getName(), resources.getResourceEntryName(id));
				checked++;
			}
		}
		// The expected total is 316; adding or removing any resource changes the count and fails
		// here.
		assertEquals(1 + 132 + 56 + 12 + 2 + 112 + 1, checked);
		assertArrayEquals(new int[] { R.attr.icon }, R.styleable.IconPreferenceScreen);
		assertEquals("true", resources.getString(R.string.free_version));
		assertTrue(resources.getAssets().open("Upgrade.html").read() > 0);
	}
}
