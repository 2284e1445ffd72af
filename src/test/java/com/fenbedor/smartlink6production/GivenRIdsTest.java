/*
 * Checks that the app's resources give each name in five R classes the id its field holds. For
 * every nested type except styleable and attr, each int field is looked up by name and type, and a
 * style name not found is retried with dots for underscores. Names the resources lack are skipped;
 * mismatches are collected, and the count of found names must be positive.
 */
package com.fenbedor.smartlink6production;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Each field of the given R classes whose resource the resource apk holds has that resource's id. */
@RunWith(RobolectricTestRunner.class)
public class GivenRIdsTest {

    @Test
    public void theApkGivesEachGivenNameItsGivenId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        List<String> wrong = new ArrayList<>();
        int held = 0;
        for (String given : new String[]{"com.fenbedor.smartlink6production.R", "com.fenbedor.d3.R",
                "com.fenbedor.norvibex.R", "com.fenbedor.yivideostream.R", "com.syvolin.yicamerasdk.R"}) {
            for (Class<?> type : Class.forName(given).getDeclaredClasses()) {
                // attr can't be pinned (tools/public_xml.py): this aapt needs it as the first type
                if (type.getSimpleName().equals("styleable") || type.getSimpleName().equals("attr")) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    // Skips fields that are not plain ints, such as int arrays.
                    if (field.getType() != int.class) {
                        continue;
                    }
                    String name = field.getName();
                    // getIdentifier answers 0 for a name it lacks.
                    int id = res.getIdentifier(name, type.getSimpleName(), pkg);
                    if (id == 0 && type.getSimpleName().equals("style")) {
                        // A field Theme_App, say, is retried as Theme.App.
                        id = res.getIdentifier(name.replace('_', '.'), "style", pkg);
                    }
                    if (id != 0) {
                        held++;
                        if (id != field.getInt(null)) {
                            wrong.add(given + "." + type.getSimpleName() + "." + name);
                        }
                    }
                }
            }
        }
        // Comparing with an empty list makes a failure show every wrong name at once.
        assertEquals(new ArrayList<String>(), wrong);
        // Without this, a run that found no resource at all would pass.
        assertEquals(true, held > 0);
    }
}
