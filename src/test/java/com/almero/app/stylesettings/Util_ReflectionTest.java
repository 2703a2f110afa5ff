/*
 * Checks Util_Reflection's class lookup and reflective calls under Robolectric. loadClassETC is
 * expected to resolve app classes first, then classes from loaders registered per package through
 * putClassLoader, and to return null when neither knows the name. invokeMethod is expected to call
 * a named method by class name, signature and arguments.
 */
package com.almero.app.stylesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Util_ReflectionTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	/* Stands for a class that only another package's class loader has */
	static class PluginClass {
	}

	@Test
	public void loadClassETCFindsAppClassesThenPackageLoaders() {
		assertSame(StyleSettingsFragment.class,
				Util_Reflection.loadClassETC(mContext, "com.almero.app.stylesettings.StyleSettingsFragment"));

		// The loader has a null parent, so only its findClass answers. It maps one name to
		// PluginClass and rejects every other name.
		Util_Reflection.putClassLoader("com.almero.plugin", new ClassLoader(null) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				if (name.equals("com.almero.plugin.Theme"))
					return PluginClass.class;
				throw new ClassNotFoundException(name);
			}
		});
		// The requested name differs from PluginClass's own name, so a match proves that the
		// registered loader was consulted.
		assertSame(PluginClass.class, Util_Reflection.loadClassETC(mContext, "com.almero.plugin.Theme"));

		// A name that is neither in the app nor under a registered package is expected to give
		// null rather than throw.
		assertNull(Util_Reflection.loadClassETC(mContext, "com.almero.nobody.Missing"));
	}

	@Test
	public void invokeMethodCallsTheMethodOfEachClass() {
		Class<?>[] signer = { String.class };
		Object[] params = { "7" };

		// The same signature and arguments sent to two classes return a value of each class's own
		// type.
		assertEquals(Integer.valueOf(7), Util_Reflection.invokeMethod(mContext, "java.lang.Integer", "valueOf", signer, params));
		assertEquals(Long.valueOf(7), Util_Reflection.invokeMethod(mContext, "java.lang.Long", "valueOf", signer, params));
	}
}
