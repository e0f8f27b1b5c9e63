/*
 * Builds the shared tabbed screen for every user type. Subclasses supply a pager adapter and the
 * tab titles, and onCreate wires them to the ViewPager and TabLayout, then sets up the
 * notifications overlay. The overlay container is visible only while the fragment back stack is
 * non-empty, so opening NotificacionesFragment reveals it and popping the stack with back hides it
 * again.
 */
package com.welderix.maincontainer.views.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.views.fragments.NotificacionesFragment;

/**
 * Host of a user's tabs: a ViewPager with a tab strip, and, where the user has messages, a
 * notifications button that shows NotificacionesFragment over the pager (back returns).
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract PagerAdapter pages();

    protected abstract String[] titles();

    protected boolean hasNotifications() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(pages());
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        String[] titles = titles();
        // This runs after setupWithViewPager so that the tabs already exist; titles must not have
        // more entries than the adapter has pages, or getTabAt returns null and the call fails.
        for (int i = 0; i < titles.length; i++) {
            tabs.getTabAt(i).setText(titles[i]);
        }

        View container = findViewById(R.id.notifications_container);
        View btnNotifications = findViewById(R.id.btn_notifications);
        FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(() ->
                container.setVisibility(fm.getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE));
        if (!hasNotifications()) {
            btnNotifications.setVisibility(View.GONE);
        }
        btnNotifications.setOnClickListener(v -> {
            // The fragment is added only when the back stack is empty, so repeated taps never
            // stack a second copy over the first.
            if (fm.getBackStackEntryCount() == 0) {
                fm.beginTransaction().replace(R.id.notifications_container, new NotificacionesFragment())
                        .addToBackStack(null).commit();
            }
        });
    }
}
