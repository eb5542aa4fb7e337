/*
 * Supplies the three tabs of a match screen: the live event list, then two web views whose URLs
 * are read from the "custom.properties" asset. It keeps a reference to the last event-list
 * fragment it created, so that refreshPagerFragments can ask that fragment to reload when the LIVE
 * tab is refreshed.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Properties;

import net.renberia.appsport.AssetsPropertyReader;

public class PagerLiveAdapter extends FragmentStatePagerAdapter {
    private String idMatch;
    private Properties properties;
    private int statusMatch;
    private AssetsPropertyReader assetsPropertyReader;
    /**
     * Sets both the tab count and the titles; getItem's cases 0 to 2 must stay in the same order.
     */
    private final String[] TAB_TITLES =  {"LIVE", "COMPO", "STATS"};

    private MatchLiveEventsFragment matchLiveEventsFragment;

    public PagerLiveAdapter(FragmentManager fm, String idMatch, int statusMatch, Context context) {
        super(fm);
        this.idMatch = idMatch;
        this.statusMatch = statusMatch;
        this.assetsPropertyReader = new AssetsPropertyReader(context);
        // Read once in the constructor; getItem reads the two widget URLs from it.
        this.properties = assetsPropertyReader.getProperties("custom.properties");
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position){
            // Overwrites the stored reference each time the pager creates this page again, so
            // refresh targets the newest instance.
            case 0 : matchLiveEventsFragment = new MatchLiveEventsFragment();
                Bundle bundleLive = new Bundle();
                bundleLive.putString("id_match", idMatch);
                bundleLive.putInt("status_match", statusMatch);
                matchLiveEventsFragment.setArguments(bundleLive);
                return matchLiveEventsFragment;
            case 1 :
                fragment = new GenericWebViewFragment();
                Bundle bundleCompo = new Bundle();
                // A missing key yields "" as the URL.
                bundleCompo.putString("webViewURL", properties.getProperty("compoWidgetURL", ""));
                fragment.setArguments(bundleCompo);
                return fragment;
            case 2 :
                fragment = new GenericWebViewFragment();
                Bundle bundleStats = new Bundle();
                bundleStats.putString("webViewURL", properties.getProperty("statsWidgetURL", ""));
                fragment.setArguments(bundleStats);
                return fragment;
            // Unreachable while getCount returns 3; this instance has no arguments.
            default : return new MatchLiveEventsFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return TAB_TITLES[position];
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }

    public void refreshPagerFragments(int position){
        // Does nothing for the web-view tabs, or before getItem(0) has created the event list.
        if(TAB_TITLES[position].equals("LIVE") && matchLiveEventsFragment != null){
            matchLiveEventsFragment.refresh();
        }
    }

}
