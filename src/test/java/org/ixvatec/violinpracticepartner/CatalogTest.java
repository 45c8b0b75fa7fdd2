/*
 * Checks what the Grade, Product and Piece repositories expose after CatalogParser reads the
 * catalog: group labels, product ids qualified with the package prefix exactly once, bundle
 * contents including required bundles, a group's eligible bundles and items, the demo pieces and
 * piece fields. A second test parses a small inline catalog to check entries with optional fields
 * missing or in plain form. A third checks that Bundle2's natural order puts a bundle with no name
 * first.
 */
package org.ixvatec.violinpracticepartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Bundle2;
import app.model.Piece;
import app.model.Product;
import app.model.ProductCollection;
import app.repository.CatalogParser;
import app.repository.GradeRepository;
import app.repository.PieceRepository;
import app.repository.ProductRepository;

/** The catalog in res/raw, as CatalogParser reads and links it for the repositories. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    private static final String PREFIX = "org.ixvatec.violinpracticepartner.";

    /**
     * Maps a mixed list to ids: a Piece gives its track id, and anything else is cast to Product
     * and gives its product id.
     */
    private static List<String> ids(List products) {
        List<String> ids = new ArrayList<>();
        for (Object product : products)
            ids.add(product instanceof Piece ? ((Piece) product).getTrackId() : ((Product) product).getProductId());
        return ids;
    }

    @Test
    public void groupsBundlesAndPiecesAreParsedAndLinked() {
        List groups = GradeRepository.getInstance().getGradeGroups();
        assertEquals(2, groups.size());
        ProductCollection grade1 = GradeRepository.getInstance().findGroupById("grade1");
        assertEquals("Grade 1", grade1.getLabel());

        // ids are qualified once, whether or not the catalog wrote the prefix
        ProductRepository products = ProductRepository.getInstance();
        assertNotNull(products.findProductBySku(PREFIX + "violin_grade1_2024"));
        assertNotNull(products.findProductBySku(PREFIX + "violin_grade2_2020"));
        // A doubled prefix must find nothing, which shows that an id that is already qualified is
        // not prefixed again.
        assertNull(products.findProductBySku(PREFIX + PREFIX + "violin_grade1_2024"));

        // a bundle's pieces, in order; a bundle that requires others holds their pieces too
        Bundle2 grade2Bundle = products.findProductBySku(PREFIX + "violin_grade2_2020");
        assertEquals(List.of("violin_g2_waltz", "violin_g2_jig", "violin_g2_study"), ids(grade2Bundle.getPieces()));
        Bundle2 both = products.findProductBySku(PREFIX + "violin_grades_1_2_2024");
        // Five pieces, including grade2Bundle's three; the contains check on getBundles shows the
        // requirement link.
        assertEquals(5, both.getPieces().size());
        assertTrue(both.getBundles().contains(grade2Bundle));

        // a group's eligible bundles, and a piece sold alone linked to its group
        assertEquals(List.of(PREFIX + "violin_grade1_2024", PREFIX + "violin_grade1_2020", PREFIX + "violin_grades_1_2_2024"),
                ids(grade1.getEligibleBundles()));
        // Uses contains rather than equality, because the eligible items may hold more than the
        // pieces sold alone.
        assertTrue(ids(grade1.getEligibleItems()).contains("violin_g1_minuet"));

        // pieces: demo pieces are those in no product; a quantized pair and the syllabus as category
        Piece example = PieceRepository.getInstance().findPieceByTrackId("example");
        // Order matters: example comes before demo_gavotte.
        assertEquals(List.of("example", "demo_gavotte"), ids(PieceRepository.getInstance().getAvailablePieces()));
        assertEquals("example_quantized", example.getSubtitle());
        assertEquals("ABRSM", example.getCategory());
        // A piece without a syllabus gets an empty category, not null.
        assertEquals("", PieceRepository.getInstance().findPieceByTrackId("demo_gavotte").getCategory());
        Piece minuet = PieceRepository.getInstance().findPieceByTrackId("violin_g1_minuet");
        assertEquals(PREFIX + "violin_piece_minuet_2024", minuet.getProductId());
        assertTrue(minuet.getTags().contains(PREFIX + "violin_grade1_2024"));
        assertTrue(minuet.hasParts());
        assertFalse(PieceRepository.getInstance().findPieceByTrackId("violin_g1_hornpipe").hasParts());
    }

    @Test
    public void entryWithAnOptionalLocalizedFieldMissingOrPlainIsKept() throws Exception {
        // Lenient JSON with unquoted keys and single quotes. grade is a localized object with one
        // locale, composer is absent, and the group name is a plain string.
        String json = "{productGroups:[{groupId:'grade9',name:'Grade 9'}],products:[],tracks:[{trackId:'solo',"
                + "trackTitle:'Solo',grade:{'en-GB':'Grade 9'},performanceTrackName:'solo',inProducts:[],order:1}]}";
        Context context = PracticePartnerApplication.applicationContext;
        Resources res = context.getResources();
        PracticePartnerApplication.applicationContext = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                // Every raw resource id opens the same JSON, so whichever file CatalogParser asks
                // for, it gets this catalog.
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return new ByteArrayInputStream(json.getBytes());
                    }
                };
            }
        };
        // The singleton is saved and set to null so that getInstance parses again from the swapped
        // context; the finally block restores both the singleton and the context so that later
        // tests see the real catalog.
        Field instance = CatalogParser.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object parser = instance.get(null);
        instance.set(null, null);
        try {
            Piece solo = (Piece) CatalogParser.getInstance().getTracks().get(0);
            assertEquals("Solo", solo.getName());
            assertEquals("Grade 9", solo.getGrade());
            // A missing optional field reads as null instead of dropping the entry.
            assertNull(solo.getComposer());
            assertEquals("Grade 9", ((ProductCollection) CatalogParser.getInstance().getProductGroups().get(0)).getLabel());
        } finally {
            instance.set(null, parser);
            PracticePartnerApplication.applicationContext = context;
        }
    }

    @Test
    public void bundlesSortWithAnUnnamedOneFirst() {
        Bundle2 named = new Bundle2();
        Bundle2 unnamed = new Bundle2();
        named.setBundleName("Violin Grade 1 2024");
        List<Bundle2> bundles = new ArrayList<>(List.of(unnamed, named));
        // Collections.sort uses Bundle2's compareTo, and the bundle whose name was never set must
        // come first.
        Collections.sort(bundles);
        assertEquals(List.of(unnamed, named), bundles);
    }
}
