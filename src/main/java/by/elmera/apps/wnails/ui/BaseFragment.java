/*
 * Base fragment whose subclasses get a tracker field, set from AnalyticsTracker.getInstance() on
 * construction.
 */
package by.elmera.apps.wnails.ui;

import android.support.v4.app.Fragment;

import by.elmera.apps.wnails.analytics.AnalyticsTracker;

public class BaseFragment extends Fragment {

    protected AnalyticsTracker tracker = AnalyticsTracker.getInstance();
}
