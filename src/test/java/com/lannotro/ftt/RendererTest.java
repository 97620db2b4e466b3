/*
 * Checks which surface MainActivity puts in its root, and how the GLES config chooser and context
 * factory settle on ES 3 or ES 2. The egl helper returns an EGL10 proxy whose config and context
 * answers depend on two flags, and it logs each requested renderable type into configTypes and
 * each context version into contextVersions, in call order. launchWithVulkan turns on the Vulkan
 * system features and the engine's early-Vulkan answer, then sets the API option between create
 * and start. Results are read back through static getters of FTTConfigChooser, FTTContextFactory
 * and FTTGraphicsOptions and through the engine calls that ShadowFTTJNI records.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.lannotro.story.MainActivity;
import com.lannotro.story.VkSurfaceView;

import libhero.ShadowFTTJNI;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RendererTest extends AppTestBase
{
	/**
	 * Both lists fill from every proxy made by egl and start empty in each test, because JUnit
	 * makes a new test instance per test method.
	 */
	private final List<Integer> configTypes = new ArrayList<>();
	private final List<Integer> contextVersions = new ArrayList<>();

	/** An EGL that has ES 2 configs, ES 3 ones when asked, and fails ES 3 contexts when asked. */
	private EGL10 egl(boolean bES3Configs, boolean bES3Contexts)
	{
		return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
			switch (method.getName())
			{
				case "eglChooseConfig":
					List<Integer> attribs = new ArrayList<>();
					for (int value : (int[]) args[1])
						attribs.add(value);
					assertEquals(Arrays.asList(EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
							EGL10.EGL_DEPTH_SIZE, 16), attribs.subList(0, 8));
					// Takes the value that follows EGL_RENDERABLE_TYPE in the attribute list; type
					// 4 always finds a config, and any other type finds one only when bES3Configs
					// is set.
					int type = attribs.get(attribs.indexOf(EGL10.EGL_RENDERABLE_TYPE) + 1);
					configTypes.add(type);
					// For eglChooseConfig, args[4] is the num_config out-array and args[2] the
					// configs out-array, so a miss reports zero configs and a null entry.
					boolean bFound = type == 4 || bES3Configs;
					((int[]) args[4])[0] = bFound ? 1 : 0;
					((EGLConfig[]) args[2])[0] = bFound ? new EGLConfig() { } : null;
					return true;
				case "eglCreateContext":
					// args[3] is the context attribute list, and index 1 holds the value paired
					// with its first key, the client version asked for; a failed ES 3 attempt logs
					// 3 and then 2.
					contextVersions.add(((int[]) args[3])[1]);
					return EGL10.EGL_NO_CONTEXT;
				case "eglGetError":
					// Every context returned is EGL_NO_CONTEXT, so this answer is the only thing
					// that differs between success and failure: EGL_BAD_MATCH only when the latest
					// request asked for version 3 and bES3Contexts is false.
					return contextVersions.get(contextVersions.size() - 1) == 3 && !bES3Contexts ? EGL10.EGL_BAD_MATCH : EGL10.EGL_SUCCESS;
				default:
					return true;
			}
		});
	}

	/**
	 * The API option is written after create and before start; the cases in
	 * vulkanGivesWayToGlesWhenPreventedOrOverridden rely on it taking effect in that same launch.
	 */
	private MainActivity launchWithVulkan(int iApiOption)
	{
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, true);
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, true);
		ShadowFTTJNI.vulkanEarly = true;
		app = Robolectric.buildActivity(MainActivity.class, launchIntent()).create();
		FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_USER, iApiOption);
		app.start().resume().visible();
		return app.get();
	}

	@Test
	public void vulkanSurfaceDrivesTheEngine()
	{
		MainActivity activity = launchWithVulkan(0);
		assertEquals(1, root(activity).getChildCount());
		VkSurfaceView view = (VkSurfaceView) root(activity).getChildAt(0);
		// Clears the record so that the surface callbacks alone fill it.
		ShadowFTTJNI.calls.clear();

		view.surfaceCreated(view.getHolder());
		assertEquals(Arrays.asList("onVulkanSurfaceAcquired"), ShadowFTTJNI.names());
		// surfaceChanged must pass the size to SetScreen and also drive at least one step.
		view.surfaceChanged(view.getHolder(), 0, 640, 480);
		assertTrue(ShadowFTTJNI.calls.contains("SetScreen(640, 480)"));
		assertTrue(ShadowFTTJNI.names().contains("step"));

		app.pause();
		int iCalls = ShadowFTTJNI.calls.size();
		view.surfaceDestroyed(view.getHolder());
		// After pause, appPaused is the last recorded call, and destroying the surface must add
		// exactly one call; with 20 calls after pause, indices 19 and 20 are read and the size
		// must become 21.
		assertEquals(Arrays.asList("appPaused", "onVulkanSurfaceLost"), ShadowFTTJNI.names().subList(iCalls - 1, iCalls + 1));
		assertEquals(iCalls + 1, ShadowFTTJNI.calls.size());
	}

	@Test
	public void vulkanGivesWayToGlesWhenPreventedOrOverridden()
	{
		// { API option at (2,0), PreventVulkan, Vulkan expected }
		int[][] cases = { { 0, 1, 0 }, { 3, 1, 1 }, { 1, 0, 0 }, { 2, 0, 0 } };
		// PreventVulkan is set before each fresh launch. Reading the table: option 0 gives GLES
		// when Vulkan is prevented, option 3 keeps Vulkan even when prevented, and options 1 and 2
		// give GLES without prevention.
		for (int[] c : cases)
		{
			bootFlag(FTTBootManager.KEY_PREVENT_VULKAN, c[1] == 1);
			MainActivity activity = launchWithVulkan(c[0]);
			assertEquals(Arrays.toString(c), c[2] == 1, root(activity).getChildAt(0) instanceof VkSurfaceView);
			assertEquals(Arrays.toString(c), c[2] == 0, root(activity).getChildAt(0) instanceof FTTSurfaceView);
			// Each activity is torn down before the next case launches its own.
			app.pause().stop().destroy();
		}
	}

	@Test
	public void glesRendererPicksEs3AndDrivesTheEngine()
	{
		// A plain launch reports no Vulkan features, so the first child is the GLES view.
		MainActivity activity = launch();
		FTTSurfaceView view = (FTTSurfaceView) root(activity).getChildAt(0);
		EGL10 egl = egl(true, true);
		EGLConfig config = new FTTConfigChooser().chooseConfig(egl, null);
		new FTTContextFactory().createContext(egl, null, config);
		assertTrue(FTTConfigChooser.ChoseGLES3Config());
		// With ES 3 configs and contexts both offered, the expected version value is 3 << 16
		// (196608); an ES 2 fallback gives 2 << 16.
		assertEquals(3 << 16, FTTContextFactory.GetGLESVersion());

		ShadowFTTJNI.calls.clear();
		// Every GL call answers null, which is enough for renderer callbacks that only forward to
		// the engine.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
		activity.mGLRender.onSurfaceCreated(gl, config);
		activity.mGLRender.onSurfaceChanged(gl, 640, 480);
		activity.mGLRender.onDrawFrame(gl);
		// nativeInit is expected with the view's laid-out size, not the 640 by 480 given to
		// onSurfaceChanged, so the view must have a real width.
		assertTrue(view.getWidth() > 0);
		assertEquals(Arrays.asList("SetScreen(0, 0)", "nativeInit(" + view.getWidth() + ", " + view.getHeight() + ")",
				"SetScreen(640, 480)", "step()"), ShadowFTTJNI.calls);
	}

	@Test
	public void configFollowsTheApiOptionAndFallsBackToEs2()
	{
		FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_USER, FTTGraphicsOptions.API_SETTING_GLES2);
		// With GLES2 chosen, no ES 3 config is taken even though the EGL offers one.
		new FTTConfigChooser().chooseConfig(egl(true, true), null);
		assertFalse(FTTConfigChooser.ChoseGLES3Config());

		FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_USER, FTTGraphicsOptions.API_SETTING_GLES3);
		new FTTConfigChooser().chooseConfig(egl(false, true), null);
		assertFalse(FTTConfigChooser.ChoseGLES3Config());
		// The first chooser asked type 4 only; the second, with GLES3 chosen but no ES 3 configs,
		// asked 64, then fell back to 4, giving 4, 64, 4.
		assertEquals(Arrays.asList(4, 64, 4), configTypes);

		// After an ES 2 config choice, the factory asks for version 2 only, with no ES 3 attempt.
		new FTTContextFactory().createContext(egl(false, true), null, null);
		assertEquals(Arrays.asList(2), contextVersions);
		assertEquals(2 << 16, FTTContextFactory.GetGLESVersion());
	}

	@Test
	public void failedEs3ContextFallsBackToEs2()
	{
		// Sets the availability entry (2, 2) so the test can see the failed ES 3 context clear it.
		FTTGraphicsOptions.SetOptionAvailability(2, 2, true);
		EGL10 egl = egl(true, false);
		new FTTContextFactory().createContext(egl, null, new FTTConfigChooser().chooseConfig(egl, null));

		// The factory tried version 3, saw EGL_BAD_MATCH, then retried 2; afterwards (2, 2) reads
		// false and the option at (2, 1) reads GLES2.
		assertEquals(Arrays.asList(3, 2), contextVersions);
		assertEquals(2 << 16, FTTContextFactory.GetGLESVersion());
		assertFalse(FTTGraphicsOptions.GetOptionAvailability(2, 2));
		assertEquals(FTTGraphicsOptions.API_SETTING_GLES2, FTTGraphicsOptions.GetGraphicsOption(2, 1));

		// With Vulkan available the AUTO API choice stays.
		FTTGraphicsOptions.SetGraphicsOption(2, 1, FTTGraphicsOptions.API_SETTING_VULKAN);
		FTTGraphicsOptions.SetOptionAvailability(2, 3, true);
		new FTTContextFactory().createContext(egl, null, new FTTConfigChooser().chooseConfig(egl, null));
		assertEquals(FTTGraphicsOptions.API_SETTING_VULKAN, FTTGraphicsOptions.GetGraphicsOption(2, 1));
	}
}
