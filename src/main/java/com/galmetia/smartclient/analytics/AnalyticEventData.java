package com.galmetia.smartclient.analytics;

import android.os.Bundle;

import com.galmetia.network.maputil.analystic.MapClickEventCreateData;
import com.galmetia.network.maputil.analystic.MapGoStationClickEvent;
import com.galmetia.network.maputil.analystic.MapPinClickEvent;
import com.galmetia.network.maputil.pin.MapPinData;

/**
 * Events that AnalyticsLogger.sendEvent sends as they are: a name and its parameter bundle.
 */
public class AnalyticEventData {

    public static class AnalyticEventBuilder {
        private final String eventName;
        private final Bundle bundle;

        public AnalyticEventBuilder(String eventName, Bundle bundle) {
            this.eventName = eventName;
            this.bundle = bundle;
        }

        public String getEventName() {
            return eventName;
        }

        public Bundle getBundle() {
            return bundle;
        }

        @Override
        public String toString() {
            return eventName + " " + bundle;
        }
    }

    /**
     * The two events of a map pin: its detail (range, status and type of the pin) and its
     * GoStation status, one combined value.
     */
    public static class MapPin {

        public static AnalyticEventBuilder detailEvent(MapPinData pin) {
            MapPinClickEvent event = MapPinClickEvent.Factory.Companion.create(new MapClickEventCreateData(pin));
            return new AnalyticEventBuilder(event.getEventName(), event.getBundleParam());
        }

        public static AnalyticEventBuilder navigationEvent(MapPinData pin) {
            MapGoStationClickEvent event = MapGoStationClickEvent.Factory.Companion.create(new MapClickEventCreateData(pin));
            return new AnalyticEventBuilder(event.getEventName(), event.getBundleParam());
        }
    }
}
