package com.dalletia.spiritconnect;

import android.app.Application;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The application the tests run: a device creates the manifest's content providers when the app's
 * process starts, while Robolectric makes each one only on its first use. Picasso's provider is
 * made here, so Picasso.get() finds its context in every test as it does on a device.
 */
public class ProvidersStartedApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The authority must match the manifest's provider entry. The call only creates and
        // attaches the provider; its return value is unused.
        ShadowContentResolver.getProvider(Uri.parse("content://" + getPackageName() + ".com.squareup.picasso"));
    }
}
