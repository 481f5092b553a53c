// A method for WebApiAccountTest (part E), parked: see src/test/pending/README.md.

    @Test
    public void refreshThatCannotReachTheServiceKeepsTheSessionButAnExpiredRefreshTokenEndsIt() {
        OAuth2TokenData token = login();
        AppConfig.getInstance().setEmail2(EMAIL);
        JsonObject stored = JsonParser.parseString(token.toJson()).getAsJsonObject();
        stored.addProperty("ExpiredTime", DateTime.now(DateTimeZone.UTC).minusMinutes(1).toString());
        AppConfig.getInstance().setOAuth2Data2(stored.toString());
        List<Intent> navigations = loginPageRequests();

        // The service is out of reach: the expired access token is handed on, the session stays.
        ReplacementServer.stop();
        assertArrayEquals(token.getAccessTokenData().getToken(), token().getToken());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(navigations.isEmpty());
        assertNotNull(AppConfig.getInstance().getOAuth2Token());

        // The refresh token's own expiry (the "exp" of its middle part) has passed: the app logs
        // out without asking the service.
        String payload = "{\"exp\":" + (System.currentTimeMillis() / 1000 - 60) + "}";
        String refresh = "e30." + Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        stored.addProperty("RefreshToken", Base64.getEncoder().encodeToString(refresh.getBytes(StandardCharsets.UTF_8)));
        AppConfig.getInstance().setOAuth2Data2(stored.toString());
        assertNull(offMainThread(Utils::getValidToken));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, navigations.size());
        assertNull(AppConfig.getInstance().getOAuth2Token());
    }

