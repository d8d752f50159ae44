package com.taldalin.hybrid;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** The start screen's layout comes from the resources that aapt built for the app. */
    @Test
    public void guideLayoutInflatesWithItsHint() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View guide = LayoutInflater.from(activity).inflate(R.layout.guide, null);
        assertNotNull((TextView) guide.findViewById(R.id.tvHint));
    }
}
