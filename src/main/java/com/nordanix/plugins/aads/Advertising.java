/*
 * Holds the two placement presenters, the list of ad placements and the suppression rules, all
 * given once at construction and never reassigned. initialize() only logs them. The presenters
 * appear under their managers' class names, through PlacementManagerData.toString, and the rules
 * under their class name.
 */
package com.nordanix.plugins.aads;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordanix.plugins.aads.util.log.YLogger;
import com.nordanix.plugins.aads.util.log.YLoggerFactory;

import java.util.Collection;

/**
 * Interstitials: which placement manager presents non-ad and ad interstitials, which placements
 * are ads, and the rules that suppress them.
 */
public class Advertising {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final PlacementManagerData mNonAdPresenter;
    private final PlacementManagerData mAdPresenter;
    private final Collection<String> mAdPlacements;
    private final ISuppressionRules mSuppressionRules;

    public Advertising(Context context, SharedPreferences prefs, PlacementManagerData nonAdPresenter,
                       PlacementManagerData adPresenter, Collection<String> adPlacements,
                       ISuppressionRules suppressionRules) {
        mContext = context;
        mPrefs = prefs;
        mNonAdPresenter = nonAdPresenter;
        mAdPresenter = adPresenter;
        mAdPlacements = adPlacements;
        mSuppressionRules = suppressionRules;
    }

    public void initialize() {
        // mSuppressionRules must not be null, or getClass() throws a NullPointerException. Null
        // presenters or a null placement list are logged as null.
        mLog.i("ADVERTISING", "INIT", null, "non-ad", mNonAdPresenter, "ad", mAdPresenter,
                "placements", mAdPlacements, "rules", mSuppressionRules.getClass().getSimpleName());
    }
}
