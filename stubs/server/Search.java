/*
 * The backend replacement's search (stubs/server): answers the queries that the search client
 * stand-in sends for the indices "_Content", "SubContent", "Person" and "Playlist", over the
 * catalogue. Query text matches word prefixes; "filters" takes attr:value, attr:"value",
 * attr:lo TO hi, attr = n (and != < <= > >=), NOT, AND, OR and brackets; "numericFilters" and
 * "facetFilters" take lists (an inner list is an OR, a "-" before a value negates it); "facets"
 * counts values of the hits.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import static server.Backend.obj;
import static server.Backend.map;
import static server.Backend.maps;
import static server.Backend.str;
import static server.Backend.strings;

/**
 * Answers a search request by building the index's records from the backend's catalogue on each
 * call. It keeps the records that pass every filter and match each query word, sorts them, cuts
 * out one page and counts the requested facets. The filters string goes through FilterParser,
 * where OR binds loosest, then AND, then NOT, and each parsed atom becomes a predicate over
 * values() lookups. The entries of numericFilters and facetFilters are ANDed together, and the
 * options inside one entry are ORed.
 */
final class Search {

  private final Backend backend;

  Search(Backend backend) {
    this.backend = backend;
  }

  Map<String, Object> query(String index, Map<String, String> params, String host) {
    // "_Sort by ..." indices are the catalogue's sorted replicas.
    Comparator<Map<String, Object>> replicaOrder = index.startsWith(SORT_REPLICA) ? replicaOrder(index.substring(SORT_REPLICA.length())) : null;
    List<Map<String, Object>> records = records(replicaOrder != null ? "_Content" : index, host);
    String text = params.get("query") == null ? "" : params.get("query");
    Predicate<Map<String, Object>> filter = r -> true;
    Object filters = params.get("filters");
    if (filters != null && !String.valueOf(filters).trim().isEmpty()) filter = filter.and(new FilterParser(String.valueOf(filters)).parse());
    for (Object entry : listOf(params.get("numericFilters"))) filter = filter.and(anyOf(entry, true));
    for (Object entry : listOf(params.get("facetFilters"))) filter = filter.and(anyOf(entry, false));

    List<String> words = words(text);
    List<Map<String, Object>> hits = new ArrayList<>();
    for (Map<String, Object> r : records) {
      if (filter.test(r) && matches(r, words)) hits.add(r);
    }
    hits.sort(replicaOrder != null ? replicaOrder : Comparator.comparingInt((Map<String, Object> r) -> matches(r, words, "name") ? 0 : 1)
        .thenComparing(r -> -weight(r)).thenComparing(r -> str(r, "name")));

    int perPage = Math.max(1, intOf(params.get("hitsPerPage"), 20));
    int page = Math.max(0, intOf(params.get("page"), 0));
    int nbPages = (hits.size() + perPage - 1) / perPage;
    List<Object> pageHits = new ArrayList<>();
    for (int i = page * perPage; i < Math.min(hits.size(), (page + 1) * perPage); i++) pageHits.add(hits.get(i));

    Map<String, Object> reply = obj("hits", pageHits, "nbHits", hits.size(), "nbPages", nbPages, "page", page,
        "hitsPerPage", perPage, "query", text, "index", index);
    List<Object> facets = listOf(params.get("facets"));
    if (!facets.isEmpty()) {
      Map<String, Object> counts = new LinkedHashMap<>();
      for (Object facet : facets) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map<String, Object> h : hits) {
          for (String v : values(h, String.valueOf(facet))) values.merge(v, 1L, (x, y) -> (Long) x + (Long) y);
        }
        counts.put(String.valueOf(facet), values);
      }
      reply.put("facets", counts);
    }
    return reply;
  }

  static final String SORT_REPLICA = "_Sort by ";

  /** The order of a sorted replica of "_Content": by release date, rating or name, either way. */
  private static Comparator<Map<String, Object>> replicaOrder(String sort) {
    Comparator<Map<String, Object>> byDate = Comparator.comparing(r -> str(r, "released_date"));
    Comparator<Map<String, Object>> byRating = Comparator.comparingDouble(r -> Double.parseDouble(str(r, "rating").isEmpty() ? "0" : str(r, "rating")));
    Comparator<Map<String, Object>> byName = Comparator.comparing(r -> str(r, "name"));
    switch (sort) {
      case "Latest": return byDate.reversed();
      case "Oldest": return byDate;
      case "Rating High": return byRating.reversed();
      case "Rating Low": return byRating;
      case "A to Z": return byName;
      case "Z to A": return byName.reversed();
      default: throw new Backend.HttpError(404, "No such index: " + SORT_REPLICA + sort);
    }
  }

  /** The records of an index, made from the catalogue as it stands. */
  private List<Map<String, Object>> records(String index, String host) {
    List<Map<String, Object>> out = new ArrayList<>();
    switch (index) {
      case "_Content":
        for (Map<String, Object> c : backend.contents.values()) {
          List<Object> cast = new ArrayList<>();
          for (Map<String, Object> credit : maps(c.get("cast"))) {
            Map<String, Object> p = backend.people.get(str(credit, "person"));
            cast.add(obj("id", p.get("id"), "name", str(p, "name"), "role_type", str(credit, "role_type")));
          }
          List<Object> restricted = new ArrayList<>();
          for (String country : strings(c.get("restricted_countries"))) restricted.add(obj("country_name", country));
          String id = str(c, "id");
          out.add(obj("objectID", id, "name", str(c, "name"), "content_name", str(c, "name"), "synopsis", str(c, "synopsis"),
              "thumbnail_url", Backend.image(host, "contents", id), "content_thumbnail_url", Backend.image(host, "contents", id),
              "overlay_url", Backend.image(host, "contents", id + "-overlay"), "genre_name", strings(c.get("genres")),
              "year", Backend.year(c), "released_date", str(c, "released_date"), "types", str(c, "type"),
              "weightage", c.get("weightage"), "hd", c.get("hd"), "cc", c.get("cc"), "audio_channel", str(c, "audio_channel"),
              "cast_and_crew", cast, "restricted_countries_s", restricted, "is_serial", c.get("seasons") != null,
              "duration", Backend.minutes(c), "rating", str(c, "rating")));
        }
        break;
      case "SubContent":
        // One record per track, as the song tiles play and add it: its id, name and duration, under its album.
        for (Map<String, Object> t : backend.tracks.values()) {
          Map<String, Object> al = backend.albums.get(str(t, "_album"));
          String id = str(t, "id");
          out.add(obj("objectID", id, "name", str(t, "name"), "content_name", str(al, "name"), "duration", str(t, "duration"),
              "thumbnail_url", Backend.image(host, "tracks", id), "overlay_url", Backend.image(host, "tracks", id),
              "genre_name", new ArrayList<>(), "year", Backend.year(al), "released_date", str(al, "released_date"),
              "types", str(al, "type"), "weightage", 0, "hd", false, "cc", false, "restricted_countries_s", new ArrayList<>()));
        }
        break;
      case "Person":
        for (Map<String, Object> p : backend.people.values()) {
          Map<String, Object> person = backend.personJson(p, host);
          person.put("objectID", str(p, "id"));
          // The role that the card shows: the person's credit in their most weighted title.
          long most = -1;
          for (Map<String, Object> c : backend.contents.values()) {
            for (Map<String, Object> credit : maps(c.get("cast"))) {
              if (str(credit, "person").equals(str(p, "id")) && weight(c) > most) {
                most = weight(c);
                person.put("role_name", str(credit, "role_name"));
                person.put("role_type", str(credit, "role_type"));
              }
            }
          }
          out.add(person);
        }
        break;
      case "Playlist":
        for (Backend.Playlist p : backend.playlists.values()) {
          if (!p.isPublic) continue;
          Map<String, Object> json = backend.playlistJson(p, host, false);
          json.put("objectID", p.id);
          out.add(json);
        }
        break;
      default:
        throw new Backend.HttpError(404, "No such index: " + index);
    }
    return out;
  }

  // ---- text

  private static List<String> words(String text) {
    List<String> out = new ArrayList<>();
    for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) out.add(w);
    return out;
  }

  private static boolean matches(Map<String, Object> r, List<String> query) {
    return matches(r, query, "name", "content_name", "synopsis", "genre_name", "types", "cast_and_crew.name");
  }

  /**
   * Every query word, not only the last, must be the exact prefix of some record word here; unlike
   * a hosted search engine's default matching, there is no typo tolerance, so one misspelt letter
   * drops the record.
   */
  private static boolean matches(Map<String, Object> r, List<String> query, String... attributes) {
    List<String> have = new ArrayList<>();
    for (String a : attributes) for (String v : values(r, a)) have.addAll(words(v));
    for (String q : query) {
      boolean found = false;
      for (String w : have) if (w.startsWith(q)) found = true;
      if (!found) return false;
    }
    return true;
  }

  private static long weight(Map<String, Object> r) {
    Object w = r.get("weightage");
    return w instanceof Number ? ((Number) w).longValue() : 0;
  }

  // ---- attributes and filters

  /** The values of an attribute, following a dotted path through objects and lists. */
  static List<String> values(Map<String, Object> r, String path) {
    List<Object> current = new ArrayList<>();
    current.add(r);
    for (String part : path.split("\\.")) {
      List<Object> next = new ArrayList<>();
      for (Object o : current) {
        if (!(o instanceof Map)) continue;
        Object v = map(o).get(part);
        if (v instanceof List) next.addAll((List<?>) v);
        else if (v != null) next.add(v);
      }
      current = next;
    }
    List<String> out = new ArrayList<>();
    for (Object o : current) if (!(o instanceof Map)) out.add(o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o));
    return out;
  }

  static Predicate<Map<String, Object>> facet(String attribute, String value) {
    return r -> {
      for (String v : values(r, attribute)) if (v.equalsIgnoreCase(value)) return true;
      return false;
    };
  }

  static Predicate<Map<String, Object>> numeric(String attribute, String op, double value) {
    return r -> {
      for (String v : values(r, attribute)) {
        double d;
        try {
          d = Double.parseDouble(v);
        } catch (NumberFormatException e) {
          continue;
        }
        switch (op) {
          case "=": if (d == value) return true; break;
          case "!=": if (d != value) return true; break;
          case "<": if (d < value) return true; break;
          case "<=": if (d <= value) return true; break;
          case ">": if (d > value) return true; break;
          case ">=": if (d >= value) return true; break;
          default: throw new Backend.HttpError(400, "Unknown operator " + op);
        }
      }
      return false;
    };
  }

  static Predicate<Map<String, Object>> range(String attribute, double lo, double hi) {
    return numeric(attribute, ">=", lo).and(numeric(attribute, "<=", hi));
  }

  /** One entry of numericFilters or facetFilters: a string, or a list whose strings are ORed. */
  private Predicate<Map<String, Object>> anyOf(Object entry, boolean numericEntry) {
    List<Object> options = entry instanceof List ? Backend.list(entry) : List.of(entry);
    Predicate<Map<String, Object>> any = r -> false;
    for (Object o : options) {
      String s = String.valueOf(o).trim();
      Predicate<Map<String, Object>> p;
      if (numericEntry) {
        p = new FilterParser(s).parse();
      } else {
        int colon = s.indexOf(':');
        if (colon < 0) throw new Backend.HttpError(400, "Bad facet filter " + s);
        String value = s.substring(colon + 1);
        boolean negated = value.startsWith("-");
        p = facet(s.substring(0, colon), negated ? value.substring(1) : value);
        if (negated) p = p.negate();
      }
      any = any.or(p);
    }
    return any;
  }

  /** A list parameter: a JSON array (as such or as text), or comma-separated text. */
  private static List<Object> listOf(Object value) {
    if (value == null) return new ArrayList<>();
    if (value instanceof List) return Backend.list(value);
    String s = String.valueOf(value).trim();
    if (s.isEmpty()) return new ArrayList<>();
    if (s.startsWith("[")) return Backend.list(Json.parse(s));
    List<Object> out = new ArrayList<>();
    for (String part : s.split(",")) out.add(part.trim());
    return out;
  }

  private static int intOf(Object value, int fallback) {
    try {
      return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    } catch (Exception e) {
      return fallback;
    }
  }

  /** Parses the "filters" syntax into a test on records. */
  static final class FilterParser {
    private final String s;
    private int pos;

    FilterParser(String s) {
      this.s = s;
    }

    Predicate<Map<String, Object>> parse() {
      Predicate<Map<String, Object>> p = or();
      space();
      if (pos != s.length()) throw bad();
      return p;
    }

    private Predicate<Map<String, Object>> or() {
      Predicate<Map<String, Object>> p = and();
      while (keyword("OR")) p = p.or(and());
      return p;
    }

    private Predicate<Map<String, Object>> and() {
      Predicate<Map<String, Object>> p = not();
      while (keyword("AND")) p = p.and(not());
      return p;
    }

    private Predicate<Map<String, Object>> not() {
      if (keyword("NOT")) return atom().negate();
      return atom();
    }

    private Predicate<Map<String, Object>> atom() {
      space();
      if (pos < s.length() && s.charAt(pos) == '(') {
        pos++;
        Predicate<Map<String, Object>> p = or();
        space();
        if (pos >= s.length() || s.charAt(pos) != ')') throw bad();
        pos++;
        return p;
      }
      int start = pos;
      while (pos < s.length() && ":=<>! ()".indexOf(s.charAt(pos)) < 0) pos++;
      String attribute = s.substring(start, pos);
      if (attribute.isEmpty()) throw bad();
      space();
      if (pos < s.length() && s.charAt(pos) == ':') {
        pos++;
        String value = value();
        if (keyword("TO")) return range(attribute, number(value), number(value()));
        return facet(attribute, value);
      }
      int opStart = pos;
      while (pos < s.length() && "=<>!".indexOf(s.charAt(pos)) >= 0) pos++;
      String op = s.substring(opStart, pos);
      if (op.isEmpty()) throw bad();
      return numeric(attribute, op, number(value()));
    }

    private String value() {
      space();
      if (pos < s.length() && s.charAt(pos) == '"') {
        int end = s.indexOf('"', pos + 1);
        if (end < 0) throw bad();
        String v = s.substring(pos + 1, end);
        pos = end + 1;
        return v;
      }
      int start = pos;
      while (pos < s.length() && " ()".indexOf(s.charAt(pos)) < 0) pos++;
      if (start == pos) throw bad();
      return s.substring(start, pos);
    }

    private boolean keyword(String word) {
      space();
      if (s.startsWith(word, pos) && (pos + word.length() == s.length() || " (".indexOf(s.charAt(pos + word.length())) >= 0)) {
        pos += word.length();
        return true;
      }
      return false;
    }

    private void space() {
      while (pos < s.length() && s.charAt(pos) == ' ') pos++;
    }

    private double number(String v) {
      try {
        return Double.parseDouble(v);
      } catch (NumberFormatException e) {
        throw bad();
      }
    }

    private Backend.HttpError bad() {
      return new Backend.HttpError(400, "Can't read the filters at " + pos + ": " + s);
    }
  }
}
