/*
 * The backend replacement's logic (stubs/server): accounts and sessions, billing (always unpaid
 * unless a test marks an account paid), the catalogue of catalogue.json, my list, playlists,
 * reviews and ratings, heartbeats and watch logs with resume positions and continue watching,
 * playback quality, downloads and devices, live channels and programmes. BackendServer calls one
 * method per route, holding this object's lock.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.BackendServer.Reply;
import server.BackendServer.Req;

/**
 * Keeps the whole backend in memory: the constructor indexes the catalogue tree by id into the
 * maps below, writing back-references (_series, _season, _number, _album) into the same child maps
 * that data holds, so later code reads those keys instead of searching parents. Accounts,
 * sessions, playlists, reviews, ratings, streams and watch logs live only in these fields, so
 * nothing outlives the object. Each route method reads its Req, resolves the caller through the
 * sessions map with auth or optionalAuth, and either returns a Reply or throws HttpError carrying
 * a status and an {"error":{"message"}} body. JSON is built as insertion-ordered maps by obj, and
 * lists are cut into pages with paging headers by paged.
 */
final class Backend {

  /**
   * Formats instants in UTC to whole seconds with a literal Z, dropping milliseconds: epoch
   * millisecond 1500 gives "1970-01-01T00:00:01Z".
   */
  static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
  /**
   * The data_usage values updateDataUsage accepts; any other string is refused with 422.
   */
  static final List<String> QUALITIES = List.of("auto", "ultra_high", "high", "medium", "low");
  static final String NO_SUBSCRIPTION = "No Subscription Found";

  /**
   * The catalogue tree itself; the constructor adds underscore keys into its child maps, so the
   * index maps below and this tree share the same map objects.
   */
  final Map<String, Object> data;
  final Map<String, Map<String, Object>> contents = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> seasons = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> episodes = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> albums = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> tracks = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> people = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> channels = new LinkedHashMap<>();
  /**
   * Seeded playlists have no owner and are public; playlists made through createPlaylist are owned
   * and private. Insertion order decides list order.
   */
  final Map<String, Playlist> playlists = new LinkedHashMap<>();
  final Map<String, Account> accounts = new LinkedHashMap<>();
  /**
   * Session token to account id. A token stays valid until logout removes it, and one account can
   * hold any number of tokens at once.
   */
  final Map<String, String> sessions = new HashMap<>();
  final Map<String, Review> reviews = new LinkedHashMap<>();
  /**
   * Content id to (account id to rating 0..5). Both addRating and addReview write here, so each
   * account has one rating per title, the latest written.
   */
  final Map<String, Map<String, Double>> ratings = new HashMap<>();
  /**
   * Keyed by uniq_key. Entries are only marked inactive, never removed, and insertion order is
   * start order, which heartbeat relies on to find the oldest sessions.
   */
  final Map<String, Stream> streams = new LinkedHashMap<>();
  final List<String> passwordResets = new ArrayList<>();
  final Search search;
  private final SecureRandom random = new SecureRandom();
  /**
   * One counter feeds account, review, playlist and playback log ids, so ids never repeat across
   * these kinds; the first one handed out is "1000".
   */
  private int nextId = 1000;
  /**
   * Bumped on each VOD position update, giving watch logs a strict order even when two updates
   * share the same millisecond.
   */
  private long logClock;

  Backend(Map<String, Object> data) {
    this.data = data;
    for (Map<String, Object> c : maps(data.get("contents"))) {
      String id = str(c, "id");
      contents.put(id, c);
      for (Map<String, Object> s : maps(c.get("seasons"))) {
        s.put("_series", id);
        seasons.put(str(s, "id"), s);
        // Episode numbers restart at 1 in each season and follow the list order; contentDetail
        // turns _number into a 0-based episode_index.
        int n = 1;
        for (Map<String, Object> e : maps(s.get("episodes"))) {
          e.put("_series", id);
          e.put("_season", str(s, "id"));
          e.put("_number", n++);
          episodes.put(str(e, "id"), e);
        }
      }
    }
    for (Map<String, Object> a : maps(data.get("albums"))) {
      albums.put(str(a, "id"), a);
      for (Map<String, Object> t : maps(a.get("tracks"))) {
        t.put("_album", str(a, "id"));
        tracks.put(str(t, "id"), t);
      }
    }
    for (Map<String, Object> p : maps(data.get("people"))) people.put(str(p, "id"), p);
    for (Map<String, Object> ch : maps(data.get("channels"))) channels.put(str(ch, "id"), ch);
    for (Map<String, Object> p : maps(data.get("playlists"))) {
      // Seeded playlists are built public with a null owner, which is what lets playlistJson send
      // a null owner name for them.
      Playlist playlist = new Playlist(str(p, "id"), str(p, "name"), null, true);
      for (Object t : list(p.get("tracks"))) playlist.tracks.add(String.valueOf(t));
      playlists.put(playlist.id, playlist);
    }
    // Built last, once every index is filled, since it is handed this object.
    search = new Search(this);
  }

  // ================= state =================

  static final class Account {
    /**
     * Only register sets passwordHash and salt, so an account made by socialLogin cannot sign in
     * through login.
     */
    String id, name, email, passwordHash, salt, provider, uid, gender, dob;
    /**
     * Read from the server.country system property when each account is created, so changing the
     * property affects only later accounts.
     */
    String country = System.getProperty("server.country", "United Kingdom");
    String planId;
    boolean paid;
    String dataUsage = "auto";
    String renewKey;
    /**
     * Insertion-ordered with no duplicates; myList reverses it so the title added last comes
     * first.
     */
    final LinkedHashSet<String> myList = new LinkedHashSet<>();
    /**
     * Item id to its log, one per episode, title or track; each VOD update overwrites the
     * position.
     */
    final Map<String, WatchLog> logs = new HashMap<>();
    /**
     * Devices are never removed from this map, only deactivated, so a removed device id stays
     * refused.
     */
    final Map<String, Device> devices = new LinkedHashMap<>();
  }

  /**
   * Position is in seconds; order comes from logClock and picks the latest log, not updatedAt.
   */
  static final class WatchLog {
    String itemId;
    int position;
    long updatedAt;
    long order;
  }

  static final class Device {
    String id, info;
    boolean active = true;
    /**
     * Content id to the last download status the device reported.
     */
    final Map<String, String> downloads = new LinkedHashMap<>();
  }

  static final class Playlist {
    final String id;
    String name;
    final String ownerId;
    final boolean isPublic;
    final List<String> tracks = new ArrayList<>();

    Playlist(String id, String name, String ownerId, boolean isPublic) {
      this.id = id;
      this.name = name;
      this.ownerId = ownerId;
      this.isPublic = isPublic;
    }
  }

  static final class Review {
    String id, contentId, userId, title, description;
    double rating;
    boolean anonymous;
    long createdAt;
  }

  static final class Stream {
    String key, logId, userId, itemId, type;
    /**
     * active turns false when the session is stopped or pushed out; superseded marks only the
     * second case, so updateLog can tell them apart.
     */
    boolean active = true, superseded;
    int position;
    long startedAt;
  }

  /**
   * Route methods throw this to end a request with an HTTP status; the body is always the error
   * shape below.
   */
  static final class HttpError extends RuntimeException {
    final int status;
    final Object body;

    HttpError(int status, String message) {
      super(message);
      this.status = status;
      this.body = error(message);
    }
  }

  /** The shape of every 4xx/5xx body: {"error":{"message":"..."}}. */
  static Map<String, Object> error(String message) {
    return obj("error", obj("message", message));
  }

  /** Only tests reach this, through BackendServer.markPaid. */
  void markPaid(String email, String planId) {
    // A plan id not under "plans" leaves the account unpaid without any error, since plan gives an
    // empty map for it.
    Account a = accountByEmail(email);
    if (a == null) throw new IllegalArgumentException("no account " + email);
    if (!plan(planId).isEmpty()) {
      a.paid = true;
      a.planId = planId;
    }
  }

  // ================= accounts, sessions, billing =================

  Reply register(Req r) {
    String email = r.param("email"), name = r.param("name"), password = r.param("password");
    if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(422, "Please enter a valid e-mail address");
    if (name == null) throw new HttpError(422, "Please enter your name");
    if (password == null || password.length() < 6) throw new HttpError(422, "The password needs at least 6 characters");
    if (accountByEmail(email) != null) throw new HttpError(409, "Email has already been taken");
    Account a = newAccount(email, name);
    // The salt is the first 16 hex characters of a fresh random token; the stored hash is SHA-256
    // over salt followed by password, as login recomputes it.
    a.salt = token().substring(0, 16);
    a.passwordHash = hash(a.salt, password);
    return Reply.json(accountReply(a, newSession(a)));
  }

  /**
   * An unknown address, an account with no password (made by socialLogin) and a wrong password all
   * get the same 401 message.
   */
  Reply login(Req r) {
    String email = r.param("email"), password = r.param("password");
    Account a = email == null ? null : accountByEmail(email);
    if (a == null || a.passwordHash == null || password == null || !a.passwordHash.equals(hash(a.salt, password))) {
      throw new HttpError(401, "Invalid e-mail or password");
    }
    return Reply.json(accountReply(a, newSession(a)));
  }

  /** Facebook or Google: the identity is the provider's user id; an e-mail already known is joined to it. */
  Reply socialLogin(Req r) {
    // Only the two provider names are accepted; uid is required but e-mail only when no account
    // matches.
    String provider = r.param("provider"), uid = r.param("uid"), email = r.param("email");
    if (provider == null || !(provider.equals("facebook") || provider.equals("google"))) throw new HttpError(422, "Unknown sign-in provider");
    if (uid == null) throw new HttpError(422, "Missing user id of the provider");
    Account a = null;
    // No break: when several accounts carry the same provider and uid, the last one in account
    // order wins.
    for (Account each : accounts.values()) {
      if (provider.equals(each.provider) && uid.equals(each.uid)) a = each;
    }
    // Falling back to the e-mail joins the provider identity onto an existing account; the lines
    // below then overwrite provider and uid, so an account keeps only its latest link.
    if (a == null && email != null) a = accountByEmail(email);
    if (a == null) {
      if (email == null) throw new HttpError(422, "The provider gave no e-mail address");
      a = newAccount(email, r.param("name") != null ? r.param("name") : email.substring(0, email.indexOf('@')));
    }
    a.provider = provider;
    a.uid = uid;
    if (r.param("gender") != null) a.gender = r.param("gender");
    if (r.param("dob") != null) a.dob = r.param("dob");
    return Reply.json(accountReply(a, newSession(a)));
  }

  Reply logout(Req r) {
    // The token is read before auth, which throws 401 for an unknown token, so only a valid
    // session is removed.
    String token = r.param("authentication_token");
    auth(r);
    sessions.remove(token);
    return Reply.json(obj("status", true, "message", "Signed out"));
  }

  Reply passwordReset(Req r) {
    String email = r.param("email");
    Account a = email == null ? null : accountByEmail(email);
    // An unknown address is answered with status false in a normal reply, not with an HttpError.
    if (a == null) return Reply.json(obj("status", false, "message", "No account uses this e-mail address"));
    // Only records the address; this method sends nothing itself.
    passwordResets.add(a.email);
    return Reply.json(obj("status", true, "message", "A link to reset the password was sent to " + a.email));
  }

  /** Seeded codes, or an account's own code ("REF" + its id). */
  Reply referral(Req r) {
    // The code is uppercased so seeded codes match in any case, and an account's own code is "REF"
    // plus its id: account 1003 answers to "ref1003" with a 10 percent discount.
    String code = r.var("code").toUpperCase(Locale.ROOT);
    for (Map<String, Object> c : maps(data.get("referral_codes"))) {
      if (str(c, "code").equalsIgnoreCase(code)) {
        return Reply.json(referralJson(code, str(c, "friend_name"), num(c, "discount_percent")));
      }
    }
    for (Account a : accounts.values()) {
      if (("REF" + a.id).equals(code)) return Reply.json(referralJson(code, a.name, 10));
    }
    throw new HttpError(404, "This referral code is not valid");
  }

  /**
   * The same facts go out under two sets of keys: the friend as friend_name and title, the percent
   * as a number and as the string value.
   */
  private static Map<String, Object> referralJson(String code, String friend, long percent) {
    return obj("valid", true, "code", code, "friend_name", friend, "discount_percent", percent,
        "title", friend, "value", String.valueOf(percent), "count", 1);
  }

  Reply validateSession(Req r) {
    return Reply.json(accountReply(auth(r), r.param("authentication_token")));
  }

  /** The subscription check: unpaid for every account unless a test marked it paid. */
  Reply subscriptionStatus(Req r) {
    // Built from accountReply, then two keys added; plan_id is null for an unpaid account.
    Account a = auth(r);
    Map<String, Object> reply = accountReply(a, r.param("authentication_token"));
    reply.put("subscription_status", a.paid ? "Active" : NO_SUBSCRIPTION);
    reply.put("plan_id", a.paid ? a.planId : null);
    return Reply.json(reply);
  }

  Reply userStatus(Req r) {
    return Reply.json(accountReply(auth(r), r.param("authentication_token")));
  }

  /** The user with the session flags: {"user":{...},"valid","subscribed","subscription_expired"}. */
  private Map<String, Object> accountReply(Account a, String token) {
    // subscription_expired is always false here; subscribed follows paid.
    return obj("user", userJson(a, token), "valid", true, "subscribed", a.paid, "subscription_expired", false);
  }

  Reply appUpdate(Req r) {
    Map<String, Object> app = map(data.get("app"));
    // A missing app_version counts as "0", so it is required whenever min_version is above zero.
    // Example: "2.1" against a min_version of "2.3" gives required true.
    String version = r.param("app_version") != null ? r.param("app_version") : "0";
    boolean required = compareVersions(version, str(app, "min_version")) < 0;
    boolean available = compareVersions(version, str(app, "latest_version")) < 0;
    return Reply.json(obj("update_required", required, "update_available", available, "latest_version", str(app, "latest_version")));
  }

  Reply plans(Req r) {
    // Only the three fixed plan ids are listed; each price also goes top-level under the part
    // before '-', so "basic-monthly" adds "basic".
    Map<String, Object> plans = map(data.get("plans"));
    List<Object> list = new ArrayList<>();
    Map<String, Object> reply = obj("currency", str(plans, "currency"));
    for (String id : List.of("basic-monthly", "standard-monthly", "family-monthly")) {
      Map<String, Object> p = map(plans.get(id));
      list.add(obj("id", id, "name", str(p, "name"), "price", p.get("price")));
      reply.put(id.substring(0, id.indexOf('-')), p.get("price"));
    }
    reply.put("plans", list);
    return Reply.json(reply);
  }

  /** Billing stays in force: every purchase is declined. */
  Reply purchase(Req r) {
    // An unknown plan gets 404 before the decline; a known plan is always declined with 402.
    auth(r);
    String planId = r.param("plan_id");
    if (planId == null || plan(planId).isEmpty()) throw new HttpError(404, "No such plan");
    return declined();
  }

  /** A card payment for a plan (or a rental): declined, whatever the card. */
  Reply cardPayment(Req r) {
    // The card details are never read; the answer is the same decline for any input.
    auth(r);
    return declined();
  }

  Reply rentPayment(Req r) {
    auth(r);
    return declined();
  }

  private static Reply declined() {
    // Status 402 with success false and an error object shaped like the one HttpError sends.
    return Reply.json(obj("success", false, "status", "declined", "error", obj("message", "The payment was declined"))).status(402);
  }

  Reply dataUsage(Req r) {
    return Reply.json(obj("data_usage", auth(r).dataUsage));
  }

  Reply updateDataUsage(Req r) {
    Account a = auth(r);
    // Stored per account and echoed by dataUsage and userJson.
    String option = r.param("data_usage");
    if (option == null || !QUALITIES.contains(option)) throw new HttpError(422, "Unknown playback quality");
    a.dataUsage = option;
    return Reply.json(obj("data_usage", a.dataUsage));
  }

  Account auth(Req r) {
    String token = r.param("authentication_token");
    // A missing token and an unknown token both give 401. The returned account is not null since
    // accounts are only ever added.
    String id = token == null ? null : sessions.get(token);
    if (id == null) throw new HttpError(401, "Please sign in again");
    return accounts.get(id);
  }

  /** The account of a valid token, or null when none is sent (a signed-out app sends "null"); a bad token is refused. */
  Account optionalAuth(Req r) {
    // The literal "null" counts as signed out, but any other unknown token still throws 401, so
    // routes that call this only to reject bad tokens do so on purpose.
    String token = r.param("authentication_token");
    return token == null || token.equals("null") ? null : auth(r);
  }

  private Account newAccount(String email, String name) {
    Account a = new Account();
    a.id = String.valueOf(nextId++);
    // Addresses are kept trimmed and lowercased; accountByEmail normalises lookups the same way,
    // so the two must change together.
    a.email = email.trim().toLowerCase(Locale.ROOT);
    a.name = name;
    // Twelve hex characters of a fresh token; renewPage finds the account by it.
    a.renewKey = token().substring(0, 12);
    accounts.put(a.id, a);
    return a;
  }

  private Account accountByEmail(String email) {
    String e = email.trim().toLowerCase(Locale.ROOT);
    // A linear scan over all accounts; the first match wins.
    for (Account a : accounts.values()) if (a.email.equals(e)) return a;
    return null;
  }

  private String newSession(Account a) {
    String token = token();
    sessions.put(token, a.id);
    return token;
  }

  private String token() {
    // 16 random bytes written as 32 lowercase hex characters.
    byte[] b = new byte[16];
    random.nextBytes(b);
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x));
    return sb.toString();
  }

  private static String hash(String salt, String password) {
    try {
      byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte x : d) sb.append(String.format("%02x", x));
      return sb.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private Map<String, Object> plan(String planId) {
    // A null or unknown plan id gives an empty map, so callers test isEmpty and str on it gives
    // null.
    Object p = planId == null ? null : map(data.get("plans")).get(planId);
    return p instanceof Map ? map(p) : new LinkedHashMap<>();
  }

  Map<String, Object> userJson(Account a, String token) {
    Map<String, Object> plan = plan(a.planId);
    // paid is tested first because an unpaid account may have no planId. Levels: -1 unpaid, 0
    // basic, 1 standard, 2 any other plan id.
    int level = !a.paid ? -1 : a.planId.startsWith("basic") ? 0 : a.planId.startsWith("standard") ? 1 : 2;
    // Plan keys are empty strings for an unpaid account; the token may be null when none was sent.
    return obj("id", a.id, "user_id", a.id, "name", a.name, "display_name", a.name, "user_name", a.email,
        "email", a.email, "authentication_token", token, "country", a.country, "country_id", 1,
        "premium", a.paid, "subscribed", a.paid, "subscription_expired", false,
        "subscription_status", a.paid ? "Active" : NO_SUBSCRIPTION, "active_subscription", a.paid ? a.planId : "",
        "plan_name", a.paid ? str(plan, "name") : "", "plan_type", a.paid ? "monthly" : "", "plan_level", level,
        "plan_price", a.paid ? String.valueOf(plan.get("price")) : "", "trial_days", 0, "trial_end_date", null,
        "days_remaining", a.paid ? 30 : 0, "can_download", a.paid, "has_tv_access", a.paid, "has_full_access", a.paid,
        "renew_key", a.renewKey, "needs_migration", false, "user_type", a.provider != null ? a.provider : "email",
        "manage_subscription_type", 0, "provider", a.provider, "referral_code", "REF" + a.id, "data_usage", a.dataUsage);
  }

  // ================= catalogue =================

  Reply homeLayout(Req r) {
    // optionalAuth decides whether the continue-watching row is shown.
    Account a = optionalAuth(r);
    List<Object> rows = new ArrayList<>();
    int position = 1;
    for (Map<String, Object> row : maps(data.get("layout"))) {
      // The continue-watching row is shown only to a signed-in account with something to resume;
      // positions are counted over kept rows, so skipping it moves later rows up by one.
      if (str(row, "target").equals("continue-watching") && (a == null || continueWatching(a).isEmpty())) continue;
      rows.add(obj("target", str(row, "target"), "name", str(row, "name"), "position", position++, "type", str(row, "type")));
    }
    return Reply.json(rows);
  }

  /** A home row's items; the target names what the row holds (see "layout" in catalogue.json). */
  Reply layoutContent(Req r) {
    // Targets are matched in this order; anything unmatched gives 404.
    Account a = optionalAuth(r);
    String target = r.param("target");
    if (target == null) throw new HttpError(422, "Missing target");
    String host = r.host;
    if (target.equals("continue-watching")) {
      // Only this target needs a signed-in account.
      if (a == null) throw new HttpError(401, "Please sign in again");
      List<Object> items = new ArrayList<>();
      for (Map<String, Object> c : continueWatching(a)) items.add(movieJson(c, a, host));
      return Reply.json(items);
    }
    if (target.equals("new-releases")) {
      List<Map<String, Object>> list = new ArrayList<>(contents.values());
      // Compares released_date as strings, which puts dates in yyyy-MM-dd form in date order;
      // newest first.
      list.sort(Comparator.comparing((Map<String, Object> c) -> str(c, "released_date")).reversed());
      return Reply.json(movies(list, a, host));
    }
    if (target.startsWith("type/") || target.startsWith("genre/")) {
      // The value after the first '/' is compared with each type or genre name turned into a slug:
      // "genre/sci-fi" matches a genre "Sci-Fi".
      String value = target.substring(target.indexOf('/') + 1);
      List<Map<String, Object>> list = new ArrayList<>();
      for (Map<String, Object> c : contents.values()) {
        List<String> values = target.startsWith("type/") ? List.of(str(c, "type")) : strings(c.get("genres"));
        for (String v : values) if (slugOf(v).equals(value)) list.add(c);
      }
      return Reply.json(movies(list, a, host));
    }
    if (target.startsWith("album/")) {
      // Drops the "album/" prefix, six characters.
      Map<String, Object> album = albums.get(target.substring(6));
      if (album == null) throw new HttpError(404, "No such row");
      return Reply.json(albumJson(album, host));
    }
    if (target.equals("playlists")) {
      List<Object> list = new ArrayList<>();
      for (Playlist p : playlists.values()) if (p.isPublic) list.add(playlistJson(p, host, false));
      return Reply.json(list);
    }
    if (target.equals("channels")) {
      List<Object> list = new ArrayList<>();
      for (Map<String, Object> ch : channels.values()) list.add(channelJson(ch, a, host));
      return Reply.json(list);
    }
    if (target.equals("on-now")) {
      List<Object> list = new ArrayList<>();
      long now = System.currentTimeMillis();
      // One programme per channel, the one airing now, found through onAir.
      for (Map<String, Object> ch : channels.values()) list.add(programmeJson(onAir(ch, now), a, host, true));
      return Reply.json(list);
    }
    throw new HttpError(404, "No such row");
  }

  Reply spotlights(Req r) {
    Account a = optionalAuth(r);
    List<Object> list = new ArrayList<>();
    int position = 1;
    for (Map<String, Object> s : maps(data.get("spotlights"))) {
      // The spotlight names a content id; its full movie JSON is nested under "content".
      Map<String, Object> c = contents.get(str(s, "content"));
      list.add(obj("id", str(s, "id"), "overlay_url", image(r.host, "spotlights", str(s, "id")),
          "spotlight_url", "contents/" + str(c, "id"), "spotlight_tag", str(s, "tag"), "spotlight_type", "movie",
          "visible", true, "position", position++, "bg_colour", str(s, "bg_colour"), "content", movieJson(c, a, r.host)));
    }
    return Reply.json(list);
  }

  Reply browse(Req r) {
    List<Object> list = new ArrayList<>();
    for (Map<String, Object> b : maps(data.get("browse"))) {
      // count is the size of what browseItems gives, the same set listContents pages through.
      list.add(obj("id", str(b, "id"), "count", browseItems(b).size(), "name", str(b, "name"),
          "overlay_url", image(r.host, "browse", str(b, "id")), "category", b.get("category")));
    }
    return Reply.json(list);
  }

  /** What a browse category holds: contents or albums of its types, people, or public playlists. */
  List<Object> browseItems(Map<String, Object> b) {
    // The category's name picks the kind of items; any name other than the first three falls to
    // public playlists.
    String kind = str(map(b.get("category")), "name");
    List<String> types = strings(b.get("types"));
    List<Object> items = new ArrayList<>();
    if (kind.equals("Main Content")) {
      for (Map<String, Object> c : contents.values()) if (types.contains(str(c, "type"))) items.add(c);
    } else if (kind.equals("Sub Content")) {
      for (Map<String, Object> al : albums.values()) if (types.contains(str(al, "type"))) items.add(al);
    } else if (kind.equals("Person")) {
      items.addAll(people.values());
    } else {
      for (Playlist p : playlists.values()) if (p.isPublic) items.add(p);
    }
    return items;
  }

  Reply topGenres(Req r) {
    // Counts titles per genre name. List.sort is stable, so genres with equal counts keep
    // first-seen order; count defaults to 10 and is cut to the number of genres.
    Map<String, Integer> counts = new LinkedHashMap<>();
    for (Map<String, Object> c : contents.values()) {
      for (String g : strings(c.get("genres"))) counts.merge(g, 1, Integer::sum);
    }
    List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
    sorted.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
    List<Object> list = new ArrayList<>();
    for (Map.Entry<String, Integer> e : sorted.subList(0, Math.min(r.intParam("count", 10), sorted.size()))) {
      list.add(obj("name", e.getKey(), "count", e.getValue()));
    }
    return Reply.json(list);
  }

  Reply topActors(Req r) {
    Map<String, Integer> counts = new LinkedHashMap<>();
    for (Map<String, Object> c : contents.values()) {
      // Counts credits whose role_type is Actor per person id; the same person twice in one cast
      // counts twice.
      for (Map<String, Object> credit : maps(c.get("cast"))) {
        if (str(credit, "role_type").equals("Actor")) counts.merge(str(credit, "person"), 1, Integer::sum);
      }
    }
    List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
    sorted.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
    List<Object> list = new ArrayList<>();
    for (Map.Entry<String, Integer> e : sorted.subList(0, Math.min(r.intParam("count", 10), sorted.size()))) {
      list.add(personJson(people.get(e.getKey()), r.host));
    }
    return Reply.json(list);
  }

  /**
   * An album id is answered with albumJson alone, before the title lookup, so it never gets cast,
   * seasons or ratings.
   */
  Reply contentDetail(Req r) {
    Account a = optionalAuth(r);
    if (albums.containsKey(r.var("id"))) return Reply.json(albumJson(albums.get(r.var("id")), r.host));
    Map<String, Object> c = content(r.var("id"));
    Map<String, Object> m = movieJson(c, a, r.host);
    List<Object> cast = new ArrayList<>();
    for (Map<String, Object> credit : maps(c.get("cast"))) {
      Map<String, Object> p = people.get(str(credit, "person"));
      Map<String, Object> entry = personJson(p, r.host);
      entry.put("person_id", num(p, "id"));
      entry.put("role_name", str(credit, "role_name"));
      entry.put("role_type", str(credit, "role_type"));
      cast.add(entry);
    }
    m.put("cast_and_crew", cast);
    List<Object> sections = new ArrayList<>();
    for (Map<String, Object> s : maps(c.get("sections"))) {
      Map<String, Object> album = albums.get(str(s, "album"));
      // Each section names an album; trackList gives an empty list when that album is not known.
      sections.add(obj("type", obj("name", str(s, "type")), "tracks", trackList(album, r.host)));
    }
    m.put("sections", sections);
    List<Object> seasonList = new ArrayList<>();
    for (Map<String, Object> s : maps(c.get("seasons"))) {
      int count = list(s.get("episodes")).size();
      seasonList.add(obj("id", str(s, "id"), "name", str(s, "name"), "overlay", image(r.host, "seasons", str(s, "id")),
          "overlay_url", image(r.host, "seasons", str(s, "id")), "episodes_count", count, "episode_count", count));
    }
    m.put("seasons", seasonList);
    // last_watched appears only when the latest log of this title is an episode; its index is
    // 0-based, so episode _number 3 gives 2.
    WatchLog last = a == null ? null : lastLog(a, c);
    if (last != null && episodes.containsKey(last.itemId)) {
      Map<String, Object> e = episodes.get(last.itemId);
      m.put("last_watched", obj("season_id", str(e, "_season"), "episode_id", last.itemId, "episode_index", num(e, "_number") - 1));
    }
    // ratings_count counts only ratings given through this backend, while average_rating falls
    // back to the catalogue rating when there are none.
    Map<String, Double> userRatings = ratings.getOrDefault(str(c, "id"), Collections.emptyMap());
    m.put("average_rating", averageRating(c));
    m.put("ratings_count", userRatings.size());
    m.put("user_rated", a != null && userRatings.containsKey(a.id));
    m.put("user_rating", a == null ? null : userRatings.get(a.id));
    m.put("status", entitled(a, c) ? "available" : "subscription_required");
    m.put("background_image_url", image(r.host, "backdrops", str(c, "id")));
    m.put("backdrop_url", image(r.host, "backdrops", str(c, "id")));
    m.put("category_id", str(c, "type"));
    m.put("white_style", false);
    return Reply.json(m);
  }

  Reply episodes(Req r) {
    Account a = optionalAuth(r);
    Map<String, Object> c = content(r.var("id"));
    Map<String, Object> s = seasons.get(r.var("season"));
    // The season must belong to this series; a season of another series gives 404 like an unknown
    // one.
    if (s == null || !str(s, "_series").equals(str(c, "id"))) throw new HttpError(404, "No such season");
    List<Object> list = new ArrayList<>();
    for (Map<String, Object> e : maps(s.get("episodes"))) list.add(episodeJson(e, a, r.host));
    return Reply.json(list);
  }

  /** A browse category's albums (Movie2 objects, each with its tracks in one section), paged. */
  Reply listContents(Req r) {
    // Called only to refuse a bad token; items below are built without the account, so my_list is
    // false and purchased holds only for free titles. 15 per page by default.
    optionalAuth(r);
    Map<String, Object> category = null;
    for (Map<String, Object> b : maps(data.get("browse"))) if (str(b, "id").equals(r.var("id"))) category = b;
    if (category == null) throw new HttpError(404, "No such list");
    String kind = str(map(category.get("category")), "name");
    if (!kind.equals("Main Content") && !kind.equals("Sub Content")) throw new HttpError(404, "No such list");
    List<Object> items = new ArrayList<>();
    for (Object item : browseItems(category)) {
      items.add(kind.equals("Sub Content") ? albumJson(map(item), r.host) : movieWithSections(map(item), r.host));
    }
    return paged(items, r, 15);
  }

  private Map<String, Object> movieWithSections(Map<String, Object> c, String host) {
    // With a null account, and sections always an empty list.
    Map<String, Object> m = movieJson(c, null, host);
    m.put("sections", new ArrayList<>());
    return m;
  }

  Reply slug(Req r) {
    String slug = r.var("slug");
    // Titles are searched before albums, so a title and an album whose names slug the same resolve
    // to the title. An unknown slug gets an error key, not an HttpError.
    for (Map<String, Object> c : contents.values()) {
      if (slugOf(str(c, "name")).equals(slug)) {
        return Reply.json(obj("id", str(c, "id"), "name", str(c, "name"), "type", obj("name", str(c, "type"), "category", obj("name", "Main Content"))));
      }
    }
    for (Map<String, Object> al : albums.values()) {
      if (slugOf(str(al, "name")).equals(slug)) {
        return Reply.json(obj("id", str(al, "id"), "name", str(al, "name"), "type", obj("name", str(al, "type"), "category", obj("name", "Sub Content"))));
      }
    }
    return Reply.json(obj("error", "This link leads nowhere"));
  }

  // ================= reviews and ratings =================

  Reply reviews(Req r) {
    // Called only to refuse a bad token. Reviews are listed newest first by createdAt, 10 per
    // page.
    optionalAuth(r);
    Map<String, Object> c = content(r.var("id"));
    List<Review> list = new ArrayList<>();
    for (Review rev : reviews.values()) if (rev.contentId.equals(str(c, "id"))) list.add(rev);
    list.sort(Comparator.comparingLong((Review x) -> x.createdAt).reversed());
    List<Object> json = new ArrayList<>();
    for (Review rev : list) json.add(reviewJson(rev, r.host));
    return paged(json, r, 10);
  }

  /** One review per account and title: a second one replaces the first. */
  Reply addReview(Req r) {
    // Checks run in order: session, title (404), rating (422), then title or text (422). A second
    // review by the same account keeps its id but gets a new createdAt, so it moves to the top of
    // the list.
    Account a = auth(r);
    Map<String, Object> c = content(r.param("content_id"));
    double rating = rating(r.param("rating"));
    String title = r.param("title"), description = r.param("description");
    if (title == null && description == null) throw new HttpError(422, "A review needs a title or a text");
    Review rev = null;
    for (Review each : reviews.values()) if (each.userId.equals(a.id) && each.contentId.equals(str(c, "id"))) rev = each;
    if (rev == null) {
      rev = new Review();
      rev.id = String.valueOf(nextId++);
      rev.contentId = str(c, "id");
      rev.userId = a.id;
      reviews.put(rev.id, rev);
    }
    rev.title = title;
    rev.description = description;
    rev.rating = rating;
    // Only the exact string "true" makes a review anonymous.
    rev.anonymous = "true".equals(r.param("anonymous"));
    rev.createdAt = System.currentTimeMillis();
    // The review's rating also becomes the account's rating for the title, replacing any earlier
    // one.
    ratings.computeIfAbsent(rev.contentId, k -> new HashMap<>()).put(a.id, rating);
    return Reply.json(reviewJson(rev, r.host));
  }

  Reply deleteReview(Req r) {
    Account a = auth(r);
    Review rev = reviews.get(r.var("id"));
    if (rev == null) throw new HttpError(404, "No such review");
    if (!rev.userId.equals(a.id)) throw new HttpError(403, "Only its author can delete a review");
    reviews.remove(rev.id);
    return Reply.json(obj("status", true));
  }

  Reply addRating(Req r) {
    Account a = auth(r);
    Map<String, Object> c = content(r.param("content_id"));
    double rating;
    // An unreadable rating is answered with status false in a normal reply, unlike addReview,
    // which throws 422.
    try {
      rating = rating(r.param("rating"));
    } catch (HttpError e) {
      return Reply.json(obj("status", false, "errors", e.getMessage()));
    }
    ratings.computeIfAbsent(str(c, "id"), k -> new HashMap<>()).put(a.id, rating);
    return Reply.json(obj("status", true, "average_rating", averageRating(c)));
  }

  private static double rating(String value) {
    try {
      // A null value makes parseDouble throw, which is caught, and NaN fails the range test, so
      // both end in 422; "5" passes and "5.5" does not.
      double v = Double.parseDouble(value);
      if (v >= 0 && v <= 5) return v;
    } catch (Exception ignored) {
    }
    throw new HttpError(422, "A rating goes from 0 to 5");
  }

  private double averageRating(Map<String, Object> c) {
    Map<String, Double> r = ratings.get(str(c, "id"));
    // With no ratings given here, the catalogue's own rating string is returned as a number.
    if (r == null || r.isEmpty()) return Double.parseDouble(str(c, "rating"));
    double sum = 0;
    for (double v : r.values()) sum += v;
    // The mean rounded to one decimal: ratings 4, 4 and 5 give 13/3 = 4.333, times 10 rounds to
    // 43, so 4.3.
    return Math.round(sum / r.size() * 10) / 10.0;
  }

  private Map<String, Object> reviewJson(Review rev, String host) {
    Account author = accounts.get(rev.userId);
    // An anonymous review hides the author's name and id but still sends user_id.
    String name = rev.anonymous ? "Anonymous" : author.name;
    return obj("id", rev.id, "content_id", rev.contentId, "user_id", rev.userId, "user_name", name,
        "user", obj("id", rev.anonymous ? null : author.id, "name", name, "image_url", null),
        "title", rev.title, "description", rev.description, "rating", rev.rating, "anonymous", rev.anonymous,
        "created_at", ISO.format(Instant.ofEpochMilli(rev.createdAt)));
  }

  // ================= my list and playlists =================

  Reply myList(Req r) {
    Account a = auth(r);
    List<String> ids = new ArrayList<>(a.myList);
    // Reversed so the title added last comes first; 39 per page by default.
    Collections.reverse(ids);
    List<Object> items = new ArrayList<>();
    for (String id : ids) items.add(movieJson(contents.get(id), a, r.host));
    return paged(items, r, 39);
  }

  Reply addToMyList(Req r) {
    Account a = auth(r);
    Map<String, Object> c = content(r.param("content_id"));
    // A title already present leaves the set unchanged and reports so, with the same count.
    boolean added = a.myList.add(str(c, "id"));
    return Reply.json(obj("status", added ? "added" : "already in my list", "count", a.myList.size()));
  }

  Reply removeFromMyList(Req r) {
    Account a = auth(r);
    String id = r.param("content_id");
    // The raw id is removed without checking the catalogue; an id not in the list gives 404.
    if (id == null || !a.myList.remove(id)) throw new HttpError(404, "This title is not in my list");
    return Reply.json(obj("status", "removed", "count", a.myList.size()));
  }

  Reply userPlaylists(Req r) {
    Account a = auth(r);
    List<Object> list = new ArrayList<>();
    for (Playlist p : playlists.values()) if (a.id.equals(p.ownerId)) list.add(playlistJson(p, r.host, true));
    // No playlists gives an error object rather than an empty page.
    if (list.isEmpty()) return Reply.json(obj("error", "No playlists yet"));
    return paged(list, r, 4);
  }

  Reply publicPlaylists(Req r) {
    List<Object> list = new ArrayList<>();
    for (Playlist p : playlists.values()) if (p.isPublic) list.add(playlistJson(p, r.host, true));
    return paged(list, r, 10);
  }

  /** Creates an account's playlist holding its first track, or empty when no track is named ("null" is none). */
  Reply createPlaylist(Req r) {
    Account a = auth(r);
    String name = r.param("playlist_name");
    if (name == null || name.trim().isEmpty()) return Reply.json(obj("success", false, "errors", "The playlist needs a name"));
    for (Playlist p : playlists.values()) {
      // Names must differ per owner, ignoring case and surrounding spaces; other accounts may
      // reuse a name.
      if (a.id.equals(p.ownerId) && p.name.equalsIgnoreCase(name.trim())) return Reply.json(obj("success", false, "errors", "A playlist of that name exists"));
    }
    String trackId = r.param("sub_content_id");
    // "null" and an empty string both mean no first track.
    if ("null".equals(trackId) || "".equals(trackId)) trackId = null;
    if (trackId != null && !tracks.containsKey(trackId)) return Reply.json(obj("success", false, "errors", "No such track"));
    // Playlists made here are always private.
    Playlist p = new Playlist(String.valueOf(nextId++), name.trim(), a.id, false);
    if (trackId != null) p.tracks.add(trackId);
    playlists.put(p.id, p);
    return Reply.json(obj("success", true, "id", p.id, "playlist", playlistJson(p, r.host, false)));
  }

  Reply renamePlaylist(Req r) {
    Account a = auth(r);
    Playlist p = ownPlaylist(a, r.var("id"));
    String name = r.param("name");
    // Unlike createPlaylist, renaming does not check for a clash with the account's other names.
    if (name == null || name.trim().isEmpty()) return Reply.json(obj("errors", "The playlist needs a name"));
    p.name = name.trim();
    return Reply.json(obj("success", true, "id", p.id, "name", p.name));
  }

  Reply deletePlaylist(Req r) {
    Account a = auth(r);
    // The id comes from a parameter here, while the other playlist routes take it from the path.
    Playlist p = playlists.get(r.param("id"));
    if (p == null || !a.id.equals(p.ownerId)) return Reply.json(obj("errors", "No such playlist of yours"));
    playlists.remove(p.id);
    return Reply.json(obj("success", true));
  }

  /** A playlist's tracks, paged. Public ones for anyone; an account's own only for itself. */
  Reply playlistTracks(Req r) {
    Account a = optionalAuth(r);
    Playlist p = playlists.get(r.var("id"));
    // Public playlists are open to anyone, private ones only to their owner; others get an error
    // object, not an HttpError.
    if (p == null || !(p.isPublic || (a != null && a.id.equals(p.ownerId)))) return Reply.json(obj("error", "No such playlist"));
    List<Object> list = new ArrayList<>();
    for (String t : p.tracks) list.add(trackJson(tracks.get(t), r.host));
    return paged(list, r, 20);
  }

  Reply playlistDetails(Req r) {
    Account a = optionalAuth(r);
    Playlist p = playlists.get(r.var("id"));
    if (p == null || !(p.isPublic || (a != null && a.id.equals(p.ownerId)))) throw new HttpError(404, "No such playlist");
    return Reply.json(playlistJson(p, r.host, true));
  }

  Reply addTrack(Req r) {
    Account a = auth(r);
    Playlist p = ownPlaylist(a, r.var("id"));
    String trackId = r.param("sub_content_id");
    if (trackId == null || !tracks.containsKey(trackId)) return Reply.json(obj("success", false, "errors", "No such track"));
    // A track can appear at most once in a playlist built through this route.
    if (p.tracks.contains(trackId)) return Reply.json(obj("success", false, "errors", "Already in this playlist"));
    p.tracks.add(trackId);
    return Reply.json(obj("success", true, "tracks_count", p.tracks.size()));
  }

  Reply removeTrack(Req r) {
    Account a = auth(r);
    Playlist p = ownPlaylist(a, r.var("id"));
    // Reports whether the track was in the list; List.remove drops its first occurrence only.
    return Reply.json(obj("status", p.tracks.remove(r.var("track"))));
  }

  private Playlist ownPlaylist(Account a, String id) {
    Playlist p = playlists.get(id);
    if (p == null || !a.id.equals(p.ownerId)) throw new HttpError(404, "No such playlist of yours");
    return p;
  }

  Map<String, Object> playlistJson(Playlist p, String host, boolean withTracks) {
    int seconds = 0;
    List<Object> list = new ArrayList<>();
    for (String t : p.tracks) {
      // Durations are seconds in the data; 3725 in total is shown as "1:02:05", 185 as "3:05".
      seconds += Integer.parseInt(str(tracks.get(t), "duration"));
      list.add(trackJson(tracks.get(t), host));
    }
    // The cover is the first track's image, or the playlist's own image when it has no tracks.
    String cover = p.tracks.isEmpty() ? image(host, "playlists", p.id) : image(host, "tracks", p.tracks.get(0));
    Map<String, Object> m = obj("id", p.id, "name", p.name, "duration", seconds >= 3600
        ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60) : String.format("%d:%02d", seconds / 60, seconds % 60),
        "tracks_count", String.valueOf(p.tracks.size()), "overlay_url", cover, "public", p.isPublic,
        "user_id", p.ownerId, "owner", p.ownerId == null ? null : accounts.get(p.ownerId).name);
    if (withTracks) m.put("tracks", list);
    return m;
  }

  // ================= playback =================

  /** Stream addresses of a title, an episode or a track; titles need an active subscription unless free. */
  Reply video(Req r, String kind) {
    // Tracks need only a session; a title or episode is checked through topContent, so an episode
    // is playable when its series is free or the account is paid.
    Account a = auth(r);
    String id = r.var("id");
    Map<String, Object> item;
    if (kind.equals("tracks")) {
      item = tracks.get(id);
      if (item == null) throw new HttpError(404, "No such track");
    } else {
      item = playable(id);
      if (!entitled(a, topContent(id))) throw new HttpError(403, "An active subscription is needed to watch this title");
    }
    return Reply.json(videoJson(kind.equals("tracks") ? "tracks" : "contents", id, item, a, r.host));
  }

  Reply preview(Req r) {
    optionalAuth(r);
    Map<String, Object> c = content(r.var("id"));
    // Only a preview flag of Boolean true opens the preview; a string "true" does not.
    if (!Boolean.TRUE.equals(c.get("preview"))) throw new HttpError(404, "No preview for this title");
    return Reply.json(videoJson("previews", str(c, "id"), c, null, r.host));
  }

  private Map<String, Object> videoJson(String kind, String id, Map<String, Object> item, Account a, String host) {
    // Every address points under /media/<kind>/<id>/, which mediaFile answers.
    String base = "http://" + host + "/media/" + kind + "/" + id + "/";
    List<Object> pmds = List.of(obj("url", base + "480.m3u8"), obj("url", base + "720.m3u8"));
    // end_credits is two minutes before the end, never below 0: 1500 seconds gives "1380".
    // resume_at comes from the account's log of this exact id, and a preview passes no account so
    // it is "0".
    int duration = Integer.parseInt(str(item, "duration"));
    WatchLog log = a == null ? null : a.logs.get(id);
    return obj("id", id, "name", str(item, "name"), "duration", String.valueOf(duration),
        "two_channel_hls_v4", base + "2ch.m3u8", "five_channel_aac_hls_v4", base + "5ch.m3u8",
        "five_channel_aac_hls", base + "5ch_aac.m3u8", "subtitle_vtt_url", base + "subtitles.vtt",
        "loggable_id", id, "loggable_type", kind.equals("tracks") ? "Track" : episodes.containsKey(id) ? "Episode" : "Content",
        "end_credits", String.valueOf(Math.max(0, duration - 120)), "resume_at", log == null ? "0" : String.valueOf(log.position),
        "pmd", pmds, "two_channel_pmds", pmds, "five_channel_aac_pmds", pmds, "five_channel_ac3_pmds", pmds, "chromecast_pmds", pmds);
  }

  /**
   * Starts a playback session (VOD, or live/catch-up with "event"). Each account may play on as many
   * screens as its plan gives (one without a plan); a new session past that ends the oldest.
   */
  Reply heartbeat(Req r) {
    // Tracks need only a session; titles and episodes need entitlement. For live and catch-up, an
    // epg_id names its channel by the part before the first '-', as programmes builds ids.
    Account a = auth(r);
    String event = r.param("event");
    Stream s = new Stream();
    if (event == null) {
      String id = r.param("content_id");
      if (id == null || (tracks.get(id) == null && !contents.containsKey(id) && !episodes.containsKey(id))) {
        throw new HttpError(404, "Nothing to play under this id");
      }
      // Refusal for a missing subscription is an error object, not an HttpError.
      if (!tracks.containsKey(id) && !entitled(a, topContent(id))) return Reply.json(obj("error", "An active subscription is needed"));
      s.itemId = id;
      s.type = "vod";
    } else {
      String channelId = r.param("channel_id");
      String epgId = r.param("epg_id");
      Map<String, Object> ch = channelId != null ? channels.get(channelId) : epgId != null ? channels.get(epgId.split("-")[0]) : null;
      if (ch == null) throw new HttpError(404, "No such channel or programme");
      if (!channelEntitled(a, ch)) return Reply.json(obj("error", "An active subscription is needed"));
      s.itemId = channelId != null ? channelId : epgId;
      s.type = event;
    }
    // Screens per account: 1 unpaid or basic, 2 standard, 4 any other plan.
    int screens = !a.paid ? 1 : a.planId.startsWith("basic") ? 1 : a.planId.startsWith("standard") ? 2 : 4;
    List<Stream> active = new ArrayList<>();
    for (Stream each : streams.values()) if (each.userId.equals(a.id) && each.active) active.add(each);
    // Ends the oldest active sessions so that, with the new one added, exactly screens are active.
    // Example: a standard plan with 2 active runs i = 0 only, ending the first; with none active
    // nothing ends.
    for (int i = 0; i <= active.size() - screens; i++) {
      active.get(i).active = false;
      active.get(i).superseded = true;
    }
    s.key = token();
    s.logId = String.valueOf(nextId++);
    s.userId = a.id;
    s.startedAt = System.currentTimeMillis();
    streams.put(s.key, s);
    return Reply.json(obj("uniq_key", s.key, "log_id", s.logId, "time_intervel", "30"));
  }

  /** Moves a session's play position; for VOD it becomes the account's resume position. */
  Reply updateLog(Req r) {
    Account a = auth(r);
    Stream s = streams.get(r.param("uniq_key"));
    // The session must exist, belong to this account and match log_id. Superseded is tested before
    // inactive so a session pushed out by another device gets its own message.
    if (s == null || !s.userId.equals(a.id) || !s.logId.equals(r.param("log_id"))) return Reply.json(obj("error", "Unknown playback session"));
    if (s.superseded) return Reply.json(obj("error", "This account is playing on another device"));
    if (!s.active) return Reply.json(obj("error", "This playback session has ended"));
    int seconds;
    try {
      // The time is read as a number and truncated: "12.9" becomes 12. A missing or unreadable
      // time gives 422.
      seconds = (int) Double.parseDouble(r.param("time"));
    } catch (Exception e) {
      throw new HttpError(422, "The time must be a number of seconds");
    }
    if (seconds < 0) throw new HttpError(422, "The time must be a number of seconds");
    s.position = seconds;
    // Only VOD sessions write the account's watch log; live and catch-up positions stay on the
    // stream.
    if (s.type.equals("vod")) {
      WatchLog log = a.logs.computeIfAbsent(s.itemId, k -> new WatchLog());
      log.itemId = s.itemId;
      log.position = seconds;
      log.updatedAt = System.currentTimeMillis();
      log.order = ++logClock;
    }
    return Reply.json(obj("status", true, "resume_at", String.valueOf(seconds)));
  }

  Reply stopHeartbeat(Req r) {
    Account a = auth(r);
    Stream s = streams.get(r.param("uniq_key"));
    // Stopping is allowed only on the account's own session; it is kept, marked inactive.
    if (s == null || !s.userId.equals(a.id)) throw new HttpError(404, "Unknown playback session");
    s.active = false;
    return Reply.json(obj("status", true));
  }

  /** Titles with a resume position short of the end, the latest first (a series once, by its latest episode). */
  List<Map<String, Object>> continueWatching(Account a) {
    // Walks logs newest first, skips tracks, and keeps each title once, only through its latest
    // log, so a series appears by its newest episode.
    List<WatchLog> logs = new ArrayList<>(a.logs.values());
    logs.sort(Comparator.comparingLong((WatchLog l) -> l.order).reversed());
    List<Map<String, Object>> list = new ArrayList<>();
    for (WatchLog l : logs) {
      if (tracks.containsKey(l.itemId)) continue;
      Map<String, Object> c = topContent(l.itemId);
      if (list.contains(c) || lastLog(a, c) != l) continue;
      // Only a position above 0 and below 95 percent of the item's length counts: for 3600 seconds
      // the cut is 3420, so 3420 itself is left out.
      if (l.position > 0 && l.position < Integer.parseInt(str(playable(l.itemId), "duration")) * 95 / 100) list.add(c);
    }
    return list;
  }

  /**
   * The latest non-track log whose title, found by topContent, is this very map.
   */
  private WatchLog lastLog(Account a, Map<String, Object> c) {
    WatchLog last = null;
    for (WatchLog l : a.logs.values()) {
      if (!tracks.containsKey(l.itemId) && topContent(l.itemId) == c && (last == null || l.order > last.order)) last = l;
    }
    return last;
  }

  boolean entitled(Account a, Map<String, Object> c) {
    // Free titles need no account; otherwise a paid account is needed.
    return Boolean.TRUE.equals(c.get("free")) || (a != null && a.paid);
  }

  private boolean channelEntitled(Account a, Map<String, Object> ch) {
    return Boolean.TRUE.equals(ch.get("free")) || (a != null && a.paid);
  }

  /**
   * A subtitle file, or an HLS media playlist whose segments add up to the item's length (a
   * preview's first two minutes); a channel's playlist is live: a moving window with no end tag.
   */
  Reply mediaFile(Req r) {
    // A .vtt request gets a single cue naming kind and id, whatever the item.
    String file = r.var("file"), kind = r.var("kind"), id = r.var("id");
    if (file.endsWith(".vtt")) {
      return Reply.bytes("text/vtt", ("WEBVTT\n\n00:00:01.000 --> 00:00:04.000\n" + kind + " " + id + "\n").getBytes(StandardCharsets.UTF_8));
    }
    if (!file.endsWith(".m3u8")) throw new HttpError(404, "No such file");
    StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
    if (kind.equals("channels")) {
      if (!channels.containsKey(id)) throw new HttpError(404, "No such channel");
      // The media sequence steps every 10 seconds, and the three 10-second segments named after it
      // make a moving live window.
      long sequence = System.currentTimeMillis() / 10_000;
      text.append("#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
      for (long i = sequence; i < sequence + 3; i++) text.append("#EXTINF:10.0,\nlive-").append(i).append(".ts\n");
    } else {
      Map<String, Object> item = kind.equals("tracks") ? tracks.get(id) : playableOrNull(id);
      if (item == null) throw new HttpError(404, "No such file");
      int seconds = Integer.parseInt(str(item, "duration"));
      if (kind.equals("previews")) seconds = Math.min(seconds, 120);
      text.append("#EXT-X-TARGETDURATION:60\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
      // 60-second segments with a shorter last one: 150 seconds gives segments of 60, 60 and 30. A
      // preview is capped at 120 seconds.
      for (int at = 0, n = 0; at < seconds; at += 60, n++) {
        text.append("#EXTINF:").append(Math.min(60, seconds - at)).append(".0,\nsegment-").append(n).append(".ts\n");
      }
      text.append("#EXT-X-ENDLIST\n");
    }
    return Reply.bytes("application/vnd.apple.mpegurl", text.toString().getBytes(StandardCharsets.UTF_8));
  }

  // ================= downloads and devices =================

  static final String[][] DOWNLOAD_QUALITIES = {{"480p", "4096"}, {"720p", "8192"}};

  /** Download files of an item for this device, which is registered (two devices at most). */
  Reply downloads(Req r, String kind) {
    // The item is checked first (404), then payment (401), and only then is the device registered,
    // so unpaid accounts register no devices.
    Account a = auth(r);
    String id = r.var("id");
    Map<String, Object> item = kind.equals("tracks") ? tracks.get(id) : playable(id);
    if (item == null) throw new HttpError(404, "Nothing to download under this id");
    if (!a.paid) throw new HttpError(401, "Downloads need an active subscription");
    device(a, r.param("device_id"), r.param("device_info"));
    List<Object> list = new ArrayList<>();
    for (String[] q : DOWNLOAD_QUALITIES) {
      // Each file name is "<id>-<resolution>.mp4", and size is computed from the same bytes
      // downloadFile sends.
      String name = id + "-" + q[0] + ".mp4";
      list.add(obj("url", "http://" + r.host + "/downloads/" + name, "resolution", q[0], "format", "mp4",
          "caption_url", "http://" + r.host + "/media/" + kind + "/" + id + "/subtitles.vtt", "size", downloadBytes(name).length));
    }
    return Reply.json(list);
  }

  private Device device(Account a, String deviceId, String info) {
    // A missing id gives 422; a deactivated device is refused for good; a new device registers
    // only while fewer than two are active. The info is kept from its first registration.
    if (deviceId == null) throw new HttpError(422, "Missing device id");
    Device d = a.devices.get(deviceId);
    if (d != null && !d.active) throw new HttpError(401, "This device was removed from downloads");
    if (d == null) {
      int active = 0;
      for (Device each : a.devices.values()) if (each.active) active++;
      if (active >= 2) throw new HttpError(401, "Downloads are already on two devices; remove one first");
      d = new Device();
      d.id = deviceId;
      d.info = info;
      a.devices.put(deviceId, d);
    }
    return d;
  }

  Reply downloadFile(Req r) {
    String name = r.var("file");
    // The id is the part before the first '-': "ep12-720p.mp4" gives "ep12". No session is
    // checked.
    String id = name.contains("-") ? name.substring(0, name.indexOf('-')) : "";
    if (!name.endsWith(".mp4") || (playableOrNull(id) == null && !tracks.containsKey(id))) throw new HttpError(404, "No such file");
    return Reply.bytes("video/mp4", downloadBytes(name));
  }

  /** The file's bytes are made from its name: a header line, then a pattern, 4 or 8 KiB. */
  static byte[] downloadBytes(String name) {
    // 4096 bytes unless the name holds "-480p" or "-720p"; when both appear the later table row
    // wins. After the header line, each byte comes from the name's hashCode plus its offset, so a
    // name always gives the same bytes.
    int size = 4096;
    for (String[] q : DOWNLOAD_QUALITIES) if (name.contains("-" + q[0])) size = Integer.parseInt(q[1]);
    byte[] out = new byte[size];
    byte[] head = ("HEROTALKIES DOWNLOAD " + name + "\n").getBytes(StandardCharsets.UTF_8);
    for (int i = 0; i < size; i++) out[i] = i < head.length ? head[i] : (byte) (name.hashCode() + i);
    return out;
  }

  Reply deviceStatus(Req r) {
    Account a = auth(r);
    // An unknown device answers is_active false, but a removed one throws 401.
    Device d = a.devices.get(r.param("device_id"));
    if (d != null && !d.active) throw new HttpError(401, "This device was removed from downloads");
    return Reply.json(obj("is_active", d != null && d.active));
  }

  Reply devices(Req r) {
    Account a = auth(r);
    List<Object> list = new ArrayList<>();
    // downloads counts the distinct content ids the device has reported.
    for (Device d : a.devices.values()) list.add(obj("device_id", d.id, "device_info", d.info, "is_active", d.active, "downloads", d.downloads.size()));
    return Reply.json(list);
  }

  Reply removeDevice(Req r) {
    Account a = auth(r);
    Device d = a.devices.get(r.param("device_id"));
    if (d == null || !d.active) throw new HttpError(404, "No such device");
    // Kept in the map as inactive, which frees a slot in device while keeping this id refused.
    d.active = false;
    return Reply.json(obj("status", true));
  }

  Reply downloadStats(Req r) {
    Account a = auth(r);
    Device d = a.devices.get(r.param("device_id"));
    if (d == null || !d.active) throw new HttpError(401, "This device is not registered for downloads");
    String id = r.param("downloadable_content_id"), status = r.param("download_status");
    if (id == null || status == null) return Reply.json(obj("error", "Missing download or status"));
    // The latest status reported for a content id replaces the earlier one.
    d.downloads.put(id, status);
    return Reply.json(obj("status", true));
  }

  // ================= live TV =================

  Reply channels(Req r) {
    // 80 channels per page by default.
    Account a = optionalAuth(r);
    List<Object> list = new ArrayList<>();
    for (Map<String, Object> ch : channels.values()) list.add(channelJson(ch, a, r.host));
    return paged(list, r, 80);
  }

  /** A channel's programmes of one day, 24 hours from "date" (an ISO time, or yyyy-MM-dd from its UTC midnight; today if unreadable), each with the channel. */
  Reply channelProgrammes(Req r) {
    Account a = optionalAuth(r);
    Map<String, Object> ch = channels.get(r.var("id"));
    if (ch == null) throw new HttpError(404, "No such channel");
    // The day comes from the first ten characters; a full ISO time or epoch milliseconds in "date"
    // starts the 24 hours there instead of at midnight.
    LocalDate day = day(r.param("date"));
    long from = instant(r.param("date"), day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
    List<Object> list = new ArrayList<>();
    for (Map<String, Object> p : programmes(ch, from, from + 86_400_000L)) list.add(programmeJson(p, a, r.host, true));
    return paged(list, r, 200);
  }

  /** What each channel shows at "date" (an ISO time; now if missing), with the channel. */
  Reply livePrograms(Req r) {
    Account a = optionalAuth(r);
    // A missing or unreadable date means now.
    long at = instant(r.param("date"), System.currentTimeMillis());
    List<Object> list = new ArrayList<>();
    for (Map<String, Object> ch : channels.values()) list.add(programmeJson(onAir(ch, at), a, r.host, true));
    return paged(list, r, 60);
  }

  /**
   * Every channel's programmes starting in [start_at_gteq, start_at_lt), at most 14 days, each with its channel. A timeshifted
   * channel's come at the times they air (as onAir counts them), picked by those times as its channel's day picks them: with the
   * one already on air at start_at_gteq.
   */
  Reply epgPrograms(Req r) {
    Account a = optionalAuth(r);
    // -1 marks a missing or unreadable bound so the check below refuses it; a longer range is cut
    // to 14 days after start_at_gteq.
    long from = instant(r.param("start_at_gteq"), -1), to = instant(r.param("start_at_lt"), -1);
    if (from < 0 || to < 0 || to <= from) throw new HttpError(422, "start_at_gteq and start_at_lt must be ISO times, the first earlier");
    to = Math.min(to, from + 14 * 86_400_000L);
    List<Object> list = new ArrayList<>();
    for (Map<String, Object> ch : channels.values()) {
      long shift = shift(ch);
      // A timeshifted channel is asked for listed times shifted back, then its programmes are
      // moved forward to airing times. Channels without shift drop programmes that began before
      // the window, while shifted ones keep the one already on air.
      for (Map<String, Object> p : programmes(ch, from - shift, to - shift)) {
        if (shift == 0 && (long) p.get("_start") < from) continue;
        // programmes builds fresh maps on each call, so moving _start and _end here changes
        // nothing shared.
        p.put("_start", (long) p.get("_start") + shift);
        p.put("_end", (long) p.get("_end") + shift);
        list.add(programmeJson(p, a, r.host, true));
      }
    }
    return paged(list, r, 2000);
  }

  Reply stream(Req r) {
    Account a = auth(r);
    Map<String, Object> ch = channels.get(r.var("id"));
    if (ch == null) throw new HttpError(404, "No such channel");
    if (!channelEntitled(a, ch)) throw new HttpError(403, "An active subscription is needed for this channel");
    // t is the requested time, or now when missing or unreadable.
    long time = instant(r.param("time"), System.currentTimeMillis());
    return Reply.json(obj("data", obj("url", "http://" + r.host + "/media/channels/" + str(ch, "id") + "/live.m3u8?t=" + time)));
  }

  /** The channel's schedule repeated from each UTC midnight; programmes overlapping [from, to). */
  List<Map<String, Object>> programmes(Map<String, Object> ch, long from, long to) {
    // Starts at the UTC day of "from" and walks day by day while a day begins before "to".
    List<Map<String, Object>> out = new ArrayList<>();
    LocalDate day = Instant.ofEpochMilli(from).atZone(ZoneOffset.UTC).toLocalDate();
    while (day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() < to) {
      long start = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
      long midnight = start + 86_400_000L;
      int index = 0;
      List<Map<String, Object>> schedule = maps(ch.get("schedule"));
      while (start < midnight) {
        // Slots repeat in order from each midnight, and the last one is cut at midnight. Example:
        // 90- and 30-minute slots give 00:00-01:30, 01:30-02:00, 02:00-03:30 and so on.
        Map<String, Object> slot = schedule.get(index % schedule.size());
        long end = Math.min(midnight, start + num(slot, "minutes") * 60_000L);
        // Keeps programmes overlapping [from, to), so one that started before "from" and is still
        // running is included.
        if (end > from && start < to) {
          // Ids are channel id, the day without dashes, and the slot index of that day; heartbeat
          // and the channel lookups read the channel id back from the first part.
          out.add(obj("id", str(ch, "id") + "-" + day.toString().replace("-", "") + "-" + index, "title", str(slot, "title"),
              "_start", start, "_end", end, "_channel", str(ch, "id")));
        }
        start = end;
        index++;
      }
      day = day.plusDays(1);
    }
    return out;
  }

  /** The programme airing at "at". */
  private Map<String, Object> onAir(Map<String, Object> ch, long at) {
    long listed = at - shift(ch);
    // The window [listed, listed + 1) holds only the programme covering that millisecond; its
    // times stay at listed times, not shifted.
    return programmes(ch, listed, listed + 1).get(0);
  }

  /** How much later than listed a channel airs its schedule, in ms: a timeshifted channel by its timezone_offset (seconds). */
  private static long shift(Map<String, Object> ch) {
    // timezone_offset is in seconds: 3600 gives 3,600,000 ms later.
    return Boolean.TRUE.equals(ch.get("timeshifted")) ? num(ch, "timezone_offset") * 1000L : 0;
  }

  private Map<String, Object> programmeJson(Map<String, Object> p, Account a, String host, boolean withChannel) {
    Map<String, Object> m = obj("id", str(p, "id"), "title", str(p, "title"), "image", image(host, "programmes", str(p, "id")),
        "start_at", ISO.format(Instant.ofEpochMilli((long) p.get("_start"))), "end_at", ISO.format(Instant.ofEpochMilli((long) p.get("_end"))),
        "channel_id", str(p, "_channel"));
    // The nested channel carries its own purchased flag for the account.
    if (withChannel) m.put("channel", channelJson(channels.get(str(p, "_channel")), a, host));
    return m;
  }

  private Map<String, Object> channelJson(Map<String, Object> ch, Account a, String host) {
    String id = str(ch, "id");
    // purchased is channelEntitled for this account; a null account sees it true only for free
    // channels.
    return obj("id", id, "lebara_id", "HT" + id, "name", str(ch, "name"), "image", image(host, "channels", id),
        "overlay", image(host, "channels", id + "-overlay"), "overlay_bg", image(host, "channels", id + "-bg"),
        "rating", ch.get("rating"), "number", ch.get("number"), "timeshifted", ch.get("timeshifted"),
        "timezone_offset", ch.get("timezone_offset"), "purchased", channelEntitled(a, ch), "description", str(ch, "description"),
        "free", ch.get("free"), "published", true);
  }

  private static LocalDate day(String date) {
    try {
      // A null or short date throws and is caught, giving today in UTC.
      return LocalDate.parse(date.substring(0, 10));
    } catch (Exception e) {
      return LocalDate.now(ZoneOffset.UTC);
    }
  }

  private static long instant(String iso, long fallback) {
    // An ISO instant is tried first, then a plain number of epoch milliseconds, then the fallback.
    if (iso == null) return fallback;
    try {
      return Instant.parse(iso).toEpochMilli();
    } catch (Exception e) {
      try {
        return Long.parseLong(iso);
      } catch (Exception e2) {
        return fallback;
      }
    }
  }

  // ================= search =================

  Reply search(Req r) {
    // Called only to refuse a bad token; the search ignores the account.
    optionalAuth(r);
    return Reply.json(search.query(r.var("index"), r.params, r.host));
  }

  // ================= web pages =================

  Reply accountPage(Req r) {
    Account a = auth(r);
    // The name, e-mail and plan name go through esc before entering the page.
    String html = "<html><body><h1>" + esc(a.name) + "</h1><p>" + esc(a.email) + "</p><p>"
        + (a.paid ? "Plan: " + esc(str(plan(a.planId), "name")) : NO_SUBSCRIPTION) + "</p></body></html>";
    return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
  }

  Reply renewPage(Req r) {
    for (Account a : accounts.values()) {
      // Found by renew key alone, with no session; an unknown key gives 404.
      if (a.renewKey.equals(r.var("key"))) {
        String html = "<html><body><h1>Renew</h1><p>" + esc(a.email) + "</p><p>Payments can't be taken here.</p></body></html>";
        return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
      }
    }
    throw new HttpError(404, "No such renewal");
  }

  private static String esc(String s) {
    // '&' is replaced first so the entities added after it are not escaped again.
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  // ================= JSON of catalogue items =================

  Map<String, Object> movieJson(Map<String, Object> c, Account a, String host) {
    // logs is added only when the account has watched this title; for a series it names the latest
    // episode and its season.
    String id = str(c, "id");
    List<Object> genres = new ArrayList<>();
    for (String g : strings(c.get("genres"))) genres.add(obj("name", g));
    Map<String, Object> m = obj("id", id, "name", str(c, "name"), "slug", slugOf(str(c, "name")),
        "thumbnail_url", image(host, "contents", id), "overlay_url", image(host, "contents", id + "-overlay"),
        "released_date", str(c, "released_date"), "year", year(c), "duration", minutes(c), "genres", genres,
        "rating", str(c, "rating"), "source_detail_id", id, "cc", c.get("cc"), "hd", c.get("hd"),
        "audio_channel", str(c, "audio_channel"), "synopsis", str(c, "synopsis"),
        "my_list", a != null && a.myList.contains(id), "is_serial", c.get("seasons") != null,
        "type", obj("name", str(c, "type"), "category", obj("name", "Main Content")), "preview", c.get("preview"),
        "purchased", entitled(a, c), "free", c.get("free"), "price", Boolean.TRUE.equals(c.get("free")) ? "0" : c.get("price"),
        "weightage", c.get("weightage"), "view_expired_in", c.get("view_expired_in"));
    WatchLog log = a == null ? null : lastLog(a, c);
    if (log != null) {
      Map<String, Object> e = episodes.get(log.itemId);
      // The duration is that of the logged item, the episode for a series, not of the series.
      m.put("logs", obj("resume_at", String.valueOf(log.position), "duration", str(playable(log.itemId), "duration"),
          "episode_id", e == null ? null : log.itemId, "season_id", e == null ? null : str(e, "_season"), "serial_id", e == null ? null : id,
          "updated_at", ISO.format(Instant.ofEpochMilli(log.updatedAt))));
    }
    return m;
  }

  private List<Object> movies(List<Map<String, Object>> list, Account a, String host) {
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> c : list) out.add(movieJson(c, a, host));
    return out;
  }

  private Map<String, Object> episodeJson(Map<String, Object> e, Account a, String host) {
    String id = str(e, "id");
    // The log is read by episode id, so each episode has its own resume point.
    WatchLog log = a == null ? null : a.logs.get(id);
    return obj("id", id, "name", str(e, "name"), "title", str(e, "name"), "synopsis", str(e, "synopsis"),
        "thumbnail_url", image(host, "episodes", id), "overlay_url", image(host, "episodes", id + "-overlay"),
        "duration", str(e, "duration"), "source_detail_id", id, "season_id", str(e, "_season"), "serial_id", str(e, "_series"),
        "episode_number", e.get("_number"),
        "logs", log == null ? null : obj("resume_at", String.valueOf(log.position), "duration", str(e, "duration")));
  }

  /** A sub content (album) as the app's Movie2: the title's keys (duration in minutes) and its tracks in one section. */
  Map<String, Object> albumJson(Map<String, Object> al, String host) {
    String id = str(al, "id");
    int seconds = 0;
    // Sums track seconds, then sends whole minutes through minutes(int), like a title's duration.
    for (Map<String, Object> t : maps(al.get("tracks"))) seconds += Integer.parseInt(str(t, "duration"));
    return obj("id", id, "name", str(al, "name"), "slug", slugOf(str(al, "name")), "thumbnail_url", image(host, "albums", id),
        "overlay_url", image(host, "albums", id + "-overlay"), "released_date", str(al, "released_date"),
        "duration", minutes(seconds), "audio_channel", str(al, "audio_channel"), "genres", new ArrayList<>(), "is_serial", false,
        "type", obj("name", str(al, "type"), "category", obj("name", "Sub Content")), "tracks_count", list(al.get("tracks")).size(),
        "sections", List.of(obj("type", obj("name", str(al, "type")), "tracks", trackList(al, host))));
  }

  private List<Object> trackList(Map<String, Object> album, String host) {
    List<Object> list = new ArrayList<>();
    if (album != null) for (Map<String, Object> t : maps(album.get("tracks"))) list.add(trackJson(t, host));
    return list;
  }

  Map<String, Object> trackJson(Map<String, Object> t, String host) {
    // The album comes through the _album key written by the constructor.
    Map<String, Object> al = albums.get(str(t, "_album"));
    String id = str(t, "id");
    return obj("id", id, "name", str(t, "name"), "overlay_url", image(host, "tracks", id), "thumbnail_url", image(host, "tracks", id),
        "duration", str(t, "duration"), "url", "contents/tracks/" + id + "/video",
        "type", obj("name", str(al, "type"), "category", obj("name", "Sub Content")),
        "content", obj("id", str(al, "id"), "name", str(al, "name"), "released_date", str(al, "released_date")));
  }

  Map<String, Object> personJson(Map<String, Object> p, String host) {
    // id is sent as a number through num.
    return obj("id", num(p, "id"), "name", str(p, "name"), "gender", str(p, "gender"), "thumbnail_url", image(host, "people", str(p, "id")));
  }

  // ================= lookups and helpers =================

  Map<String, Object> content(String id) {
    // A null id and an unknown id both give 404.
    Map<String, Object> c = id == null ? null : contents.get(id);
    if (c == null) throw new HttpError(404, "No such title");
    return c;
  }

  /** A title or an episode. */
  Map<String, Object> playable(String id) {
    // Throws 404 where playableOrNull gives null.
    Map<String, Object> item = playableOrNull(id);
    if (item == null) throw new HttpError(404, "No such title");
    return item;
  }

  private Map<String, Object> playableOrNull(String id) {
    // Looks in titles, then episodes, then tracks, so a track id also resolves here.
    if (contents.containsKey(id)) return contents.get(id);
    if (episodes.containsKey(id)) return episodes.get(id);
    return tracks.get(id);
  }

  /** The title an item belongs to: itself, or an episode's series. */
  Map<String, Object> topContent(String id) {
    // An episode gives its series through _series; anything else gives playable's result, a track
    // giving itself.
    if (episodes.containsKey(id)) return contents.get(str(episodes.get(id), "_series"));
    return playable(id);
  }

  static int year(Map<String, Object> c) {
    // The first four characters of released_date.
    return Integer.parseInt(str(c, "released_date").substring(0, 4));
  }

  /** A main title's duration as the app reads it: whole minutes (the data file keeps seconds). */
  static String minutes(Map<String, Object> c) {
    // Reads the title's seconds and rounds them to minutes.
    return minutes(Integer.parseInt(str(c, "duration")));
  }

  static String minutes(int seconds) {
    // Rounds to the nearest minute: 5400 gives "90", 89 gives "1", 29 gives "0".
    return String.valueOf((seconds + 30) / 60);
  }

  static String slugOf(String name) {
    // Lowercases, turns each run of other characters into one '-', then trims dashes at the ends:
    // "The Lost City!" gives "the-lost-city".
    return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
  }

  static String image(String host, String kind, String id) {
    // A scheme-less address starting with "//", so the client's own scheme applies.
    return "//" + host + "/images/" + kind + "/" + id + ".png";
  }

  /** One page of a list with the paging headers the app reads; "page" counts from 1. */
  static Reply paged(List<Object> all, Req r, int defaultPerPage) {
    // per_page and page are raised to at least 1, and there is always at least one page. Example:
    // 25 items at 10 per page give 3 pages; page 3 holds items 20 to 24 and has no X-Next-Page.
    int perPage = Math.max(1, r.intParam("per_page", defaultPerPage));
    int totalPages = Math.max(1, (all.size() + perPage - 1) / perPage);
    int page = Math.max(1, r.intParam("page", 1));
    // A page past the end gives an empty list but still sends the headers.
    List<Object> slice = page > totalPages ? new ArrayList<>()
        : new ArrayList<>(all.subList((page - 1) * perPage, Math.min(all.size(), page * perPage)));
    Reply reply = Reply.json(slice).header("X-Total", String.valueOf(all.size()))
        .header("X-Total-Pages", String.valueOf(totalPages)).header("X-Page", String.valueOf(page))
        .header("X-Per-Page", String.valueOf(perPage));
    if (page < totalPages) reply.header("X-Next-Page", String.valueOf(page + 1));
    return reply;
  }

  static int compareVersions(String a, String b) {
    // Compares dot-separated parts as numbers, with missing parts as 0: "1.10" is newer than
    // "1.9", and "2" equals "2.0".
    String[] x = a.split("\\."), y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int p = i < x.length ? parseIntOr(x[i]) : 0, q = i < y.length ? parseIntOr(y[i]) : 0;
      if (p != q) return Integer.compare(p, q);
    }
    return 0;
  }

  private static int parseIntOr(String s) {
    try {
      // Keeps the digits before the first non-digit, so "3-beta" gives 3; an empty or digit-less
      // part gives 0.
      return Integer.parseInt(s.replaceAll("[^0-9].*", ""));
    } catch (Exception e) {
      return 0;
    }
  }

  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    // Alternating keys and values in insertion order; keys must be Strings, and an odd count
    // throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  @SuppressWarnings("unchecked")
  static Map<String, Object> map(Object o) {
    // An unchecked cast; null stays null.
    return (Map<String, Object>) o;
  }

  @SuppressWarnings("unchecked")
  static List<Object> list(Object o) {
    // null gives a new empty list, so loops over absent keys simply do nothing.
    return o == null ? new ArrayList<>() : (List<Object>) o;
  }

  static List<Map<String, Object>> maps(Object o) {
    List<Map<String, Object>> out = new ArrayList<>();
    // Each element is cast to a map; maps(null) is empty.
    for (Object x : list(o)) out.add(map(x));
    return out;
  }

  static List<String> strings(Object o) {
    List<String> out = new ArrayList<>();
    // Each element goes through String.valueOf.
    for (Object x : list(o)) out.add(String.valueOf(x));
    return out;
  }

  static String str(Map<String, Object> m, String key) {
    Object v = m == null ? null : m.get(key);
    // A whole Double is written without ".0": 12.0 gives "12", 2.5 gives "2.5". A null map or
    // missing key gives null.
    return v == null ? null : v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
  }

  static long num(Map<String, Object> m, String key) {
    Object v = m.get(key);
    // A Number is truncated to long (2.9 gives 2); anything else is parsed, so a missing key or
    // unreadable text throws NumberFormatException.
    return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(String.valueOf(v));
  }
}
