/*
 * Runs each test under Robolectric with a class-loader configuration that keeps org.apache.http,
 * and DefaultHttpClient by name, out of Robolectric's instrumenting loader, so they load from the
 * test classpath.
 */
package ggl.android.absen.mobile;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, loading org.apache.http from httpclient 4.5 instead of the stripped copy
 * that android-all carries.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration for this method, so only these two exclusions
        // differ from a plain Robolectric run.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient")
                .build();
    }
}
