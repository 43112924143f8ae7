/*
 * Callbacks a host implements to move between the app's screens. Destinations, regions and offers
 * can each be opened either by numeric id or by an entity that is already loaded, so callers
 * holding either one can navigate.
 */
package com.zalnetix.virginholidays.ui;

import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.entities.Region;

public interface NavigationCallbacks {

    void onHomeSelected();

    void onPreferencesSelected();

    void onDestinationSelected(int destinationId);

    void onDestinationSelected(Destination destination);

    void onRegionsSelected();

    void onRegionSelected(int id);

    void onRegionSelected(Region region);

    void onOffersSelected();

    void onOfferSelected(int id);

    void onOfferSelected(Offer offer);

    void onMojoMatcherSelected();

    void onStoresSelected();

    void onContactSelected();

    void onAboutSelected();

}
