/*
 * Builds a FlatButton once from an attribute set carrying linkPage and once from the context
 * alone, and checks the parsed page number and the -1 default.
 */
package com.galmetia.smartclient.control;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;

import com.galmetia.smartclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlatButtonTest {

    @Test
    public void theSideMenuPageComesFromTheLayoutAndIsMinusOneWithout() {
        Context context = RuntimeEnvironment.getApplication();
        // The attribute is given as the string "11", and the button reads it as the int 11.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.linkPage, "11")
                .build();

        assertEquals(11, new FlatButton(context, attrs).getLinkPage());
        assertEquals(-1, new FlatButton(context).getLinkPage());
    }
}
