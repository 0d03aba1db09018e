/*
 * Host part for Robolectric, whose TabHost shadow ignores a tab whose content is an intent: this
 * one also starts that intent's activity through the host's LocalActivityManager and shows its
 * window in the tab content, as the platform does.
 */
package no.jalrobex.gsport.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

@Implements(TabHost.class)
public class ShadowMapTabHost extends ShadowTabHost {

    @RealObject
    private TabHost mRealTabHost;

    @Override
    @Implementation
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        Intent intent = shadowOf(spec).getContentAsIntent();
        if (intent != null) {
            LocalActivityManager manager = ReflectionHelpers.getField(mRealTabHost, "mLocalActivityManager");
            Window window = manager.startActivity(spec.getTag(), intent);
            mRealTabHost.getTabContentView().addView(window.getDecorView());
        }
    }
}
