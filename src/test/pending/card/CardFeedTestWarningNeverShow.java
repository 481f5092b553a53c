// Parked method of card/CardFeedTest (part D): put it back into that class (with the imports
// com.galmetia.smartclient.control.InfoDialog and
// com.nhaarman.listviewanimations.itemmanipulation.DynamicListView) once it passes.
    /**
     * The warning card swiped away: its dialog's "yes" stores the card's code as never shown, the
     * card goes and the same warning from the scooter is filtered out from then on.
     */
    @Test
    public void dismissedWarningCardIsNeverShownAgain() throws Exception {
        awaitCard(ShortcutCard.class);
        awaitErrorTable();
        WebServiceTestSupport.offMainThread(() -> {
            WarningCard.notify(new byte[]{1, 5, 2});
            return null;
        });
        CardAdapter adapter = awaitCard(WarningCard.class);
        DynamicListView feed = (DynamicListView) AppStart.homeFeed(activity);
        feed.dismiss(AppStart.scrollToCard(feed, WarningCard.class) - feed.getHeaderViewsCount()); // the adapter's position
        AppStart.waitFor(() -> adapter.getCardsOfClass(WarningCard.class).isEmpty()); // the swipe's end asks
        AppStart.tapText(AppStart.find(activity, InfoDialog.class).getView(), activity.getString(android.R.string.yes));

        assertArrayEquals(new int[]{5, 2}, AppConfig.getInstance().getWarningNeverShow());
        assertTrue(WarningCard.isNerverShow(5, 2));
    }
