package com.peldatro.peldatro;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Properties;

/**
 * Runs the app with the resource apk that -Dapp.resources names, or that resources() gives, in
 * place of the one made of src/main (the apk holds the assets).
 */
public class ResourcesRunner extends RobolectricTestRunner {

    public ResourcesRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    protected String resources() {
        return System.getProperty("app.resources");
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = super.getBuildSystemApiProperties();
        // With no path the properties come back unchanged, so the resources built from src/main
        // are used.
        if (resources() != null) {
            properties.setProperty("android_resource_apk", new File(resources()).getAbsolutePath());
        }
        return properties;
    }
}
