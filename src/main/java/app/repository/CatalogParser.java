/*
 * Loads the bundled catalog JSON once, builds piece, bundle and product group objects from it, and
 * cross-links them. Loading is lazy. The first call to any of the three getters reads the raw
 * resource, parses the groups, tracks and products arrays in that order, skips entries that fail
 * to parse, and then runs linkAll. linkAll connects each bundle to groups, other bundles and
 * tracks, and each piece to groups. Product ids are qualified with AppConfig's product prefix so
 * that references between entries compare in one form. Each parsed track is handed to the piece
 * log's updateTrackState before it is stored.
 */
package app.repository;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.ixvatec.violinpracticepartner.PracticePartnerApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.practice.PieceLog;
import log.Syllabus;
import app.model.Bundle2;
import app.model.Piece;
import app.model.Product;
import app.model.ProductCollection;
import res.RawResources;
import services.AppServices;
import config.AppConfig;
import app.util.Strings;

public class CatalogParser {
    private PieceLog pieceLog;

    private static CatalogParser instance;

    /**
     * These lists stay null until loadCatalog runs. The getters use null as the only
     * not-yet-loaded signal.
     */
    private ArrayList tracks;
    private ArrayList products;
    private ArrayList groups;

    /**
     * For every track, a tags entry equal to the bundle's id makes the track a piece of the bundle
     * and records the bundle on the track as linked. An extras entry equal to the id only adds the
     * bundle to the track. parseTrack fills tags and extras from the same inProducts list, so a
     * listed track gets both links.
     */
    private void linkTracksToProduct(Bundle2 p) {
        Iterator<Piece> j = this.tracks.iterator();
        while (j.hasNext()) {
            Piece track = j.next();
            if (track.getTags().contains(p.getProductId())) {
                p.addPiece(track);
                track.addLinkedBundle(p);
            }
            if (track.getExtras().contains(p.getProductId())) {
                track.addBundle(p);
            }
        }
    }

    /**
     * Links the product to every group whose name appears in its related products list, in both
     * directions. Names with no matching group are ignored.
     */
    private void linkGroupsToProduct(Product p) {
        Iterator<ProductCollection> i = this.groups.iterator();
        while (i.hasNext()) {
            ProductCollection group = i.next();
            if (!p.getRelatedProducts().contains(group.getName())) continue;
            p.addCollection(group);
            group.addItem(p);
        }
    }


    /**
     * Compares this bundle with every other bundle and skips itself by id. If the other bundle
     * lists this one among its variants, this becomes the other's sub-bundle and the other is
     * recorded here as included. This bundle's extras (from exclusive) and sample items (from
     * requires) add one-way links to the bundles they name.
     */
    private void linkProducts(Bundle2 p) {
        Iterator<Bundle2> i = this.products.iterator();
        while (i.hasNext()) {
            Bundle2 product = i.next();
            if (Strings.areEqual(p.getProductId(), product.getProductId())) continue;

            if (product.getVariants().contains(p.getProductId())) {
                product.addSubBundle(p);
                p.addIncludedBundle(product);
            }
            if (p.getExtras().contains(product.getProductId())) {
                p.addBundle(product);
            }
            if (p.getSampleItems().contains(product.getProductId())) {
                p.addChildBundle(product);
            }
        }
    }

    /**
     * Must run after all three lists are assigned, because each link step scans a complete list.
     * Pieces are only linked to groups here; their bundle links come from linkTracksToProduct.
     */
    private void linkAll() {
        Iterator<Bundle2> iter = this.products.iterator();
        while (iter.hasNext()) {
            Bundle2 p = iter.next();
            this.linkGroupsToProduct(p);
            this.linkProducts(p);
            this.linkTracksToProduct(p);
        }
        Iterator<Piece> pieceIter = this.tracks.iterator();
        while (pieceIter.hasNext()) {
            Piece piece = pieceIter.next();
            this.linkGroupsToProduct(piece);
        }
    }

    /**
     * Builds into local lists and assigns the fields only at the end. A read error, or a missing
     * top-level array, therefore leaves empty lists rather than null, and the getters will not
     * retry. getJSONArray throws when a key is absent, so if any of the three arrays is missing,
     * none of them are parsed. A single malformed entry is logged and skipped while the rest still
     * load.
     */
    private void loadCatalog() {
        ArrayList tracks = new ArrayList();
        ArrayList products = new ArrayList();
        ArrayList groups = new ArrayList();
        try {
            JSONObject catalog = this.readCatalogJson();
            JSONArray items = catalog.getJSONArray("tracks");
            JSONArray groupsList = catalog.getJSONArray("productGroups");
            JSONArray productsList = catalog.getJSONArray("products");

            if (groupsList != null) {
                for (int i = 0; i < groupsList.length(); i++) {
                    JSONObject data = groupsList.getJSONObject(i);
                    try {
                        ProductCollection group = this.parseProductGroup(data);
                        groups.add(group);
                    } catch (JSONException e) {
                        Log.e("JSONParser", "Error parsing this product group json", e);
                    }
                }
            }
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject data = items.getJSONObject(i);
                    try {
                        Piece piece = this.parseTrack(data);
                        tracks.add(piece);
                    } catch (JSONException e) {
                        Log.e("JSONParser", "Error parsing this piece json", e);
                    }
                }
            }
            if (productsList != null) {
                for (int i = 0; i < productsList.length(); i++) {
                    JSONObject data = productsList.getJSONObject(i);
                    try {
                        Bundle2 p = this.parseProduct(data);
                        products.add(p);
                    } catch (JSONException e) {
                        Log.e("JSONParser", "Error parsing this product json", e);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("JSONParser", "Error parsing json", e);
        } catch (IOException e) {
            Log.e("JSONParser", "Error parsing json", e);
        }

        this.tracks = tracks;
        this.products = products;
        this.groups = groups;
        linkAll();
    }

    public static CatalogParser getInstance() {
        if (instance == null) {
            instance = new CatalogParser();
        }
        return instance;
    }

    private CatalogParser() {
        this.pieceLog = AppServices.getInstance().getPieceLog();
    }

    /**
     * Converts the default locale to the tag looked up in localized values. UK English, simplified
     * Chinese and traditional Chinese become en-GB, zh-Hans and zh-Hant. Any other locale is
     * returned in Java's underscore form, for example fr_FR.
     */
    private String getLocaleTag() {
        String localeTag = Locale.getDefault().toString();
        if (Locale.UK.toString().equalsIgnoreCase(localeTag)) {
            return "en-GB";
        }
        if (Locale.SIMPLIFIED_CHINESE.toString().equalsIgnoreCase(localeTag)) {
            return "zh-Hans";
        }
        if (Locale.TRADITIONAL_CHINESE.toString().equalsIgnoreCase(localeTag)) {
            return "zh-Hant";
        }
        return localeTag;
    }

    /**
     * A plain value is returned as it is, or null when the key is absent. A translation object is
     * tried with the locale tag, then its lowercase form, then en-GB and en-gb. For example, with
     * locale fr_FR and keys en-GB and de, neither fr_FR nor fr_fr exists, so the en-GB text is
     * returned. If nothing matches, the object's JSON text is returned.
     */
    private String getLocalizedString(JSONObject object, String key) throws JSONException {
        String localeTag =getLocaleTag();
        JSONObject translatedString = object.optJSONObject(key);
        if (translatedString == null) return object.optString(key, null);
        // Check for key exact match
        if (translatedString.has(localeTag)) return translatedString.getString(localeTag);
        // Check for key lower case match
        if (translatedString.has(localeTag.toLowerCase())) return translatedString.getString(localeTag.toLowerCase());

        String defaultLocale = "en-GB";

        // Check for default language exact match
        if (translatedString.has(defaultLocale)) return translatedString.getString(defaultLocale);
        // Check for default language lower case match
        if (translatedString.has(defaultLocale.toLowerCase())) return translatedString.getString(defaultLocale.toLowerCase());

        // Return raw string
        return translatedString.toString();
    }

    /**
     * Converts each element with toString, so a numeric element such as 3 becomes the text 3.
     */
    private List toStringList(JSONArray jsonList) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < jsonList.length(); i++) {
            list.add(jsonList.get(i).toString());
        }
        return list;
    }

    /**
     * Reads the whole raw resource as UTF-8 in 1024-character chunks and closes the stream even
     * when reading fails. The full text is then parsed as one JSON object.
     */
    private JSONObject readCatalogJson() throws IOException, JSONException {
        InputStream is = PracticePartnerApplication.applicationContext.getResources().openRawResource(RawResources.CATALOG);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }

        String jsonString = writer.toString();
        writer.close();
        return new JSONObject(jsonString);
    }

    /**
     * trackId, performanceTrackName, inProducts and order are required. A missing one throws, and
     * loadCatalog then skips the track. The localized fields are optional and are null when
     * absent. The piece is passed to the piece log only after all its fields are set.
     */
    private Piece parseTrack(JSONObject data) throws JSONException {
        Piece piece = new Piece();
        piece.setTrackId(data.getString("trackId"));
        piece.setName(this.getLocalizedString(data, "trackTitle"));
        piece.setSubtitle(this.getLocalizedString(data, "subTitle"));

        piece.setComposer(this.getLocalizedString(data, "composer"));
        piece.setArranger(this.getLocalizedString(data, "arranger"));
        piece.setLevel(this.getLocalizedString(data, "list"));
        piece.setNumber(this.getLocalizedString(data, "number"));
        piece.setListNumber(this.getLocalizedString(data, "listNumber"));
        piece.setGrade(this.getLocalizedString(data, "grade"));
        piece.setPieceNotes(this.getLocalizedString(data, "pieceNotes"));

        // When syllabus is absent, Syllabus.parse is called with null, so each piece gets whatever
        // category parse returns for that case.
        if (data.has("syllabus")) {
            piece.setCategory(Syllabus.parse(this.getLocalizedString(data, "syllabus")));
        } else {
            piece.setCategory(Syllabus.parse(null));
        }

        piece.setPerformanceTrackName(data.getString("performanceTrackName"));
        if (data.has("quantizedTrackName")) piece.setSubtitle(data.getString("quantizedTrackName"));
        if (data.has("tonality")) piece.setTonality(data.getString("tonality"));
        if (data.has("defaultKey")) piece.setDefaultKey(data.getString("defaultKey"));
        if (data.has("count")) piece.setHasParts(data.getBoolean("count"));

        // Ids are qualified so they compare equal to bundle ids, which parseProduct qualifies the
        // same way.
        piece.setTags(qualifyProductIds(this.toStringList(data.getJSONArray("inProducts"))));
        piece.setExtras(qualifyProductIds(this.toStringList(data.getJSONArray("inProducts"))));
        piece.setPieceNumber(data.getInt("order"));
        if (data.has("productId")) piece.setProductId(qualifyProductId(data.getString("productId")));
        // Group references are left unqualified because group names from parseProductGroup carry
        // no prefix.
        if (data.has("inProductGroups")) piece.setRelatedProducts(this.toStringList(data.getJSONArray("inProductGroups")));

        this.pieceLog.updateTrackState(piece);
        return piece;
    }
    /**
     * Prefixes an id that lacks the product prefix. For example, with prefix P the id basic
     * becomes P.basic, while P.basic is kept as it is. The test is a plain startsWith, so any id
     * that begins with the prefix text is left unchanged.
     */
    public static String qualifyProductId(String id) {
        if (!id.startsWith(AppConfig.getProductPrefix())) {
            return AppConfig.getProductPrefix() + "." + id;
        }
        return id;
    }
    private List qualifyProductIds(List ids) {
        List list = new ArrayList();
        Iterator i = ids.iterator();
        while(i.hasNext()) {
            String id = (String) i.next();
            list.add(this.qualifyProductId(id));
        }
        return list;
    }

    /**
     * productId, name and inGroups are required. inProducts, requires and exclusive are optional;
     * when present they become the variants, sample items and extras that linkProducts reads.
     */
    private Bundle2 parseProduct(JSONObject data) throws JSONException {
        Bundle2 bundle = new Bundle2();

        bundle.setProductId(qualifyProductId(data.getString("productId")));
        if (data.has("syllabus")) {
            bundle.setCategory(Syllabus.parse(this.getLocalizedString(data, "syllabus")));
        } else {
            bundle.setCategory(Syllabus.parse(null));
        }
        bundle.setBundleName(data.getString("name"));
        bundle.setRelatedProducts(toStringList(data.getJSONArray("inGroups")));
        if (data.has("inProducts")) {
            bundle.setVariants(this.qualifyProductIds(this.toStringList(data.getJSONArray("inProducts"))));
        }
        if (data.has("requires")) {
            bundle.setSampleItems(this.qualifyProductIds(this.toStringList(data.getJSONArray("requires"))));
        }
        if (data.has("exclusive")) {
            bundle.setExtras(this.qualifyProductIds(this.toStringList(data.getJSONArray("exclusive"))));
        }

        return bundle;
    }
    /**
     * groupId becomes the name that products and pieces reference in their related-products lists.
     * Only the label is localized.
     */
    private ProductCollection parseProductGroup(JSONObject data) throws JSONException {
        ProductCollection group = new ProductCollection();
        group.setName(data.getString("groupId"));
        group.setLabel(this.getLocalizedString(data, "name"));
        return group;
    }

    /**
     * The three getters share one load: whichever is called first fills all three lists.
     */
    public List getTracks() {
        if (this.tracks == null) {
            this.loadCatalog();
        }
        return this.tracks;
    }

    public List getProductGroups() {
        if (this.groups == null) {
            this.loadCatalog();
        }
        return this.groups;
    }

    public List getProducts() {
        if (this.products == null) {
            this.loadCatalog();
        }
        return this.products;
    }
}
