// State and rules of the replacement web backend (see ReplacementServer). The app posts most calls
// to one address, so a call is told apart by the fields of its JSON body; calls whose bodies are
// alike get one answer that carries the fields of each of them.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the whole mutable backend as one JSON tree plus in-memory maps for files, sessions and
 * pending charges. handle is the single entry point and is synchronized, so each request reads and
 * changes the state alone. Answers are JSON objects built per call, mostly from fields of the
 * state objects.
 */
final class Backend {
    /**
     * An HTTP answer ready to send: the status code, the Content-Type header value and the raw
     * body bytes.
     */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** A refusal with one of the app's result codes (ResultCode), sent as HTTP 249. */
    private static final class Fail extends RuntimeException {
        /**
         * The app-level result code, written as the error body's Code next to the exception
         * message.
         */
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Access tokens live one hour; refresh tokens carry an expiry 30 days (2,592,000 seconds)
     * ahead in their payload.
     */
    private static final long ACCESS_TOKEN_SECONDS = 3600;
    private static final long REFRESH_TOKEN_SECONDS = 30L * 24 * 3600;
    /**
     * Reference instant for the checksums: each counted update time adds its whole seconds since
     * this instant.
     */
    private static final Instant CHECKSUM_ZERO = Instant.parse("2010-01-01T00:00:00Z");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * The seed JSON after substitution, changed in place by the handlers (rides, accepted EULA
     * versions, settings, tokens, charger policies).
     */
    private final JsonObject state;
    /**
     * Base address of the file host, put in front of stored paths to form download URLs.
     */
    private final String files;
    /**
     * Downloadable content keyed by path relative to the file host; filled by the constructor and
     * later by mapGroup, releaseNote and the DLC listing, and served by file().
     */
    private final Map<String, byte[]> fileStore = new HashMap<>();
    /**
     * Hex of the 32 random access-token bytes, mapped to a session holding the user object and its
     * expiry; expired entries stay in the map and are refused when used.
     */
    private final Map<String, JsonObject> accessTokens = new HashMap<>();
    /**
     * Refresh-token text (before its outer Base64) mapped to its user; an entry is removed when it
     * is presented.
     */
    private final Map<String, JsonObject> refreshTokens = new HashMap<>();
    /**
     * Charging id mapped to the scooter id and policy end, kept until the app acknowledges the
     * charge.
     */
    private final Map<String, JsonObject> pendingCharges = new HashMap<>();
    /**
     * Path and query of each plain GET request, in arrival order; only appended to.
     */
    private final List<String> tracked = new ArrayList<>();

    /**
     * Returns the live state object, so a caller sees and can change exactly what the handlers
     * use.
     */
    JsonObject state() {
        return state;
    }

    /**
     * Replaces each {files} placeholder in the seed text with the file host before parsing, so
     * seeded addresses written with the placeholder point at this server's file route.
     */
    Backend(String seed, String fileHost) {
        this.files = fileHost;
        state = JsonParser.parseString(seed.replace("{files}", fileHost)).getAsJsonObject();
        Instant now = Instant.now();
        for (JsonElement scooter : state.getAsJsonArray("scooters")) {
            for (JsonElement ride : scooter.getAsJsonObject().getAsJsonArray("Rides")) {
                JsonObject r = ride.getAsJsonObject();
                // Rides keep DaysAgo and get an UpdateTime that many days before startup, e.g.
                // DaysAgo 3 gives now minus 72 hours.
                if (r.has("DaysAgo")) {
                    r.addProperty("UpdateTime", iso(now.minus(r.get("DaysAgo").getAsLong(), ChronoUnit.DAYS)));
                }
            }
        }
        // Messages, like rides, are dated relative to now: the app asks for those of the past year.
        for (Map.Entry<String, JsonElement> tab : state.getAsJsonObject("messages").entrySet()) {
            for (JsonElement message : tab.getValue().getAsJsonArray()) {
                JsonObject m = message.getAsJsonObject();
                if (m.has("DaysAgo")) {
                    // Unlike a ride's, a message's DaysAgo is removed once turned into UpdateTime,
                    // so message copies sent to the app do not carry it.
                    m.addProperty("UpdateTime", iso(now.minus(m.remove("DaysAgo").getAsLong(), ChronoUnit.DAYS)));
                }
            }
        }
        JsonObject eula = state.getAsJsonObject("appEula");
        // The EULA text becomes every page of a two-language zip, stored under the EULA's File
        // path, which verifyEula later links and hashes.
        fileStore.put(eula.get("File").getAsString(), eulaZip(utf8(eula.get("Content").getAsString())));
        for (JsonElement ad : state.getAsJsonArray("ads")) {
            JsonObject a = ad.getAsJsonObject();
            // Ad content is stored as UTF-8 text under its File path; these are the bytes ads()
            // hashes for the app.
            fileStore.put(a.get("File").getAsString(), utf8(a.get("Content").getAsString()));
        }
        // A scooter's picture pack (AssetsUrl) is the zip of its named entries, stored uncompressed
        // as an expansion file is (the app opens its entries as file descriptors into the zip).
        for (Map.Entry<String, JsonElement> pack : state.getAsJsonObject("assetPacks").entrySet()) {
            // Each pack is stored under its key taken as the path, built once at startup.
            fileStore.put(pack.getKey(), storedZip(pack.getValue().getAsJsonObject()));
        }
        // Each badge's icons: one solid square in the size the app asks for, with its MD5 as the app checks it.
        for (JsonElement badge : state.getAsJsonArray("badges")) {
            JsonObject b = badge.getAsJsonObject();
            for (String size : new String[]{"Small", "Large"}) {
                // Small icons are 248-pixel squares and large ones 696; the colour comes from the
                // badge name's hash code, so a badge keeps its colour across restarts.
                byte[] icon = solidPng("Small".equals(size) ? 248 : 696, b.get("Name").getAsString().hashCode());
                // Precondition: UrlFileSmall and UrlFileLarge begin with the file host, as seed
                // addresses written with {files} do; the text after it is the path file() looks
                // up.
                fileStore.put(b.get("UrlFile" + size).getAsString().substring(fileHost.length()), icon);
                // The MD5 in lowercase hex is written into the badge object itself, so badges()
                // answers carry it.
                b.addProperty("HashFile" + size, hex(digest("MD5", icon)));
            }
        }
    }

    /**
     * Builds an uncompressed zip whose entries follow the object's key order; a value of exactly #
     * and six hex digits becomes a 64-pixel solid PNG of that colour, any other value its UTF-8
     * text.
     */
    private static byte[] storedZip(JsonObject entries) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                String content = entry.getValue().getAsString();
                byte[] data = content.matches("#[0-9a-fA-F]{6}")
                        ? solidPng(64, Integer.parseInt(content.substring(1), 16)) : utf8(content);
                java.util.zip.ZipEntry stored = new java.util.zip.ZipEntry(entry.getKey());
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.update(data);
                // STORED entries need size and CRC set before putNextEntry, or ZipOutputStream
                // refuses them; the data then goes in unchanged.
                stored.setMethod(java.util.zip.ZipEntry.STORED);
                stored.setSize(data.length);
                stored.setCrc(crc.getValue());
                zip.putNextEntry(stored);
                zip.write(data);
                zip.closeEntry();
            }
        } catch (java.io.IOException e) {
            // Rethrown unchecked so callers need no throws clause; a ZipException is an
            // IOException and lands here too.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Routes by path first: /files/ downloads, /Scooter/ telematics, other GETs are counted, and
     * only /WebService/ paths get a parsed JSON body. A Fail becomes HTTP 249 with its result
     * code; other runtime exceptions, such as malformed JSON, are not caught here and reach the
     * caller.
     */
    synchronized Reply handle(String method, String path, String query, Map<String, String> headers, String body) {
        try {
            if (path.startsWith("/files/")) {
                // The rest of the path is the fileStore key, e.g. /files/cluster/60.json reads
                // cluster/60.json.
                return file(path.substring("/files/".length()));
            }
            if (path.startsWith("/Scooter/")) {
                // The header is looked up as lower-case authorization, so the caller's map must
                // hold names lower-cased.
                return telematics(path, query, headers.get("authorization"), body);
            }
            if ("GET".equals(method)) {
                // Tracking pixels and other plain GETs: counted, nothing to return.
                tracked.add(path + (query == null ? "" : "?" + query));
                return new Reply(200, "text/plain", new byte[0]);
            }
            if (!path.startsWith("/WebService/")) {
                return new Reply(404, "text/plain", new byte[0]);
            }
            // An empty body counts as an empty object; it then fails the token check with code 4,
            // both in byShape and in the named actions.
            JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String action = path.substring("/WebService/".length());
            switch (action) {
                // A bare /WebService/ path carries most calls; byShape tells them apart by their
                // fields.
                case "":
                    return ok(byShape(in));
                case "Billing/GetBillingRecord":
                    return ok(billingRecord(scooter(user(in), in)));
                case "Scooter/GetRidingProfileListV2":
                    return ok(ridingStatistic(scooter(user(in), in)));
                case "Web/GetRidingProfileList":
                    return ok(ridingProfiles(scooter(user(in), in)));
                case "MessageCenter/GetMessage":
                    return ok(messages(user(in), in));
                case "Web/GetVmGreenHour":
                    // A valid session is required even though the green-hour answer does not
                    // depend on the user.
                    user(in);
                    return ok(greenHours(in));
                default:
                    return new Reply(404, "text/plain", new byte[0]);
            }
        } catch (Fail fail) {
            // Error body: Code, Message and a fixed ServiceCode, sent with status 249 rather than
            // a 4xx status.
            JsonObject error = new JsonObject();
            error.addProperty("Code", fail.code);
            error.addProperty("Message", fail.getMessage());
            error.addProperty("ServiceCode", "replacement");
            return new Reply(249, "application/json; charset=utf-8", utf8(gson.toJson(error)));
        }
    }

    // ---- dispatch on the request's fields ----

    private JsonObject byShape(JsonObject in) {
        // Works on a copy of the key set with both token wrappers removed, so only payload fields
        // decide the route. The checks run in order and the first match wins, e.g. a body with Id
        // and Language goes to pushToken before releaseNote can see Language.
        Set<String> k = new HashSet<>(in.keySet());
        k.remove("TokenData");
        k.remove("DeviceTokenData");
        // Login and refresh are tested before user(), since these bodies carry no valid access
        // token yet.
        if (k.contains("EMail") && k.contains("PackageName")) {
            return login(in);
        }
        if (k.contains("RefreshToken")) {
            return refresh(in);
        }
        // Every route below needs a live session; a missing, unknown or expired token stops here
        // with code 4.
        JsonObject user = user(in);
        // A body holding only token data asks for the account summary.
        if (k.isEmpty()) {
            return account(user);
        }
        // Exactly one field, UpdateTime, asks for an incremental station list; with ScooterId
        // added the body falls through to scooterAnswer instead.
        if (k.equals(new HashSet<>(Arrays.asList("UpdateTime")))) {
            return stations(time(in.get("UpdateTime")));
        }
        if (k.contains("Level")) {
            return mapGroup(in.get("Level").getAsInt());
        }
        if (k.contains("TripData")) {
            return trip(user, in.getAsJsonObject("TripData"));
        }
        if (k.contains("ChargingId")) {
            return chargeAck(in);
        }
        if (k.contains("BuildNumber")) {
            return forceUpdate(in);
        }
        // Push-token bodies: any with TimeZoneOffset, or with both Id and Language; the second
        // form would otherwise reach releaseNote further down.
        if (k.contains("TimeZoneOffset") || (k.contains("Id") && k.contains("Language"))) {
            return pushToken(user, in);
        }
        // EULA calls carry DeviceType but no ScooterId; AppEulaId separates accepting from
        // checking.
        if (k.contains("DeviceType") && !k.contains("ScooterId")) {
            return k.contains("AppEulaId") ? acceptEula(user, in) : verifyEula(user);
        }
        if (k.contains("uuid") || k.contains("fileName")) {
            return ads(in);
        }
        if (k.contains("MobAdId")) {
            return adVisit(in);
        }
        if (k.contains("VmIds")) {
            return vmImages(in.getAsJsonArray("VmIds"));
        }
        if (k.contains("VmIdList")) {
            return ratings(in.getAsJsonArray("VmIdList"));
        }
        if (k.contains("ProviderId")) {
            return weather(in);
        }
        // From here on the body must name a scooter the user owns; otherwise code 6 (no ScooterId)
        // or 7 (not owned, or not in state).
        JsonObject scooter = scooter(user, in);
        if (k.contains("TN")) {
            return event(scooter, in);
        }
        if (k.contains("Faults")) {
            // Fault, settings and pairing reports replace the scooter's stored value. Settings
            // also moves SnapTime to now, which makes poll report NewData to an app holding an
            // older snapshot.
            scooter.add("Faults", in.get("Faults"));
            return new JsonObject();
        }
        if (k.contains("Settings")) {
            scooter.add("Settings", in.get("Settings"));
            scooter.addProperty("SnapTime", iso(Instant.now()));
            return new JsonObject();
        }
        if (k.contains("PairId")) {
            scooter.add("PairId", in.get("PairId"));
            return new JsonObject();
        }
        // A body with only EnableSingDate clears SingDate to JSON null; EnableSingDate is stored
        // as sent, or as JSON null when absent.
        if (k.contains("EnableSingDate") || k.contains("SingDate")) {
            scooter.add("SingDate", in.has("SingDate") ? in.get("SingDate") : JsonNull.INSTANCE);
            scooter.add("EnableSingDate", in.get("EnableSingDate"));
            return new JsonObject();
        }
        if (k.contains("EulaState")) {
            scooter.add("EulaState", in.get("EulaState"));
            // EulaTime set here is what account() reports as the scooter's EULA UpdateTime, in
            // preference to SnapTime.
            scooter.addProperty("EulaTime", iso(Instant.now()));
            JsonObject out = new JsonObject();
            out.add("ScooterId", scooter.get("Id"));
            out.add("EulaState", in.get("EulaState"));
            return out;
        }
        if (k.contains("ExchangeData") || k.contains("Cipher")) {
            return charge(scooter, in);
        }
        if (k.contains("PinCode") || k.contains("RandomNumB")) {
            return securityBoost(scooter, user, in);
        }
        // Reached only by bodies with ScooterId and Id and none of the fields tested above.
        if (k.contains("Id")) {
            // Boost enabled by the owner: the scooter keeps its boost id.
            scooter.add("BoostId", in.get("Id"));
            return new JsonObject();
        }
        if (k.contains("Number") || k.contains("NumberPlus")) {
            // Number fields with FWVersion ask for a firmware image with its key proof; without
            // FWVersion they are a key exchange.
            return k.contains("FWVersion") ? fotaImage(scooter, user, in) : keyExt(scooter, user, in);
        }
        if (k.contains("FWVersion")) {
            return firmwareInfo(scooter, in);
        }
        if (k.contains("Language") || k.contains("IsPending")) {
            return releaseNote(in);
        }
        if (k.contains("LastStartDate")) {
            return billingStatistics(scooter, in.get("LastStartDate").getAsLong());
        }
        if (k.contains("ResSmall") || k.contains("ResLarge") || k.contains("LastUpdateTime")) {
            return badges(time(in.get("LastUpdateTime")));
        }
        if (k.contains("DataSnapTime") || k.contains("WalletSnapTime") || k.contains("FaultSnapTime")
                || k.contains("AssetSnap") || k.contains("MaintenanceSettingKeep")) {
            return poll(user, scooter, in);
        }
        // Since scooter() succeeded, size 1 means ScooterId alone and size 2 means ScooterId plus
        // UpdateTime, the app's last sync of the error-code table.
        if (k.size() == 1 || (k.size() == 2 && k.contains("UpdateTime"))) {
            return scooterAnswer(scooter, user, time(in.get("UpdateTime")));
        }
        // Any other shape is refused with code 6.
        throw new Fail(6, "unknown request");
    }

    // ---- accounts and tokens ----

    private JsonObject login(JsonObject in) {
        // The e-mail is matched case-insensitively, in seed order; the password is checked before
        // the forbidden flag, so a forbidden user with a wrong password gets 3, not 9.
        String email = in.get("EMail").getAsString();
        for (JsonElement u : state.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (!user.get("EMail").getAsString().equalsIgnoreCase(email)) {
                continue;
            }
            checkPassword(user, in);
            if (user.has("Forbidden") && user.get("Forbidden").getAsBoolean()) {
                throw new Fail(9, "forbidden user");
            }
            return issueTokens(user);
        }
        throw new Fail(2, "no account");
    }

    /** The call's Password must be SHA-512 of the account's password; else code 3. */
    private static void checkPassword(JsonObject user, JsonObject in) {
        // The request carries Base64 of the 64-byte SHA-512 digest of the UTF-8 password; a
        // missing Password also gives 3.
        byte[] expected = sha512(utf8(user.get("Password").getAsString()));
        if (!in.has("Password") || !Arrays.equals(expected, bytes(in.get("Password")))) {
            throw new Fail(3, "wrong password");
        }
    }

    private JsonObject refresh(JsonObject in) {
        // The request's token is Base64 of the JWT text and is decoded back to that text. remove
        // makes each refresh token usable once, even when the UserId check that follows fails.
        JsonObject user = refreshTokens.remove(new String(bytes(in.get("RefreshToken")), StandardCharsets.UTF_8));
        if (user == null || !user.get("UserId").getAsString().equals(in.get("UserId").getAsString())) {
            throw new Fail(4, "token invalid");
        }
        return issueTokens(user);
    }

    /**
     * Each login or refresh adds a new session and refresh token and leaves the user's earlier
     * access tokens in place; the access token goes out as Base64 of its bytes and is stored under
     * their hex.
     */
    private JsonObject issueTokens(JsonObject user) {
        Instant now = Instant.now();
        byte[] access = new byte[32];
        new java.security.SecureRandom().nextBytes(access);
        JsonObject session = new JsonObject();
        session.add("User", user);
        // Expires is kept as ISO text and parsed again by sessionUser on each call.
        session.addProperty("Expires", iso(now.plusSeconds(ACCESS_TOKEN_SECONDS)));
        accessTokens.put(hex(access), session);
        // The app reads the refresh token's expiry from its middle part, {"exp": unix seconds},
        // decoding it with the standard Base64 alphabet.
        String payload = "{\"exp\":" + now.plusSeconds(REFRESH_TOKEN_SECONDS).getEpochSecond() + ",\"sub\":\""
                + user.get("UserId").getAsString() + "\"}";
        // Header, payload and an HMAC-SHA256 signature, each Base64, joined by dots; refresh()
        // finds the user by looking up this whole string.
        String refresh = b64(utf8("{\"alg\":\"HS256\",\"typ\":\"JWT\"}")) + "." + b64(utf8(payload)) + "."
                + b64(hmac(utf8("replacement-refresh"), utf8(payload)));
        refreshTokens.put(refresh, user);
        JsonObject out = new JsonObject();
        out.add("UserId", user.get("UserId"));
        out.addProperty("AccessToken", b64(access));
        // The token is wrapped in Base64 once more, which refresh() undoes before the lookup.
        out.addProperty("RefreshToken", b64(utf8(refresh)));
        out.addProperty("ExpiredTime", iso(now.plusSeconds(ACCESS_TOKEN_SECONDS)));
        return out;
    }

    private JsonObject user(JsonObject in) {
        // TokenData.Token is Base64 of the access-token bytes; the optional TokenData.UserId, when
        // present, must match the session's user or the call fails with 4.
        JsonObject token = in.has("TokenData") ? in.getAsJsonObject("TokenData") : null;
        if (token == null || !token.has("Token")) {
            throw new Fail(4, "token invalid");
        }
        JsonObject user = sessionUser(bytes(token.get("Token")));
        if (token.has("UserId") && !user.get("UserId").getAsString().equals(token.get("UserId").getAsString())) {
            throw new Fail(4, "token invalid");
        }
        return user;
    }

    private JsonObject sessionUser(byte[] token) {
        // A null, unknown or expired token gives code 4. The returned user is the same object as
        // in state, so changes made to it persist.
        JsonObject session = token == null ? null : accessTokens.get(hex(token));
        if (session == null || time(session.get("Expires")).isBefore(Instant.now())) {
            throw new Fail(4, "token invalid");
        }
        return session.getAsJsonObject("User");
    }

    /**
     * The id must be in the user's Scooters list and among state's scooters, both compared without
     * regard to case; the state object itself is returned, so callers' changes are kept.
     */
    private JsonObject scooter(JsonObject user, JsonObject in) {
        if (!in.has("ScooterId")) {
            throw new Fail(6, "ScooterId missing");
        }
        String id = in.get("ScooterId").getAsString();
        for (JsonElement owned : user.getAsJsonArray("Scooters")) {
            if (owned.getAsString().equalsIgnoreCase(id)) {
                for (JsonElement s : state.getAsJsonArray("scooters")) {
                    if (s.getAsJsonObject().get("Id").getAsString().equalsIgnoreCase(id)) {
                        return s.getAsJsonObject();
                    }
                }
            }
        }
        throw new Fail(7, "scooter not matched");
    }

    /**
     * Resolves each owned id through scooter(), so one owned id missing from state makes the whole
     * call fail with 7.
     */
    private List<JsonObject> ownScooters(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : user.getAsJsonArray("Scooters")) {
            JsonObject in = new JsonObject();
            in.add("ScooterId", id);
            list.add(scooter(user, in));
        }
        return list;
    }

    // ---- answers for bodies that hold only the token (plates, wallet, profile, EULA states,
    // holidays, station maintenance, weather providers, full station lists) ----

    private JsonObject account(JsonObject user) {
        // Starts from the full station answer (since null), then adds per-scooter plates and EULA
        // states, profile fields, wallet fields and global settings.
        JsonObject out = stations(null);
        JsonArray plates = new JsonArray();
        JsonArray eulaStates = new JsonArray();
        for (JsonObject s : ownScooters(user)) {
            JsonObject plate = new JsonObject();
            copy(s, plate, "Plate", "PairId", "BtMac", "ModelName", "MarketingName", "GarageImage", "AppFeatures");
            plate.add("ScooterId", s.get("Id"));
            plates.add(plate);
            JsonObject eula = new JsonObject();
            eula.add("Id", s.get("Id"));
            eula.add("EulaState", s.get("EulaState"));
            // Falls back to SnapTime while the scooter's EULA state has not yet been set by a
            // call.
            eula.add("UpdateTime", s.has("EulaTime") ? s.get("EulaTime") : s.get("SnapTime"));
            eulaStates.add(eula);
        }
        out.add("Plates", plates);
        out.add("ScooterList", eulaStates);
        copy(user, out, "NickName", "PhotoUrl", "ScooterDeliveryDate");
        if (!user.has("PhotoUrl")) {
            out.addProperty("PhotoUrl", ""); // an account without a photo: the app reads an empty address
        }
        if (user.has("Wallet")) {
            // Wallet entries are merged at the top level: a wallet key named like Plates,
            // ScooterList or a profile field replaces it, and is itself replaced by Xmas, Data,
            // ProviderList or CachedTime set below.
            for (Map.Entry<String, JsonElement> e : user.getAsJsonObject("Wallet").entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        out.add("Xmas", state.getAsJsonObject("holiday").get("Xmas"));
        out.add("Data", state.get("vmMaintenance"));
        out.add("ProviderList", state.getAsJsonObject("weather").get("providers"));
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    /** Stations and service centres changed after since (all when null). */
    private JsonObject stations(Instant since) {
        // Lists stations and centres updated strictly after since. The checksum sums seconds past
        // the reference instant of the listed stations only (centres are not counted), e.g.
        // stations 100 and 250 seconds past it give 350, sent as 8 little-endian bytes in Base64.
        JsonArray vms = new JsonArray();
        Instant latest = CHECKSUM_ZERO;
        long seconds = 0;
        for (JsonElement e : state.getAsJsonArray("stations")) {
            JsonObject vm = e.getAsJsonObject();
            Instant updated = time(vm.get("UpdateTime"));
            if (since == null || updated.isAfter(since)) {
                JsonObject copy = new JsonObject();
                // Only these fields reach the app; Images, Rating, GreenHour and the other station
                // fields are served by their own calls.
                copy(vm, copy, "Id", "RId", "LocName", "LocId", "Address", "DisplayName", "City", "District", "ZipCode",
                        "GeoPoint", "Type", "AvailableTime", "UpdateTime", "LocState", "StationType", "IsBooked");
                vms.add(copy);
                seconds += CHECKSUM_ZERO.until(updated, ChronoUnit.SECONDS);
            }
            // latest takes in every station and centre, listed or not, so the answer's UpdateTime
            // is the newest time in state, the value the app can send back as since.
            latest = updated.isAfter(latest) ? updated : latest;
        }
        JsonArray centres = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("serviceCenters")) {
            Instant updated = time(e.getAsJsonObject().get("UpdateTime"));
            if (since == null || updated.isAfter(since)) {
                centres.add(e);
            }
            latest = updated.isAfter(latest) ? updated : latest;
        }
        JsonObject out = new JsonObject();
        out.add("VmList", vms);
        out.add("ScList", centres);
        out.addProperty("CheckSum", b64(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(seconds).array()));
        out.addProperty("UpdateTime", iso(latest));
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    private JsonObject mapGroup(int level) {
        // Stations grouped on a grid that gets finer as the map zooms in (level 50..110).
        double cell = Math.max(0.01, 2.0 / Math.pow(2, (level - 50) / 10.0));
        Map<String, double[]> groups = new TreeMap<>();
        for (JsonElement e : state.getAsJsonArray("stations")) {
            JsonObject geo = e.getAsJsonObject().getAsJsonObject("GeoPoint");
            double lat = geo.get("Latitude").getAsDouble();
            double lon = geo.get("Longitude").getAsDouble();
            // Stations in the same square share a group, e.g. with cell 1.0 a station at 25.03,
            // 121.56 gets key 25.0:121.0.
            String key = Math.floor(lat / cell) + ":" + Math.floor(lon / cell);
            // Each group holds the latitude sum, longitude sum and count; the point sent is their
            // average.
            double[] g = groups.computeIfAbsent(key, x -> new double[3]);
            g[0] += lat;
            g[1] += lon;
            g[2]++;
        }
        JsonArray points = new JsonArray();
        for (Map.Entry<String, double[]> g : groups.entrySet()) {
            JsonObject p = new JsonObject();
            p.addProperty("Lat", g.getValue()[0] / g.getValue()[2]);
            p.addProperty("Lon", g.getValue()[1] / g.getValue()[2]);
            p.addProperty("Count", (int) g.getValue()[2]);
            // The TreeMap orders groups by key text, so the same stations give the same order and
            // GroupIds on each call.
            p.addProperty("GroupId", level + "-" + g.getKey());
            points.add(p);
        }
        JsonObject cluster = new JsonObject();
        cluster.add("ClusterPoints", points);
        String path = "cluster/" + level + ".json";
        // The cluster file for a level is rewritten on every call and handed out through a
        // download record with its MD5.
        fileStore.put(path, utf8(gson.toJson(cluster)));
        JsonObject out = new JsonObject();
        out.addProperty("Level", level);
        out.add("SignedDownloadInfo", download(path));
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    // ---- answers for bodies that hold only a scooter id (detail, faults, maintenance rules, home
    // charger, DLC, security key, error-code table) ----

    private JsonObject scooterAnswer(JsonObject s, JsonObject user, Instant errorCodesSince) {
        // The scooter's Faults must be a JSON object; its Time and Data are repeated at the top
        // level, and FaultsV2 repeats the whole object inside ScooterData.
        JsonObject out = new JsonObject();
        Instant now = Instant.now();
        JsonObject data = new JsonObject();
        copy(s, data, "Id", "Model", "Plate", "State", "SnapTime", "Lmt", "Lmd", "PlanLv", "Faults", "Settings", "AppFeatures",
                "AssetSnap", "FwFeature", "PairId", "HasHc", "ColorCode", "OstCount",
                "HandleLock", "BtMac", "BatteryCount", "AssetsUrl", "SecurityKeyVersion");
        // encryptedkey and KeyData come from the same sealedKey inputs; AES/CBC with the same key,
        // IV and plain text gives the same bytes, so the two are equal.
        data.addProperty("encryptedkey", sealedKey(s, user));
        data.add("FaultsV2", s.get("Faults"));
        out.add("ScooterData", data);
        out.add("SnapTime", s.get("SnapTime"));
        JsonObject faults = s.getAsJsonObject("Faults");
        out.add("Time", faults.get("Time"));
        out.add("Data", faults.get("Data"));
        String model = s.get("ModelName").getAsString();
        out.addProperty("ModelName", model);
        // The model's maintenance rule fields, if any, are merged at the top level; fields added
        // after them with the same names replace them.
        JsonObject rules = state.getAsJsonObject("maintenance").getAsJsonObject(model);
        if (rules != null) {
            for (Map.Entry<String, JsonElement> e : rules.entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        out.add("HcDataList", s.get("HomeChargers"));
        out.add("ScooterTireList", s.get("Tires"));
        out.add("BatteryList", s.get("HcBatteries"));
        // HcId and Error appear only when the scooter has an HcError object.
        if (s.has("HcError")) {
            copy(s.getAsJsonObject("HcError"), out, "HcId", "Error");
        }
        JsonObject dlc = state.getAsJsonObject("dlc").getAsJsonObject(model);
        JsonArray dlcFiles = new JsonArray();
        if (dlc != null) {
            for (JsonElement f : dlc.getAsJsonArray("Files")) {
                // deepCopy keeps the state's DLC file entry unchanged while its FileItems are
                // replaced by the wire form.
                JsonObject file = f.getAsJsonObject().deepCopy();
                JsonArray items = new JsonArray();
                for (JsonElement i : file.getAsJsonArray("FileItems")) {
                    JsonObject item = i.getAsJsonObject();
                    // Each item under a last segment of its own (its Id joined to its file's name): the app
                    // names its copy by it. A picture or sound archive is the zip of its entries ("#rrggbb" a
                    // solid picture), made once.
                    String path = item.get("Path").getAsString().replaceFirst("[^/]*$", item.get("Id").getAsString() + "-$0");
                    // computeIfAbsent builds the content once per path, so later calls send the
                    // same Hash and Signature for it.
                    byte[] content = fileStore.computeIfAbsent(path, p -> item.has("Entries")
                            ? storedZip(item.getAsJsonObject("Entries")) : utf8(item.get("Content").getAsString()));
                    JsonObject wire = new JsonObject();
                    copy(item, wire, "Id", "Type", "SubType");
                    wire.addProperty("Url", files + path);
                    wire.addProperty("Hash", hex(digest("MD5", content)));
                    // Signature is HMAC-SHA256 of the content under the scooter's SecurityKey, so
                    // the same file signs differently for each scooter.
                    wire.addProperty("Signature", b64(hmac(utf8(s.get("SecurityKey").getAsString()), content)));
                    items.add(wire);
                }
                file.add("FileItems", items);
                dlcFiles.add(file);
            }
            out.add("Features", dlc.get("Features"));
        }
        out.add("Files", dlcFiles);
        out.addProperty("KeyData", sealedKey(s, user));
        // Error-code behaviours changed after the app's copy; the checksum covers the whole table.
        JsonArray behaviours = new JsonArray();
        long seconds = 0;
        // The checksum sums the seconds of every error code, while only codes changed after
        // errorCodesSince are listed; a null since lists them all.
        for (JsonElement e : state.getAsJsonArray("errorCodes")) {
            Instant updated = time(e.getAsJsonObject().get("UpdateTime"));
            seconds += CHECKSUM_ZERO.until(updated, ChronoUnit.SECONDS);
            if (errorCodesSince == null || updated.isAfter(errorCodesSince)) {
                behaviours.add(e);
            }
        }
        out.add("ErrorCodeBehaviors", behaviours);
        out.add("Version", state.get("errorCodeVersion"));
        out.add("ErrorCodeAssetUrl", state.get("errorCodeAssetUrl"));
        out.addProperty("CheckSum", b64(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(seconds).array()));
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    /**
     * Answers what changed since the app's snapshot times; each flag uses after(), true when the
     * server time is later or the app sent none.
     */
    private JsonObject poll(JsonObject user, JsonObject s, JsonObject in) {
        JsonObject out = new JsonObject();
        out.add("Id", s.get("Id"));
        out.add("PairId", s.get("PairId"));
        out.addProperty("NewData", after(s.get("SnapTime"), in.get("DataSnapTime")));
        JsonObject faults = s.getAsJsonObject("Faults");
        out.addProperty("NewFault", faults.has("Data") && !faults.get("Data").getAsString().isEmpty()
                && after(faults.get("Time"), in.get("FaultSnapTime")));
        JsonArray assets = s.getAsJsonArray("AssetSnap");
        JsonElement requested = in.has("AssetSnap") ? in.getAsJsonObject("AssetSnap").get("UpdateTime") : null;
        // Only the first AssetSnap entry's UpdateTime is compared; an empty array gives false.
        out.addProperty("NewAsset", assets.size() > 0 && after(assets.get(0).getAsJsonObject().get("UpdateTime"), requested));
        JsonObject rules = state.getAsJsonObject("maintenance").getAsJsonObject(s.get("ModelName").getAsString());
        JsonObject keep = in.has("MaintenanceSettingKeep") ? in.getAsJsonObject("MaintenanceSettingKeep") : null;
        // Rules are new when the model has some and the app kept none, kept another model's, or
        // kept an older UpdateTime.
        out.addProperty("NewMaintenanceSetting", rules != null && (keep == null || !keep.has("ModelName")
                || !keep.get("ModelName").getAsString().equals(s.get("ModelName").getAsString())
                || after(rules.get("UpdateTime"), keep.get("UpdateTime"))));
        // Badge count: unread service messages plus unread messages for this scooter, e.g. 2
        // unread service messages, 1 unread here and 1 unread for another scooter give 3.
        int unread = 0;
        for (JsonElement m : state.getAsJsonObject("messages").getAsJsonArray("service")) {
            unread += m.getAsJsonObject().get("isRead").getAsBoolean() ? 0 : 1;
        }
        for (JsonElement m : state.getAsJsonObject("messages").getAsJsonArray("scooter")) {
            JsonObject msg = m.getAsJsonObject();
            unread += msg.get("ScooterId").getAsString().equals(s.get("Id").getAsString())
                    && !msg.get("isRead").getAsBoolean() ? 1 : 0;
        }
        out.addProperty("AppBadgeNum", unread);
        out.add("SurveyNum", s.get("SurveyNum")); // surveys are answered on the service site, not through this server
        out.addProperty("NewCardStatus", false);
        out.add("HasHc", s.get("HasHc"));
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    // ---- riding, billing ----

    private JsonObject ridingProfiles(JsonObject s) {
        // Lists every ride in state order; BatterySwapCount is the sum of their swap periods, e.g.
        // 1, 0 and 2 give 3.
        JsonArray profiles = new JsonArray();
        int swaps = 0;
        for (JsonElement r : s.getAsJsonArray("Rides")) {
            JsonObject ride = r.getAsJsonObject();
            JsonObject p = new JsonObject();
            copy(ride, p, "UpdateTime", "Consumption", "BatterySwapPeriod", "Distance", "AvgSpeed", "MaxSpeed");
            profiles.add(p);
            swaps += ride.get("BatterySwapPeriod").getAsInt();
        }
        JsonObject out = new JsonObject();
        out.add("RidingProfiles", profiles);
        out.addProperty("BatterySwapCount", swaps);
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    /** Rides grouped by calendar month (UTC), oldest first. */
    private TreeMap<YearMonth, List<JsonObject>> ridesByMonth(JsonObject s) {
        TreeMap<YearMonth, List<JsonObject>> months = new TreeMap<>();
        for (JsonElement r : s.getAsJsonArray("Rides")) {
            // Months are UTC calendar months, so a ride early on the 1st in a zone east of UTC
            // counts in the previous UTC month.
            YearMonth month = YearMonth.from(time(r.getAsJsonObject().get("UpdateTime")).atZone(ZoneOffset.UTC));
            months.computeIfAbsent(month, m -> new ArrayList<>()).add(r.getAsJsonObject());
        }
        return months;
    }

    /**
     * Sums a numeric field over the rides, 0 for an empty list; each ride must have the field or
     * get returns null and the call throws.
     */
    private static double sum(List<JsonObject> rides, String field) {
        double total = 0;
        for (JsonObject ride : rides) {
            total += ride.get(field).getAsDouble();
        }
        return total;
    }

    /**
     * Starts from 0, so an empty list gives 0.
     */
    private static double max(List<JsonObject> rides, String field) {
        double top = 0;
        for (JsonObject ride : rides) {
            top = Math.max(top, ride.get(field).getAsDouble());
        }
        return top;
    }

    /**
     * Epoch seconds of the month's first instant in UTC; the next month's start minus 1 is this
     * month's last second.
     */
    private static long monthStart(YearMonth month) {
        return month.atDay(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    /**
     * Both summary blocks carry the all-time swap total as SwapCount; Speed is the mean of
     * per-ride average speeds (0 with no rides) in one and the highest MaxSpeed in the other.
     */
    private JsonObject ridingStatistic(JsonObject s) {
        YearMonth current = YearMonth.now(ZoneOffset.UTC);
        TreeMap<YearMonth, List<JsonObject>> months = ridesByMonth(s);
        List<JsonObject> all = new ArrayList<>();
        months.values().forEach(all::addAll);
        // With no ride this month the current-month figures are all zero.
        List<JsonObject> now = months.getOrDefault(current, new ArrayList<>());
        int swaps = (int) sum(all, "BatterySwapPeriod");
        JsonObject avg = new JsonObject();
        avg.addProperty("SwapCount", swaps);
        avg.addProperty("Speed", all.isEmpty() ? 0 : sum(all, "AvgSpeed") / all.size());
        JsonObject top = new JsonObject();
        top.addProperty("SwapCount", swaps);
        top.addProperty("Speed", max(all, "MaxSpeed"));
        JsonObject month = new JsonObject();
        month.addProperty("SwapCount", (int) sum(now, "BatterySwapPeriod"));
        month.addProperty("Distance", sum(now, "Distance"));
        month.addProperty("Consumption", sum(now, "Consumption"));
        month.addProperty("CarbonDioxide", co2(sum(now, "Distance")));
        JsonObject summary = new JsonObject();
        summary.add("AvgSpeed", avg);
        summary.add("MaxSpeed", top);
        summary.add("CurrentMonthSummary", month);
        JsonArray history = new JsonArray();
        for (Map.Entry<YearMonth, List<JsonObject>> m : months.entrySet()) {
            JsonObject h = new JsonObject();
            h.addProperty("BillingCycleFrom", monthStart(m.getKey()));
            h.addProperty("BillingCycleTo", monthStart(m.getKey().plusMonths(1)) - 1);
            h.addProperty("Distance", sum(m.getValue(), "Distance"));
            h.addProperty("Consumption", sum(m.getValue(), "Consumption"));
            history.add(h);
        }
        JsonObject out = new JsonObject();
        out.add("RidingSummary", summary);
        out.addProperty("CurrentBillingCycleFrom", monthStart(current));
        out.add("MonthlyHistory", history);
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    /**
     * One record per month with rides, oldest first; BillPeriod is YearMonth's yyyy-MM text and
     * DateTo the month's last second.
     */
    private JsonObject billingRecord(JsonObject s) {
        JsonArray records = new JsonArray();
        for (Map.Entry<YearMonth, List<JsonObject>> m : ridesByMonth(s).entrySet()) {
            JsonObject r = new JsonObject();
            r.addProperty("BillPeriod", m.getKey().toString());
            r.addProperty("DateFrom", iso(Instant.ofEpochSecond(monthStart(m.getKey()))));
            r.addProperty("DateTo", iso(Instant.ofEpochSecond(monthStart(m.getKey().plusMonths(1)) - 1)));
            r.addProperty("TotalDistance", sum(m.getValue(), "Distance"));
            records.add(r);
        }
        JsonObject out = new JsonObject();
        out.add("BillingRecordList", records);
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    private JsonObject billingStatistics(JsonObject s, long lastStart) {
        JsonArray monthly = new JsonArray();
        double odometer = 0;
        double totalCo2 = 0;
        for (Map.Entry<YearMonth, List<JsonObject>> m : ridesByMonth(s).entrySet()) {
            List<JsonObject> rides = m.getValue();
            // Odometer is the running distance over all months up to and including this one,
            // months before lastStart included even though they are not listed.
            odometer += sum(rides, "Distance");
            // Months starting before lastStart are skipped; a month starting exactly at lastStart
            // is listed.
            if (monthStart(m.getKey()) < lastStart) {
                continue;
            }
            JsonObject d = new JsonObject();
            d.addProperty("CycleStartTime", monthStart(m.getKey()));
            d.addProperty("CycleEndTime", monthStart(m.getKey().plusMonths(1)) - 1);
            // rides is not empty: ridesByMonth only creates a month's list while adding a ride to
            // it.
            d.addProperty("AvgSpeed", sum(rides, "AvgSpeed") / rides.size());
            d.addProperty("MaxSpeed", max(rides, "MaxSpeed"));
            d.addProperty("CycleKm", sum(rides, "Distance"));
            d.addProperty("CycleAh", sum(rides, "Consumption"));
            d.addProperty("Odometer", odometer);
            d.addProperty("CarbonDioxide", co2(sum(rides, "Distance")));
            totalCo2 += co2(sum(rides, "Distance"));
            monthly.add(d);
        }
        JsonObject out = new JsonObject();
        out.addProperty("TotalCarbonDioxide", totalCo2);
        out.add("MonthlyStatistics", monthly);
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    /** kg of CO2 a petrol scooter would have emitted over the distance. */
    private static double co2(double km) {
        // 0.06 kg per km, rounded to two decimals, e.g. 12.345 km gives 0.7407, 74.07 rounds to
        // 74, so 0.74.
        return Math.round(km * 0.06 * 100) / 100.0;
    }

    /**
     * The scooter comes from TripData's ScooterId; the raw trip is logged and a ride is added with
     * zero consumption and swaps, dated by StartTime (unix seconds) or now.
     */
    private JsonObject trip(JsonObject user, JsonObject trip) {
        JsonObject in = new JsonObject();
        in.add("ScooterId", trip.get("ScooterId"));
        JsonObject s = scooter(user, in);
        state.getAsJsonArray("tripLog").add(trip);
        JsonObject ride = new JsonObject();
        ride.addProperty("UpdateTime", iso(trip.has("StartTime") ? Instant.ofEpochSecond(trip.get("StartTime").getAsLong()) : Instant.now()));
        ride.add("Distance", trip.get("Distance"));
        ride.addProperty("Consumption", 0.0);
        ride.add("AvgSpeed", trip.get("AvgSpeed"));
        ride.add("MaxSpeed", trip.get("MaxSpeed"));
        ride.addProperty("BatterySwapPeriod", 0);
        s.getAsJsonArray("Rides").add(ride);
        return new JsonObject();
    }

    // ---- app settings: EULA, force update, push tokens, messages, badges, ads ----

    private JsonObject verifyEula(JsonObject user) {
        // UserAccepted is true when the user's accepted list holds the current Version; the call
        // creates an empty list on the user if none exists.
        JsonObject eula = state.getAsJsonObject("appEula");
        JsonObject out = new JsonObject();
        copy(eula, out, "AppEulaId", "Version", "ActiveDate");
        out.addProperty("UserAccepted", accepted(user).contains(eula.get("Version")));
        out.add("Url", download(eula.get("File").getAsString()));
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    /** The app unpacks the EULA download as a zip holding each language's folder of pages. */
    private static byte[] eulaZip(byte[] page) {
        // Two language folders, each with a directory entry and the same page under three file
        // names.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (String language : new String[] {"zh-hant", "en"}) {
                zip.putNextEntry(new java.util.zip.ZipEntry(language + "/"));
                zip.closeEntry();
                for (String name : new String[] {"eula.html", "privacy.html", "FOSS.htm"}) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(language + "/" + name));
                    zip.write(page);
                    zip.closeEntry();
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Creates the list on first use, on the state's own user object, so acceptances persist.
     */
    private JsonArray accepted(JsonObject user) {
        if (!user.has("AcceptedEulaVersions")) {
            user.add("AcceptedEulaVersions", new JsonArray());
        }
        return user.getAsJsonArray("AcceptedEulaVersions");
    }

    private JsonObject acceptEula(JsonObject user, JsonObject in) {
        JsonObject eula = state.getAsJsonObject("appEula");
        // Result tells whether the request names the current EULA id and version; only then, and
        // only with UserAccepted true, is the version recorded, and only once. Declining removes
        // no earlier acceptance.
        boolean current = eula.get("AppEulaId").equals(in.get("AppEulaId")) && eula.get("Version").equals(in.get("Version"));
        if (current && in.has("UserAccepted") && in.get("UserAccepted").getAsBoolean() && !accepted(user).contains(in.get("Version"))) {
            accepted(user).add(in.get("Version"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("Result", current);
        return out;
    }

    private JsonObject forceUpdate(JsonObject in) {
        // The lower-cased OSType picks the release, android when absent; an OS with no entry gives
        // code 5.
        String os = in.has("OSType") ? in.get("OSType").getAsString().toLowerCase(Locale.US) : "android";
        JsonObject release = state.getAsJsonObject("forceUpdate").getAsJsonObject(os);
        if (release == null) {
            throw new Fail(5, "no data");
        }
        // deepCopy keeps CachedTime out of the stored release.
        JsonObject out = release.deepCopy();
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    private JsonObject pushToken(JsonObject user, JsonObject in) {
        // Registering and expiring a push token send the same body. The app registers a new token
        // before it expires the older ones (GcmInstanceRegistrar.registerGcm), so a token the
        // scooter holds other than its latest is expired; any other token becomes the latest.
        JsonObject s = scooter(user, in);
        if (!s.has("PushTokens")) {
            s.add("PushTokens", new JsonArray());
        }
        JsonArray tokens = s.getAsJsonArray("PushTokens");
        // e.g. with tokens [a, b]: Id a is older and is dropped, leaving [b]; Id b is removed and
        // added again, still [a, b]; a new Id c gives [a, b, c].
        boolean older = tokens.contains(in.get("Id")) && !tokens.get(tokens.size() - 1).equals(in.get("Id"));
        tokens.remove(in.get("Id"));
        if (!older) {
            tokens.add(in.get("Id"));
        }
        JsonObject out = new JsonObject();
        // Result reports only whether a non-empty Id was sent, not what happened to the list.
        out.addProperty("Result", in.has("Id") && !in.get("Id").getAsString().isEmpty());
        return out;
    }

    private JsonObject messages(JsonObject user, JsonObject in) {
        // An absent or empty LastSyncTime gives null and so every message of the tab.
        Instant since = time(in.get("LastSyncTime"));
        JsonArray list = new JsonArray();
        JsonObject messages = state.getAsJsonObject("messages");
        boolean scooterTab = in.has("ScooterId");
        // scooter() checks ownership; the scooter's Id as stored in state is then used for
        // matching messages.
        String scooterId = scooterTab ? scooter(user, in).get("Id").getAsString() : null;
        for (JsonElement e : messages.getAsJsonArray(scooterTab ? "scooter" : "service")) {
            JsonObject m = e.getAsJsonObject();
            if ((scooterId == null || scooterId.equals(m.get("ScooterId").getAsString()))
                    && (since == null || time(m.get("UpdateTime")).isAfter(since))) {
                // The copy drops ScooterId, so the state's message keeps it for later filtering.
                JsonObject copy = m.deepCopy();
                copy.remove("ScooterId");
                list.add(copy);
            }
        }
        JsonObject out = new JsonObject();
        out.add("MessageList", list);
        return out;
    }

    /**
     * Badges updated strictly after since; copies drop UpdateTime but keep the HashFile fields the
     * constructor added.
     */
    private JsonObject badges(Instant since) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("badges")) {
            JsonObject badge = e.getAsJsonObject();
            if (since == null || time(badge.get("UpdateTime")).isAfter(since)) {
                JsonObject copy = badge.deepCopy();
                copy.remove("UpdateTime");
                list.add(copy);
            }
        }
        JsonObject out = new JsonObject();
        out.add("Badges", list);
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    private JsonObject ads(JsonObject in) {
        // fileName carries the city; empty or absent lists ads of every city. An ad is live from
        // StartTime (inclusive) to EndTime (exclusive).
        String city = in.has("fileName") ? in.get("fileName").getAsString() : "";
        Instant now = Instant.now();
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            boolean here = city.isEmpty() || ad.get("City").getAsString().equalsIgnoreCase(city);
            if (here && !time(ad.get("StartTime")).isAfter(now) && time(ad.get("EndTime")).isAfter(now)) {
                JsonObject wire = new JsonObject();
                copy(ad, wire, "Id", "Name", "ExpiryTime", "Type", "Score", "Url", "StartTime", "EndTime");
                String path = ad.get("File").getAsString();
                wire.addProperty("FileName", files + path);
                // MD5 of the bytes stored for the ad at startup.
                wire.addProperty("Hash", hex(digest("MD5", fileStore.get(path))));
                list.add(wire);
            }
        }
        JsonObject out = new JsonObject();
        out.add("AdList", list);
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    /**
     * Adds one to the ad's Visits, starting from 0; the id is matched case-insensitively and an
     * unknown id gives code 5.
     */
    private JsonObject adVisit(JsonObject in) {
        String id = in.get("MobAdId").getAsString();
        for (JsonElement e : state.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("Id").getAsString().equalsIgnoreCase(id)) {
                ad.addProperty("Visits", (ad.has("Visits") ? ad.get("Visits").getAsInt() : 0) + 1);
                return new JsonObject();
            }
        }
        throw new Fail(5, "no such ad");
    }

    // ---- stations: images, ratings, green hours; weather ----

    private JsonObject station(String id) {
        // The first station with the id, case-insensitive; null when none, which callers skip.
        for (JsonElement e : state.getAsJsonArray("stations")) {
            if (e.getAsJsonObject().get("Id").getAsString().equalsIgnoreCase(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Unknown ids are skipped; Order numbers a station's images from 0 in seed order.
     */
    private JsonObject vmImages(JsonArray ids) {
        JsonArray data = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject vm = station(id.getAsString());
            if (vm == null) {
                continue;
            }
            JsonArray images = new JsonArray();
            int order = 0;
            for (JsonElement url : vm.getAsJsonArray("Images")) {
                JsonObject image = new JsonObject();
                image.add("URL", url);
                image.addProperty("Order", order++);
                images.add(image);
            }
            JsonObject entry = new JsonObject();
            entry.add("VmId", vm.get("Id"));
            entry.add("Images", images);
            data.add(entry);
        }
        JsonObject out = new JsonObject();
        out.add("Data", data);
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    private JsonObject ratings(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject vm = station(id.getAsString());
            if (vm != null) {
                JsonObject r = new JsonObject();
                r.add("VmId", vm.get("Id"));
                r.add("Rating", vm.get("Rating"));
                r.add("BatteryCount", vm.get("BatteryCount"));
                // UpdateTime here is epoch seconds, not the ISO text other answers use.
                r.addProperty("UpdateTime", time(vm.get("UpdateTime")).getEpochSecond());
                list.add(r);
            }
        }
        JsonObject out = new JsonObject();
        out.add("VmRatingList", list);
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    private JsonObject greenHours(JsonObject in) {
        // From and To are unix seconds.
        long from = in.get("From").getAsLong();
        long to = in.get("To").getAsLong();
        JsonArray list = new JsonArray();
        for (JsonElement id : in.getAsJsonArray("VmIdList")) {
            JsonObject vm = station(id.getAsString());
            if (vm == null) {
                continue;
            }
            JsonArray profile = vm.getAsJsonArray("GreenHour");
            JsonArray values = new JsonArray();
            double total = 0;
            double top = 0;
            // Steps hourly from the hour containing From up to To inclusive, e.g. From 3700 and To
            // 7200 give 3600 and 7200.
            for (long t = from - from % 3600; t <= to; t += 3600) {
                // Reads the station profile at that instant's clock hour in UTC+8, so the profile
                // needs entries 0..23; e.g. t = 0 is 08:00 there and reads entry 8.
                double v = profile.get(ZonedDateTime.ofInstant(Instant.ofEpochSecond(t), ZoneOffset.ofHours(8)).getHour()).getAsDouble();
                JsonObject value = new JsonObject();
                value.addProperty("Time", iso(Instant.ofEpochSecond(t)));
                value.addProperty("Value", v);
                values.add(value);
                total += v;
                top = Math.max(top, v);
            }
            JsonObject info = new JsonObject();
            info.add("VmId", vm.get("Id"));
            // Boundary is the highest value in the range (0 when none is above 0) and Standard
            // their mean, 0 for an empty range such as From after To.
            info.addProperty("Boundary", top);
            info.addProperty("Standard", values.size() == 0 ? 0 : total / values.size());
            info.add("ValueList", values);
            list.add(info);
        }
        JsonObject out = new JsonObject();
        out.add("GreenHourList", list);
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    private JsonObject weather(JsonObject in) {
        int provider = in.get("ProviderId").getAsInt();
        boolean active = false;
        for (JsonElement p : state.getAsJsonObject("weather").getAsJsonArray("providers")) {
            // The provider counts as active when any listed provider has that Id and State 1.
            active |= p.getAsJsonObject().get("Id").getAsInt() == provider && p.getAsJsonObject().get("State").getAsInt() == 1;
        }
        JsonObject location = in.getAsJsonObject("Location");
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : state.getAsJsonObject("weather").getAsJsonArray("observations")) {
            JsonObject o = e.getAsJsonObject();
            double dLat = o.get("Latitude").getAsDouble() - location.get("Latitude").getAsDouble();
            double dLon = o.get("Longitude").getAsDouble() - location.get("Longitude").getAsDouble();
            // Squared difference in degrees, enough to rank observations; only the provider's own
            // observations compete and the first of equal distances wins.
            double d = dLat * dLat + dLon * dLon;
            if (o.get("ProviderId").getAsInt() == provider && d < best) {
                best = d;
                nearest = o;
            }
        }
        // An inactive provider, or none of its observations, gives code 5.
        if (!active || nearest == null) {
            throw new Fail(5, "no weather data");
        }
        JsonObject out = new JsonObject();
        copy(nearest, out, "WeatherCode", "IsRaining", "Humidity");
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    // ---- firmware, keys, security boost, on-board charger ----

    private JsonObject firmwareInfo(JsonObject s, JsonObject in) {
        // Stores the version the app reports and answers the scooter's IQVersion.
        s.add("FWVersion", in.get("FWVersion"));
        JsonObject out = new JsonObject();
        out.add("IQVersion", s.get("IQVersion"));
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    /**
     * The newest release with a part newer than the scooter's. The app sends its installed parts as
     * "ECU=7.1.0;MCU=1.0.0;..." (a bare version counts as the ECU's); parts a release doesn't name
     * are not compared.
     */
    private JsonObject releaseNote(JsonObject in) {
        Map<String, String> installed = new HashMap<>();
        // e.g. ECU=7.1.0;MCU=1.0.0 gives ECU 7.1.0 and MCU 1.0.0; a bare 7.1.0 has no =, so
        // indexOf gives -1 and substring(0) keeps it whole under ECU.
        for (String part : in.get("Version").getAsString().split(";")) {
            int eq = part.indexOf('=');
            installed.put(eq < 0 ? "ECU" : part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        JsonObject firmware = state.getAsJsonObject("firmware");
        // Releases are tried in state order and the first with any newer part is answered, so the
        // seed order decides which release counts as newest.
        for (JsonElement r : firmware.getAsJsonArray("releases")) {
            JsonObject release = r.getAsJsonObject();
            for (Map.Entry<String, JsonElement> part : release.getAsJsonObject("Parts").entrySet()) {
                String have = installed.get(part.getKey());
                if (have != null && compareVersions(part.getValue().getAsString(), have) > 0) {
                    JsonObject notes = release.getAsJsonObject("ReleaseNote");
                    String language = in.has("Language") ? in.get("Language").getAsString().toLowerCase(Locale.US) : "en";
                    // The first two letters pick the note, e.g. zh-TW gives zh; shorter codes use
                    // en, and so does a language the note lacks.
                    String key = language.length() >= 2 ? language.substring(0, 2) : "en";
                    // The note is a page of the file host; the answer gives its address.
                    String path = "firmware/note-" + part.getValue().getAsString() + "-" + key + ".html";
                    // The note file is rewritten on each call, under a path made of the part's
                    // version and the language.
                    fileStore.put(path, utf8((notes.has(key) ? notes.get(key) : notes.get("en")).getAsString()));
                    JsonObject out = new JsonObject();
                    out.addProperty("ReleaseNote", files + path);
                    out.add("EULA", firmware.get("eula"));
                    return out;
                }
            }
        }
        throw new Fail(5, "firmware up to date");
    }

    /**
     * Compares dot-separated numbers field by field, a missing field counting as 0: 1.10 is above
     * 1.9 and 1.0 equals 1. A non-numeric field throws NumberFormatException.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private byte[] key(JsonObject s) {
        // The scooter's SecurityKey text as UTF-8 bytes, the HMAC key of the proofs below.
        return utf8(s.get("SecurityKey").getAsString());
    }

    /**
     * The scooter's key as the app opens it (ScooterData's encryptedkey, GetSecurityKey's KeyData):
     * the proof HMAC(key, scooter id), then the key, sealed for the rider.
     */
    private String sealedKey(JsonObject s, JsonObject user) {
        // The plain text is the 32-byte proof followed by the key bytes.
        return b64(sealForRider(s, user, concat(hmac(key(s), utf8(s.get("Id").getAsString())), key(s))));
    }

    /** AES/CBC under the scooter id (key, its first 32 characters) and the rider's user id (IV, its first 16). */
    private static byte[] sealForRider(JsonObject s, JsonObject user, byte[] plain) {
        try {
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key and IV are the lower-cased ids as UTF-8, cut or zero-padded to 32 and 16 bytes,
            // e.g. a 36-character id gives its first 32 characters as an AES-256 key.
            aes.init(javax.crypto.Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(Arrays.copyOf(utf8(s.get("Id").getAsString().toLowerCase(Locale.ROOT)), 32), "AES"),
                    new javax.crypto.spec.IvParameterSpec(Arrays.copyOf(utf8(user.get("UserId").getAsString().toLowerCase(Locale.ROOT)), 16)));
            // PKCS5 padding adds 1 to 16 bytes, e.g. 64 bytes of input give 80.
            return aes.doFinal(plain);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Key exchange of a first pairing: the scooter's new key is derived from the numbers it sent.
     * KeyData (64 bytes, for the scooter) is the proof of its Number and the new key; KeyDevice
     * holds the new key for the phone in the second half of 64 bytes, sealed for the rider.
     */
    private JsonObject keyExt(JsonObject s, JsonObject user, JsonObject in) {
        byte[] number = bytes(in.get("Number"));
        byte[] plus = bytes(in.get("NumberPlus"));
        // The new key is HMAC(key, Number then NumberPlus), 32 bytes; this call does not change
        // the stored SecurityKey.
        byte[] newKey = hmac(key(s), concat(number, plus));
        JsonObject out = new JsonObject();
        out.addProperty("KeyData", b64(concat(hmac(key(s), number), newKey)));
        // The 64 plain bytes come out as 80 after padding, then Base64.
        out.addProperty("KeyDevice", b64(sealForRider(s, user, concat(hmac(key(s), plus), newKey))));
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // a's bytes followed by b's, in a new array.
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private JsonObject fotaImage(JsonObject s, JsonObject user, JsonObject in) {
        // The same proofs and key as the key exchange, without the phone's KeyDevice, plus the
        // stored firmware image.
        JsonObject out = keyExt(s, user, in);
        out.remove("KeyDevice");
        out.add("ImageBinbary", state.getAsJsonObject("firmware").getAsJsonObject("image").get("ImageBinbary"));
        out.addProperty("CachedTime", cachedTime());
        return out;
    }

    private JsonObject securityBoost(JsonObject s, JsonObject owner, JsonObject in) {
        // With EMail the body is a PIN reset: EMail must equal the plate ignoring case (else code
        // 7) and the password must match (else code 3), and a new BoostId is issued.
        if (in.has("EMail") && !in.get("EMail").getAsString().equalsIgnoreCase(s.get("Plate").getAsString())) {
            throw new Fail(7, "plate does not match");
        }
        // The plate comes with the owner's password, checked as the login does.
        if (in.has("EMail")) {
            checkPassword(owner, in);
        }
        // A BoostId is kept across ordinary calls and created only when missing or on a reset.
        if (!s.has("BoostId") || in.has("EMail")) {
            s.addProperty("BoostId", UUID.randomUUID().toString());
        }
        byte[] pin = in.has("PinCode") ? bytes(in.get("PinCode")) : new byte[0];
        byte[] a = in.has("RandomNumA") ? bytes(in.get("RandomNumA")) : new byte[0];
        byte[] b = in.has("RandomNumB") ? bytes(in.get("RandomNumB")) : new byte[0];
        s.addProperty("BoostPin", b64(pin));
        // The scooter reads the PIN back: its digit count and digits, masked with HMAC(key, RandomNumA).
        // The last byte is 1 for a reset the owner asked with the plate and password (a forgotten PIN):
        // the scooter then replaces the PIN it holds.
        byte[] pinCode = ByteBuffer.allocate(32).put((byte) pin.length).put(pin, 0, Math.min(pin.length, 30)).array();
        pinCode[31] = (byte) (in.has("EMail") ? 1 : 0);
        byte[] mask = hmac(key(s), a);
        for (int i = 0; i < pinCode.length; i++) {
            // The 32-byte HMAC-SHA256 mask covers the whole block, so the scooter gets it back by
            // XOR with the same mask.
            pinCode[i] ^= mask[i];
        }
        JsonObject out = new JsonObject();
        out.add("Id", s.get("BoostId"));
        out.addProperty("EncryptedPinCode", b64(pinCode));
        // HMAC-SHA256 output is already 32 bytes, so copyOf keeps it whole.
        out.addProperty("EncryptedNumB", b64(Arrays.copyOf(hmac(key(s), b), 32)));
        return out;
    }

    /**
     * On-board charger verification. The scooter's random number A (RandomNumA) comes with its
     * proof HMAC(key, A) (RandomNumB) and HMAC(key, A + exchange data) (Cipher); the exchange data
     * is the charger's serial (16 bytes) and the valid-until time of the policy it holds (u32
     * seconds). A wrong proof is refused with 8, a charger that is not the scooter's ("Obc" Serial)
     * with 12 (scooter or battery missing), a plan without charging days with 11 (payment due).
     * The answer: EncryptedNumB = HMAC(key, RandomNumB) for the scooter to check, and the new
     * policy (serial, valid-until now + PolicyDays, zero-padded to 32 bytes) masked with
     * HMAC(key, EncryptedNumB). It is kept under ChargingId until the app acknowledges it.
     */
    private JsonObject charge(JsonObject s, JsonObject in) {
        byte[] numA = in.has("RandomNumA") ? bytes(in.get("RandomNumA")) : new byte[0];
        byte[] numB = in.has("RandomNumB") ? bytes(in.get("RandomNumB")) : new byte[0];
        byte[] exchange = in.has("ExchangeData") ? bytes(in.get("ExchangeData")) : new byte[0];
        byte[] cipher = in.has("Cipher") ? bytes(in.get("Cipher")) : new byte[0];
        // The proofs are checked first, so a wrong one gives 8 before the charger's serial is
        // looked at; ExchangeDataLen must also equal the decoded exchange length.
        if (!Arrays.equals(numB, hmac(key(s), numA)) || !Arrays.equals(cipher, hmac(key(s), concat(numA, exchange)))
                || !in.has("ExchangeDataLen") || in.get("ExchangeDataLen").getAsLong() != exchange.length) {
            throw new Fail(8, "charger not verified");
        }
        JsonObject obc = s.getAsJsonObject("Obc");
        byte[] serial = obc == null ? null : utf8(obc.get("Serial").getAsString());
        // Arrays.equals also compares lengths, so Serial must be exactly 16 UTF-8 bytes to match
        // the first 16 bytes of the exchange data.
        if (serial == null || exchange.length < 16 || !Arrays.equals(serial, Arrays.copyOf(exchange, 16))) {
            throw new Fail(12, "charger not of this scooter");
        }
        int days = obc.get("PolicyDays").getAsInt();
        if (days <= 0) {
            throw new Fail(11, "payment due");
        }
        // e.g. PolicyDays 30 adds 2,592,000 seconds; the long factor keeps the product from
        // overflowing int.
        long until = Instant.now().getEpochSecond() + days * 86400L;
        byte[] encryptedNumB = hmac(key(s), numB);
        // 16 serial bytes, then the low 32 bits of until as 4 little-endian bytes, then 12 zero
        // bytes.
        byte[] policy = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).put(serial).putInt((int) until).array();
        byte[] mask = hmac(key(s), encryptedNumB);
        for (int i = 0; i < policy.length; i++) {
            policy[i] ^= mask[i];
        }
        String chargingId = UUID.randomUUID().toString();
        JsonObject pending = new JsonObject();
        pending.add("ScooterId", s.get("Id"));
        pending.addProperty("PolicyUntil", until);
        // The scooter's Obc gets the new PolicyUntil only when chargeAck confirms this id.
        pendingCharges.put(chargingId, pending);
        JsonObject out = new JsonObject();
        out.addProperty("ChargingId", chargingId);
        out.addProperty("EncryptedNumB", b64(encryptedNumB));
        out.addProperty("EncryptedData", b64(policy));
        return out;
    }

    /** The app's acknowledgement: the scooter took the policy, which the scooter's "Obc" now holds. */
    private JsonObject chargeAck(JsonObject in) {
        // remove lets each charging id be acknowledged once; a repeat or unknown id gives 6. The
        // scooter is matched by exact Id equality and must have an Obc object.
        JsonObject pending = pendingCharges.remove(in.get("ChargingId").getAsString());
        if (pending == null) {
            throw new Fail(6, "unknown charging id");
        }
        for (JsonElement s : state.getAsJsonArray("scooters")) {
            if (s.getAsJsonObject().get("Id").equals(pending.get("ScooterId"))) {
                s.getAsJsonObject().getAsJsonObject("Obc").add("PolicyUntil", pending.get("PolicyUntil"));
            }
        }
        return new JsonObject();
    }

    private JsonObject event(JsonObject s, JsonObject in) {
        // Appends SnapTime and TN to the scooter's Events list, creating the list on first use.
        if (!s.has("Events")) {
            s.add("Events", new JsonArray());
        }
        JsonObject event = new JsonObject();
        event.add("SnapTime", in.get("SnapTime"));
        event.add("TN", in.get("TN"));
        s.getAsJsonArray("Events").add(event);
        return new JsonObject();
    }

    // ---- telematics (GTU) ----

    private Reply telematics(String path, String query, String authorization, String body) {
        JsonObject user;
        try {
            // The authorization header is the Base64 access token itself; any failure decoding or
            // checking it, a missing header included, answers HTTP 401 with the error nested under
            // Error instead of the 249 form.
            user = sessionUser(authorization == null ? null : Base64.getMimeDecoder().decode(authorization.trim()));
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            JsonObject inner = new JsonObject();
            inner.addProperty("Code", 4);
            inner.addProperty("Message", "token invalid");
            inner.addProperty("ServiceCode", "replacement");
            error.add("Error", inner);
            return new Reply(401, "application/json; charset=utf-8", utf8(gson.toJson(error)));
        }
        JsonObject in = new JsonObject();
        // A JSON body wins over the query; from the query only scooterId is read, with %2D turned
        // into a hyphen and no other decoding.
        if (body != null && !body.isEmpty()) {
            in = JsonParser.parseString(body).getAsJsonObject();
        } else if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals("scooterId")) {
                    in.addProperty("ScooterId", kv[1].replace("%2D", "-").replace("%2d", "-"));
                }
            }
        }
        // An unknown or foreign scooter raises Fail outside the try above, so handle answers it
        // with 249.
        JsonObject s = scooter(user, in);
        // Gtu is the scooter's live telematics object; RemoteControl changes it in place.
        JsonObject gtu = s.getAsJsonObject("Gtu");
        JsonObject out = new JsonObject();
        Instant now = Instant.now();
        switch (path) {
            case "/Scooter/Info": {
                JsonObject info = new JsonObject();
                copy(gtu, info, "Capacity", "CellularSignalQuality", "GtuScooterState", "RemainingMileage", "GtuTrunkState",
                        "FrontTpms", "RearTpms");
                info.addProperty("SnapTime", iso(now));
                JsonArray data = new JsonArray();
                data.add(info);
                // CacheTime lets the app reuse this answer for 30 seconds.
                out.addProperty("CacheTime", iso(now.plusSeconds(30)));
                out.add("Data", data);
                out.add("GtuConnectStatus", gtu.get("GtuConnectStatus"));
                break;
            }
            case "/Scooter/Location": {
                JsonObject location = new JsonObject();
                copy(gtu, location, "Latitude", "Longitude", "Altitude");
                location.addProperty("Snaptime", iso(now));
                JsonArray data = new JsonArray();
                data.add(location);
                out.addProperty("CacheTime", iso(now.plusSeconds(30)));
                out.add("Data", data);
                break;
            }
            case "/Scooter/RemoteControl": {
                int command = in.getAsJsonObject("Command").get("CmdCode").getAsInt();
                // Commands change state only while GtuConnectStatus is 1; offline, Result is 0,
                // Success is false and the states are reported unchanged. Other command codes
                // change nothing.
                boolean online = gtu.get("GtuConnectStatus").getAsInt() == 1;
                if (online) {
                    // Lock states as the app reads them: 0 closed, 1 open, 2 locked.
                    if (command == 1 || command == 3) {
                        gtu.addProperty("GtuScooterState", 2);
                    } else if (command == 4) {
                        gtu.addProperty("GtuScooterState", 1);
                    } else if (command == 5) {
                        gtu.addProperty("GtuTrunkState", 1);
                    }
                }
                JsonObject detail = new JsonObject();
                detail.addProperty("Result", online ? 1 : 0);
                detail.add("CurrentScooterState", gtu.get("GtuScooterState"));
                detail.add("CurrentTrunkState", gtu.get("GtuTrunkState"));
                detail.add("CurrentBatteryState", gtu.get("BatteryState"));
                JsonArray data = new JsonArray();
                data.add(detail);
                out.addProperty("Success", online);
                out.add("Data", data);
                break;
            }
            default:
                return new Reply(404, "text/plain", new byte[0]);
        }
        return ok(out);
    }

    // ---- files ----

    private JsonObject download(String path) {
        // Url, MD5 of the stored bytes and an Expiry one hour ahead; the path must already be in
        // fileStore.
        JsonObject info = new JsonObject();
        info.addProperty("Url", files + path);
        info.addProperty("Hash", hex(digest("MD5", fileStore.get(path))));
        info.addProperty("Expiry", iso(Instant.now().plusSeconds(3600)));
        return info;
    }

    private Reply file(String path) {
        // A missing path gives 404; only .html paths are served as text/html, every other path as
        // octet-stream.
        byte[] content = fileStore.get(path);
        if (content == null) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        return new Reply(200, path.endsWith(".html") ? "text/html" : "application/octet-stream", content);
    }

    // ---- helpers ----

    /**
     * The app keeps an answer until its CachedTime. Its cache keeps the answers of many calls
     * under one (blank) name, so any later time would make one call's answer stand for another's:
     * the service answers with the current time, and every call reaches it, unless the state gives
     * its answers a validity ("CacheSeconds", which a test may set).
     */
    private String cachedTime() {
        JsonElement seconds = state.get("CacheSeconds");
        // e.g. CacheSeconds 60 gives now plus one minute; without it the answer expires at once.
        return iso(Instant.now().plusSeconds(seconds == null ? 0 : seconds.getAsLong()));
    }

    private Reply ok(JsonObject out) {
        return new Reply(200, "application/json; charset=utf-8", utf8(gson.toJson(out)));
    }

    private static void copy(JsonObject from, JsonObject to, String... names) {
        // Only names present in from are added, so absent fields stay absent rather than null; the
        // elements are shared with from, not copied.
        for (String name : names) {
            if (from.has(name)) {
                to.add(name, from.get(name));
            }
        }
    }

    /** Whether the server's time is later than the app's copy (or the app has none). */
    private static boolean after(JsonElement server, JsonElement app) {
        // A null server time gives false; a null app time with a server time gives true.
        Instant mine = time(server);
        Instant theirs = time(app);
        return mine != null && (theirs == null || mine.isAfter(theirs));
    }

    static Instant time(JsonElement value) {
        // Null, JSON null and empty text all mean no time.
        if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
            return null;
        }
        // The text needs an offset, e.g. Z or +08:00, which OffsetDateTime.parse turns into the
        // instant; text without one throws DateTimeParseException.
        return OffsetDateTime.parse(value.getAsString()).toInstant();
    }

    static String iso(Instant instant) {
        // Truncates to milliseconds and writes UTC with Z, e.g. 12.3456789 seconds become 12.345.
        return instant.truncatedTo(ChronoUnit.MILLIS).atOffset(ZoneOffset.UTC)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
    }

    private static byte[] bytes(JsonElement base64) {
        // MIME decoding skips characters outside the Base64 alphabet, such as line breaks.
        return Base64.getMimeDecoder().decode(base64.getAsString());
    }

    private static String b64(byte[] data) {
        // Standard alphabet with = padding and no line breaks.
        return Base64.getEncoder().encodeToString(data);
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] solidPng(int side, int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(side, side, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        // OR with 0x404040 sets bit 6 of each channel, so none is below 0x40, e.g. 0x102030
        // becomes 0x506070; Color ignores bits above 24, such as a negative hash code's sign.
        g.setColor(new java.awt.Color(rgb | 0x404040));
        g.fillRect(0, 0, side, side);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Two lowercase digits per byte; Formatter treats a byte as unsigned for %x, so -1
            // gives ff.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            // An unknown algorithm name is rethrown as an unchecked exception.
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha512(byte[] data) {
        return digest("SHA-512", data);
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            // HMAC-SHA256: 32 bytes of output for any key and data.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
