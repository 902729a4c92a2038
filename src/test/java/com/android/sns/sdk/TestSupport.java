package com.android.sns.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.sns.sdk.base.SdkInitializer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import sns.stub.gateway.StubGateway;

/**
 * The stand-in gateway on loopback for each test class, and waiting for work that the SDK hands to
 * worker threads, running what they post to the main looper.
 */
public abstract class TestSupport {
    protected static StubGateway gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = StubGateway.start();
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    /** Starts SdkInitializer.init; the list gets the ad-config answer when it comes. */
    public static List<Boolean> startInit(Context context) {
        List<Boolean> ready = new CopyOnWriteArrayList<>();
        SdkInitializer.getInstance().init(context, new SdkInitializer.InitCallback() {
            @Override
            public void onPluginsReady(boolean success) {
            }

            @Override
            public void onAdConfigReady(boolean success) {
                ready.add(success);
            }
        });
        return ready;
    }

    /** A private field's value, for what the SDK keeps to itself. */
    public static Object read(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
