/*
 * Checks small helpers one at a time, each test calling a single part directly and asserting on
 * what it returns, with Robolectric supplying the application, its resources and a captured log.
 * The only state shared with anything else is the log, which the push-message test expects to
 * already hold the app start's token warning.
 */
package org.ixvatec.violinpracticepartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.ixvatec.violinpracticepartner.service.MessageHandlerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.google.firebase.messaging.RemoteMessage;

import app.closeable.CloseableRegistry;
import app.closeable.ResultExtensions;
import app.practice.ExtensionFilter;
import app.practice.ResourceLookup;
import app.res.bytes.ByteArrayResource;
import app.resource.FileResourceDecoder;
import app.util.NumberUtils;
import kotlin.jvm.JvmClassMappingKt;

/** Small parts: Glide resources, closeable registry, KClass name, rounding, file types, push messages. */
@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    @Test
    public void fileDecoderHandlesAnyFileAndHoldsIt() throws Exception {
        File missing = new File("no/such/file.xyz");
        FileResourceDecoder decoder = new FileResourceDecoder();
        // handles is true even for a file that does not exist, and decode hands back the very same
        // File object.
        assertTrue(decoder.handles(missing, new Options()));
        Resource<File> resource = decoder.decode(missing, 10, 10, new Options());
        assertSame(missing, resource.get());
        assertEquals(File.class, resource.getResourceClass());
    }

    @Test
    public void byteArrayResourceHoldsBytesAndRefusesNull() {
        byte[] bytes = {1, 2, 3};
        ByteArrayResource resource = new ByteArrayResource(bytes);
        assertSame(bytes, resource.get());
        // getSize is the array length in bytes: 3 for three bytes.
        assertEquals(3, resource.getSize());
        assertEquals(byte[].class, resource.getResourceClass());
        // A null array is refused at construction with a NullPointerException.
        try {
            new ByteArrayResource(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void closeAllClosesOnce() throws Exception {
        CloseableRegistry registry = new CloseableRegistry();
        int[] closes = {0};
        // The closeable is put into the private map by reflection under key "k"; renaming the
        // field makes this fail with NoSuchFieldException.
        Field byKey = CloseableRegistry.class.getDeclaredField("closeablesByKey");
        byKey.setAccessible(true);
        ((Map) byKey.get(registry)).put("k", (AutoCloseable) () -> closes[0]++);
        registry.closeAll();
        // The second closeAll must not close it again, so the counter stays at 1.
        registry.closeAll();
        assertEquals(1, closes[0]);
    }

    @Test
    public void kotlinClassQualifiedName() {
        assertEquals("java.io.File", ResultExtensions.getQualifiedName(JvmClassMappingKt.getKotlinClass(File.class)));
        // Java's String maps to kotlin.String, so the Kotlin name comes back, not
        // java.lang.String.
        assertEquals("kotlin.String", ResultExtensions.getQualifiedName(JvmClassMappingKt.getKotlinClass(String.class)));
    }

    @Test
    public void roundHalfUpAndClamped() {
        // Halves round up: 2.5 gives 3 and -2.5 gives -2; 3e9, past int range, gives
        // Integer.MAX_VALUE.
        assertEquals(3, NumberUtils.round(2.5));
        assertEquals(-2, NumberUtils.round(-2.5));
        assertEquals(Integer.MAX_VALUE, NumberUtils.round(3e9));
    }

    @Test
    public void supportedFileTypesFromResources() {
        ExtensionFilter filter = new ExtensionFilter(RuntimeEnvironment.getApplication());
        // A path with dots and an upper-case MP3 ending passes; a bare "mp3" with no dot does not.
        assertTrue(filter.isSupported("/sdcard/Music/etude.v2.MP3"));
        assertTrue(filter.isSupported("scale.wav"));
        assertFalse(filter.isSupported("notes.txt"));
        assertFalse(filter.isSupported("mp3"));
        assertNull(ResourceLookup.resolveName("app_name"));
    }

    @Test
    public void pushMessagesAndTokensAreLogged() {
        // the app's start asked for the token; the stand-in has no push server, so it failed
        ShadowLog.LogItem failure = ShadowLog.getLogsForTag("FirebaseMessaging").get(0);
        assertEquals(Log.WARN, failure.type);
        assertEquals("Failed to get Firebase instance ", failure.msg);

        // Log entries for the tag keep their order, so indexes 1 to 3 are the lines this test adds
        // after the start-up warning.
        MessageHandlerService service = Robolectric.buildService(MessageHandlerService.class).create().get();
        service.onMessageReceived(new RemoteMessage("teacher", "Lesson", "Tomorrow at 5"));
        service.onNewToken("token-1");
        assertEquals("Firebase message received from teacher: Lesson - Tomorrow at 5",
                ShadowLog.getLogsForTag("FirebaseMessaging").get(1).msg);
        assertEquals("New Firebase instance token was received token-1",
                ShadowLog.getLogsForTag("FirebaseMessaging").get(2).msg);
        service.onMessageReceived(new RemoteMessage("teacher")); // data only
        // With no notification only the sender is logged, with no title or body.
        assertEquals("Firebase message received from teacher", ShadowLog.getLogsForTag("FirebaseMessaging").get(3).msg);
    }
}
